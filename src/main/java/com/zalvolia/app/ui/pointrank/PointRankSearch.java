/*
 * Lets the user search point rankings either by person or by team, using a popup on the title
 * button to choose which one. The popup writes the chosen row index into SearchtTypeCode. The
 * search button reads that code, shows the matching list and starts a query. Each query runs on
 * its own thread, calls ApiClient and posts a Message to a Handler built on the main thread. That
 * handler swaps in the result list and a new adapter. Item clicks read the same list fields to
 * open the user or team detail screens.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.allenwu.pure.widget.KeywordsView;
import com.zalvolia.app.adapter.ListViewOtherAdapter;
import com.zalvolia.app.adapter.ListViewSearchResultAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.team.TeamDetail;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 * */
public class PointRankSearch extends BaseActivity {

	private EditText mSearchEditer;
	private ProgressBar mProgressbar;
	private Button mSearchTitleBtn;
	private AppContext appContext;
	private InputMethodManager imm;

	/**
	 * Holds the index of the row picked in the popup, so 0 means a person search and 1 means a
	 * team search. Any other value makes the search button only hide the keyboard.
	 */
	private int SearchtTypeCode = 0;
	// 搜索按钮
	private ImageButton mSearchBtn = null;
	private KeywordsView showKeywords = null;
	private View popupView;
	private ListView list;
	private PopupWindow popupWindow;
	private List<String> otherList;
	private PullToRefreshListView lvUser;
	private PullToRefreshListView lvTeams;
	/**
	 * The person query handler replaces this list outright. The click listener indexes into it, so
	 * it always matches the adapter that was last set on lvUser.
	 */
	private List<SearchMessage> lvUserData = new ArrayList<SearchMessage>();
	private List<SearchMessage> lvTeamData = new ArrayList<SearchMessage>();
	/**
	 * Shared by both queries, and reassigned by whichever handler runs last.
	 */
	private ListViewSearchResultAdapter lvSearchAdapter;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 输入搜索关键字
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		imm.hideSoftInputFromWindow(mSearchEditer.getWindowToken(), 0); // 强制隐藏键盘
		mProgressbar = (ProgressBar) findViewById(R.id.search_progress);
		mSearchTitleBtn = (Button) findViewById(R.id.btn_search_title);
		appContext = (AppContext) PointRankSearch.this.getApplication();
		// 开始搜索按钮
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		showKeywords = (KeywordsView) findViewById(R.id.word);
		// The keywords view and the content layout are hidden here, and this class never shows
		// them again.
		showKeywords.setVisibility(View.GONE);

		linearLayout = (LinearLayout) findViewById(R.id.searchContent);
		linearLayout.setVisibility(View.GONE);

		lvTeams = (PullToRefreshListView) findViewById(R.id.frame_listview_team);
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_person);

		// Any exception thrown while building the popup is only printed, so the click then has no
		// visible effect.
		mSearchTitleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					showPopupWindow(0, v);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		});

		// 搜索按钮触发事件
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断搜索内容是否为空
				if (StringUtils.isEmpty(mSearchEditer.getText().toString())) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.search_info_title));
				} else {

					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘

					// The lists are toggled so that only one result list is visible for the chosen
					// search kind.
					switch (SearchtTypeCode) {
					case 0:
						lvUser.setVisibility(View.VISIBLE);
						lvTeams.setVisibility(View.GONE);
						QueryUserPointByUserName(mSearchEditer.getText()
								.toString());
						break;
					case 1:
						lvTeams.setVisibility(View.VISIBLE);
						lvUser.setVisibility(View.GONE);
						QueryTeamPointByTeamName(mSearchEditer.getText()
								.toString());
						break;

					default:
						break;
					}

				}

			}
		});

		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PointRankSearch.this,
						UserInfoDetail.class);
				// The position is reduced by one before indexing the data list. The user screen
				// gets the id as an int parsed from the string id, while the team listener passes
				// a String under the same key.
				intent.putExtra("id", Integer.parseInt(lvUserData.get(
						position - 1).getId()));
				startActivity(intent);

			}
		});

		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PointRankSearch.this,
						TeamDetail.class);
				intent.putExtra("id", lvTeamData.get(position - 1).getId()
						.toString());
				startActivity(intent);

			}
		});

	}

	/**
	 * Builds a new popup on every call. Only typeCode 0 fills in content and shows it; case 1 and
	 * all other values return without showing anything.
	 */
	public void showPopupWindow(int typeCode, View parent) throws IOException,
			AppException {

				popupWindow = null;
				if (popupWindow == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					popupView = inflater.inflate(R.layout.search_popupwindow, null);
					list = (ListView) popupView.findViewById(R.id.lv_dialog);
		
					switch (typeCode) {
					case 0:
						otherList = new ArrayList<String>();
						otherList.clear();
						// The row order fixes the meaning of the codes: position 0 is person and
						// position 1 is team, and the item listener stores that position as
						// SearchtTypeCode.
						otherList.add("    个人");
						otherList.add("    团队");
						ListViewOtherAdapter otherAdapter = new ListViewOtherAdapter(
								appContext, otherList);
						list.setAdapter(otherAdapter);
						DisplayMetrics dm = new DisplayMetrics();
						// 根据屏幕宽度决定弹窗大小
						if (this.getResources().getDisplayMetrics().widthPixels > 480) {
							popupWindow = new PopupWindow(popupView, 150, 250);
						} else {
							popupWindow = new PopupWindow(popupView, 100, 200);
						}
		
						popupWindow.setFocusable(true);// 获取焦点
						popupWindow.setOutsideTouchable(true);// 触摸PopupWindow外部，PopupWindow消失
						// The popup needs a non-null background for outside touches and the back
						// key to dismiss it.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());// 生成空背景
		
						// 设置PopUpWindow出现的位置
						WindowManager wmOther = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						int xOffset = wmOther.getDefaultDisplay().getWidth() / 2
								- popupWindow.getWidth() / 2;
						// The popup is anchored under the title button and shifted 90 pixels to
						// the left.
						popupWindow.showAsDropDown(parent, -90, 0);
		
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
		
								mSearchTitleBtn.setText(otherList.get(position)
										.toString());
								// Choosing a row also copies its label onto the title button, so
								// the button shows the current search kind.
								SearchtTypeCode = position;
								popupWindow.dismiss();
								popupWindow = null;
							}
		
						});
						break;
		
					default:
					case 1:
		
						break;
		
					}
				}
	}

	/**
	 * 通过用户名称查询个人积分排行
	 * */
	private void QueryUserPointByUserName(final String name) {
		// The Handler is created on the calling UI thread, so handleMessage runs there even though
		// the query runs on a worker thread. A message with what 1 carries the result list in obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					lvUserData = (List<SearchMessage>) msg.obj;
					lvSearchAdapter = new ListViewSearchResultAdapter(
							PointRankSearch.this, lvUserData,
							R.layout.action_listitem);
					lvUser.setAdapter(lvSearchAdapter);
					lvSearchAdapter.notifyDataSetChanged();
					// Ends the list's refreshing state once the new rows are in place.
					lvUser.onRefreshComplete();
				} else if (msg.what == 0) {

				} else if (msg.what == -1) {

				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				// Only the fixed "1", "10" range is requested. This page never asks for later
				// results. The rows reach lvUserData only through the handler, on the main thread.
				List<SearchMessage> data = ApiClient.QueryUserPoint(name, "1", "10");
				// A null result is sent as what 0, which leaves the current list and adapter
				// untouched.
				if (data != null) {
					msg.what = 1;
					msg.obj = data;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 通过团队名称查询团队积分排行
	 * */
	private void QueryTeamPointByTeamName(final String name) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					lvTeamData = (List<SearchMessage>) msg.obj;
					lvSearchAdapter = new ListViewSearchResultAdapter(
							PointRankSearch.this, lvTeamData,
							R.layout.action_listitem);
					lvTeams.setAdapter(lvSearchAdapter);
					lvSearchAdapter.notifyDataSetChanged();
					lvTeams.onRefreshComplete();
				} else if (msg.what == 0) {

				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PointRankSearch.this);
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				List<SearchMessage> data;
				// On failure the worker sends its single -1 message and returns, so no second
				// message follows for the same search.
				try {
					// The rows reach lvTeamData only through the handler, on the main thread.
					data = ApiClient.queryTeamPoint(name, "1", "10");
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					return;
				}
				// A null result from queryTeamPoint becomes what 0, and the handler then keeps the
				// old rows.
				if (data != null) {
					msg.what = 1;
					msg.obj = data;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
