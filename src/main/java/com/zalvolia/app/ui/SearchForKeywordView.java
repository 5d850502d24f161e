/*
 * Runs a keyword search over three kinds of results, activities, persons and teams, and shows one
 * kind at a time in a pull-to-refresh list. onCreate and the search button call initSearchView,
 * which picks the list from SearchtTypeCode, builds its view and then starts the first load. Each
 * loader runs the query on a new thread and posts a Message: what is the item count or -1, obj is
 * the result or exception, arg1 is the action and arg2 is always 1. The handler from getLvHandler
 * replaces or appends the data and sets the list's tag, which the scroll listener reads before
 * loading more.
 */
package com.zalvolia.app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.adapter.ListViewOtherAdapter;
import com.zalvolia.app.adapter.ListViewTeamAdapter;
import com.zalvolia.app.adapter.ListViewUserAdapter;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each of the three result kinds has its own footer views, list view, adapter, backing list,
 * handler, item count and catalog. A search for one kind hides and clears the other two.
 */
public class SearchForKeywordView extends BaseActivity
{
	/**
	 * Popup labels in order. A row's position becomes SearchtTypeCode, so the order must stay
	 * activity, person, team to match the switch in initSearchView.
	 */
	private List<String> otherList;
	private AppContext appContext;

	// 定义搜索键盘弹出status
	private boolean isShowPopupWindows = false;

	private TextView txtHeadTitle;

	/**
	 * List inside the category popup. It is rebuilt with the popup on each showPopupWindow call.
	 */
	private ListView list;
	private PopupWindow popupWindow;
	private View popupView;

	/**
	 * Shows the chosen category label and opens the category popup when tapped.
	 */
	private Button mSearchTitleBtn;
	private EditText mSearchEditer;
	private InputMethodManager imm;
	/**
	 * Shown while loading and hidden when loading is done, together with the search button's
	 * clickable state in headButtonSwitch.
	 */
	private ProgressBar mProgressbar;
	private ImageButton mSearchBtn;
	// search head
	private ImageView imBack;

	// FrameViewListData
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	/**
	 * A fresh footer is inflated on every rebuild of the team list. The click and scroll listeners
	 * compare views against this field, so it must always hold the footer currently attached.
	 */
	private View lvTeam_footer;

	private TextView lvActivity_foot_more;
	private ProgressBar lvActivity_foot_progress;
	private View lvActivity_footer;

	private TextView lvUser_foot_more;
	private ProgressBar lvUser_foot_progress;
	private View lvUser_footer;

	/**
	 * The tag on each of these lists holds its load state, as set by getLvHandler and the scroll
	 * listeners: 1 means more can be loaded, 2 means a load is running, 3 means the data is
	 * complete, 4 means the result is empty.
	 */
	private PullToRefreshListView lvTeams;
	private PullToRefreshListView lvUser;
	private PullToRefreshListView lvActivity;

	private ListViewTeamAdapter lvTeamAdapter;
	private ListViewActionsAdapter lvActivityAdapter;
	private ListViewUserAdapter lvUserAdapter;

	/**
	 * The adapters are built on these same lists, so the handle methods change them in place and
	 * the handler then calls notifyDataSetChanged.
	 */
	private List<Team> lvTeamData = new ArrayList<Team>();
	private List<ActionTest> lvActivityData = new ArrayList<ActionTest>();
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();

	/**
	 * Created in initFrameListViewData. It is null until the person list has been chosen once.
	 */
	private Handler lvUserHandler;
	/**
	 * Item count the server reported for the person list. It is set on a full reload and increased
	 * on each appended page, and it drives the next page index.
	 */
	private int lvUserSumData;
	private Handler lvTeamsHandler;
	private int lvTeamsSumData;
	private Handler lvActivityHandler;
	private int lvActivitySumData;

	/**
	 * Passed to each loader, whose thread posts its result only if the matching field still equals
	 * the catalog it was given.
	 */
	private int curTeamCatalog = 1;
	private int curActivityCatalog = 1;
	private int curUserCatalog = 1;

	// 获取的搜索类型标识
	private int SearchtTypeCode = 0;

	/**
	 * Each is increased once for every successful message the handler of that list processes.
	 */
	private int listActivityStatusCode;
	private int listTeamStatusCode;
	private int listPersonStatusCode;

	// 搜索关键字
	private String keyWordText = "";

	/**
	 * Load states understood by headButtonSwitch. Any other value leaves the button and progress
	 * bar unchanged.
	 */
	private final static int DATA_LOAD_ING = 1;
	private final static int DATA_LOAD_COMPLETE = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchforkeywordview);

		// Null when the starting intent has no keyword extra. In that case no search starts until
		// the user presses the search button.
		keyWordText = getIntent().getStringExtra("keyword");
		// Must come first, because it looks up mSearchEditer, which is used on the next line.
		initView();
		mSearchEditer.setText(keyWordText);
		// 检测传递过来的keyword关键字是否为空
		if (keyWordText != null && keyWordText.length() > 0)
			initSearchView();
	}

	/** 初始化搜索界面 */
	@SuppressWarnings("incomplete-switch")
    private void initSearchView() {
		// Code 0 builds the activity list and code 1 builds the person list. Any other code,
		// including 2, builds the team list. The list view is built before initFrameListViewData
		// because that method reads the adapter and footer fields the list builder sets.
		switch (SearchtTypeCode) {
		case 0:
			initActivityListView();
			initFrameListViewData();
			return;
		case 1:
			initUserInfoListView();
			initFrameListViewData();
			return;
		default: {
			initTeamListView();
			initFrameListViewData();
		}
		}
	}

	/** 改变按钮状态 */
	private void headButtonSwitch(int what)
	{
		// Only DATA_LOAD_ING and DATA_LOAD_COMPLETE have an effect.
		switch (what)
		{
			case DATA_LOAD_ING:
				mSearchBtn.setClickable(false);
				mProgressbar.setVisibility(View.VISIBLE);
				break;
			case DATA_LOAD_COMPLETE:
				mSearchBtn.setClickable(true);
				mProgressbar.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Looks up the header views and wires the search button and the category button. Must run
	 * before any list is built, because the loaders read mSearchEditer and appContext.
	 */
	private void initView()
	{
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		mSearchEditer = (EditText) this.findViewById(R.id.search_editer);
		// Asks the input method to hide the soft keyboard for the editor's window.
		imm.hideSoftInputFromWindow(mSearchEditer.getWindowToken(), 0);
		mProgressbar = (ProgressBar) this.findViewById(R.id.search_progress);
		mSearchTitleBtn = (Button) this.findViewById(R.id.btn_search_title);
		appContext = (AppContext) getApplication();
		mSearchBtn = (ImageButton) this.findViewById(R.id.search_btn);

		mSearchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Blank input only shows a hint toast. Otherwise the search runs for the category
				// last chosen in the popup, which is activities (code 0) if none was picked.
				if (StringUtils.isEmpty(mSearchEditer.getText()
						.toString()))
				{
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.search_info_title));
				} else
				{
					initSearchView();
				}
			}
		});

		mSearchTitleBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Type code 0 is the only case showPopupWindow builds, so the popup always
					// offers the three categories.
					showPopupWindow(0, v);
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (AppException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds and shows a new popup on each call. Its rows set SearchtTypeCode and the button
	 * label, but do not start a search.
	 */
	public void showPopupWindow(int typeCode, View parent)
			throws IOException, AppException
	{
		// The field is cleared first, so the branch below always runs and any earlier popup object
		// is dropped from the field.
		popupWindow = null;
		if (popupWindow == null)
		{
			LayoutInflater inflaterDl = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = inflaterDl.inflate(R.layout.search_popupwindow, null);
			list = (ListView) popupView.findViewById(R.id.lv_dialog);
			switch (typeCode)
			{
				case 0:
					otherList = new ArrayList<String>();
					otherList.clear();
					otherList.add("    活动");
					otherList.add("    个人");
					otherList.add("    团队");

					ListViewOtherAdapter otherAdapter = new ListViewOtherAdapter(
							appContext, otherList);
					list.setAdapter(otherAdapter);

					DisplayMetrics metrics = new DisplayMetrics();
					// 获取像素，为了适配大小屏幕
					int mScreenWidth = getResources()
							.getDisplayMetrics().widthPixels;
					// Sizes are in pixels. Screens wider than 480 px get a 150 by 250 popup, and
					// smaller ones get 100 by 200. For example, a 720-pixel-wide screen takes the
					// first branch.
					if (mScreenWidth > 480)
					{
						popupWindow = new PopupWindow(popupView, 150, 250);
					} else
					{
						popupWindow = new PopupWindow(popupView, 100, 200);
					}

					popupWindow.setFocusable(true); // 加上这个popupWindow中的ListView才可以接收点击事件
					popupWindow.setOutsideTouchable(true);
					// With a background drawable set, together with setOutsideTouchable, a touch
					// outside the popup dismisses it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());

					// 获取自身的长宽高
					WindowManager manager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
					int xPos = manager.getDefaultDisplay().getWidth() / 2
							- popupWindow.getWidth() / 2;
					// The popup is anchored below the tapped button and shifted 90 pixels to the
					// left.
					popupWindow.showAsDropDown(parent, -90, 0);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id)
						{
							mSearchTitleBtn.setText(otherList.get(position).toString());
							// Only stored here. The new category takes effect when the search
							// button is pressed next.
							SearchtTypeCode = position;
							popupWindow.dismiss();
							popupWindow = null;
						}
					});
					break;
				}
		}
	}

	/**
	 * Sets up the team list with a new adapter and footer, plus the click, scroll and refresh
	 * listeners. It can run again on a later search; the block below handles the earlier footer.
	 */
	@SuppressWarnings("deprecation")
    private void initTeamListView()
	{
		// 初始化listview适配器
		lvTeamAdapter = new ListViewTeamAdapter(this, lvTeamData,
				R.layout.action_listitem);

		// A list view already set up by an earlier search, loaded or not, holds the old footer. It
		// is removed and the stale data cleared, so that no second footer is stacked on the list.
		if (lvTeams != null)
		{
			lvTeams.removeFooterView(lvTeam_footer);
			lvTeamData.clear();
		}

		// 获取listview的底部视图
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);

		// The same layout view is found on every call, so a later search reuses it and only its
		// footer, adapter and listeners are replaced.
		lvTeams = (PullToRefreshListView) this
				.findViewById(R.id.frame_listview_team);
		lvTeams.setVisibility(View.VISIBLE);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);
		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTeam_footer)
					return;

				Team team = null;

				// 判断是否是TextView
				if (view instanceof TextView)
				{
					team = (Team) view.getTag();
				} else
				{
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					team = (Team) tv.getTag();
				}
				if (team == null)
					return;

				// 跳转到团队详情
				UIHelper.showTeamDetail(view.getContext(), team.getId(), "", "");
			}
		});
		lvTeams.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Forwarded first so the pull-to-refresh view keeps tracking its own gesture
				// state.
				lvTeams.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvTeamData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try
				{
					// The footer's position matching the last visible position means the user has
					// scrolled to the end. Any exception from the lookup is treated as not at the
					// end.
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e)
				{
					scrollEnd = false;
				}

				// Only state 1 starts a load. Setting the tag to 2 straight away stops further
				// scroll events from starting another load until the handler sets a new state.
				int lvDataState = StringUtils.toInt(lvTeams.getTag());
				if (scrollEnd && lvDataState == 1)
				{
					lvTeams.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					// The page index comes from the item count the server reported, not from the
					// list size. Team pages count from 1, so two full pages give a sum of 40 and
					// the next page is 3.
					int pageIndex = lvTeamsSumData / 20 + 1;
					loadlvTeamData(curTeamCatalog, pageIndex, lvTeamsHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				lvTeams.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh always requests page index 0 with action 2, which makes the handler
				// replace the data and show the new-item toast.
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						2);
			}
		});
	}

	// 初始化活动
	@SuppressWarnings("deprecation")
    private void initActivityListView()
	{
		// Builds the activity list in the same way as the team list, with its own footer, adapter
		// and listeners.
		lvActivityAdapter = new ListViewActionsAdapter(this, lvActivityData,
				R.layout.action_listitem);
		// A list view already set up means this list was already built, so the old footer and data
		// are dropped before a new footer is added.
		if (lvActivity != null)
		{
			lvActivity.removeFooterView(lvActivity_footer);
			lvActivityData.clear();
		}
		lvActivity_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvActivity_foot_more = (TextView) lvActivity_footer.findViewById(R.id.listview_foot_more);

		lvActivity_foot_progress = (ProgressBar) lvActivity_footer.findViewById(R.id.listview_foot_progress);

		lvActivity = (PullToRefreshListView) this.findViewById(R.id.frame_listview_activity);
		// It is made visible here because initFrameListViewData hides it when another category is
		// searched.
		lvActivity.setVisibility(View.VISIBLE);
		lvActivity.addFooterView(lvActivity_footer);

		lvActivity.setAdapter(lvActivityAdapter);
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 点击头部、底部栏无效
				if (position == 0 || view == lvActivity_footer)
					return;

				ActionTest action = null;

				// 判断是否是TextView
				if (view instanceof TextView)
				{
					action = (ActionTest) view.getTag();
				} else
				{
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) tv.getTag();
				}
				if (action == null)
					return;

				// 跳转到活动详情
				UIHelper.showActionDetail(view.getContext(), action.getId(), "myAction");
			}
		});
		lvActivity.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				lvActivity.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvActivityData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try
				{
					// Same end-of-list test as the team list. An exception from getPositionForView
					// counts as not at the end.
					if (view.getPositionForView(lvActivity_footer) == view.getLastVisiblePosition())
					{
						scrollEnd = true;
					}
				} catch (Exception e)
				{
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvActivity.getTag());
				if (scrollEnd && lvDataState == 1)
				{
					lvActivity.setTag(2);
					lvActivity_foot_more.setText(R.string.load_ing);
					// Unlike the team list, no 1 is added here. After one full page the sum is 20,
					// so the next request uses index 1.
					int pageIndex = lvActivitySumData / 20;
					loadlvActivityData(curActivityCatalog, pageIndex,lvActivityHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lvActivity.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvActivity.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh reloads from index 0 with action 2.
				loadlvActivityData(curActivityCatalog, 0,lvActivityHandler,2);
			}
		});
	}

	// 初始化个人用户
	@SuppressWarnings("deprecation")
    private void initUserInfoListView()
	{
		// Builds the person list in the same way as the activity list.
		lvUserAdapter = new ListViewUserAdapter(this, lvUserData,
				R.layout.action_listitem);
		// A list view already set up means this list was already built, so the old footer and data
		// are dropped before a new footer is added.
		if (lvUser != null)
		{
			lvUser.removeFooterView(lvUser_footer);
			lvUserData.clear();
		}
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvUser_foot_more = (TextView) lvUser_footer.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);

		lvUser = (PullToRefreshListView) this.findViewById(R.id.frame_listview_person);

		lvUser.setVisibility(View.VISIBLE);
		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUser_footer)
					return;

				UserInfo user = null;

				// 判断是否是TextView
				if (view instanceof TextView)
				{
					user = (UserInfo) view.getTag();
				} else
				{
					TextView tv = (TextView) view.findViewById(R.id.news_listitem_title);
					user = (UserInfo) tv.getTag();
				}
				if (user == null)
					return;

				// Opens the user detail by user id, with "search" as the last argument.
				UIHelper.showUserInfoDetail(view.getContext(), user.getUser_id(), "search");
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				lvUser.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvUserData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try
				{
					if (view.getPositionForView(lvUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e)
				{
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvUser.getTag());
				if (scrollEnd && lvDataState == 1)
				{
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					// Same index rule as the activity list. For example, a sum of 40 requests
					// index 2.
					int pageIndex = lvUserSumData / 20;
					loadlvUserData(curUserCatalog, pageIndex, lvUserHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadlvUserData(curUserCatalog, 0, lvUserHandler, 2);
			}
		});
	}

	/**
	 * 线程加载listview数据
	 */
	private void loadlvTeamData(final int catalog, final int pageIndex,
			final Handler handler, final int action)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				try
				{
					// 指定的关键字搜索团队
					if (keyWordText != null && keyWordText.length() > 0)
					{
						TeamList list = appContext.getTeamList(catalog,
								pageIndex, isRefresh, 0, keyWordText);
						// 使用后释放
						keyWordText = "";
						// The size of the returned page goes in what, and the handler compares it
						// with the page size of 20.
						msg.what = list.getPageSize();
						msg.obj = list;
					} else
					{
						TeamList list = appContext.getTeamList(catalog,
								pageIndex, isRefresh, 0, mSearchEditer
										.getText().toString());
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					// -1 tells the handler the load failed. The exception travels in obj so the
					// handler can show it as a toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;// 列表的类型
				// The result is posted only if the team catalog has not changed since the request,
				// so a result for another catalog is dropped.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 线程加载个人用户listview数据
	 */
	private void loadlvUserData(final int catalog, final int pageIndex,
			final Handler handler, final int action)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try
				{
					// 指定的关键字搜索个人用户
					if (keyWordText != null && keyWordText.length() > 0)
					{
						// Uses and clears the intent keyword in the same way as the team loader.
						UserInfoList list = appContext.getUserList(catalog, pageIndex, isRefresh, keyWordText);
						// 使用后释放
						keyWordText = "";
						msg.what = list.getPageSize();
						msg.obj = list;
					} else
					{
						UserInfoList list = appContext.getUserList(catalog, pageIndex, isRefresh, mSearchEditer.getText().toString());
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;// 个人用户列表的类型
				// The post here is gated on curTeamCatalog matching the given catalog.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 线程加载listview数据
	 */
	private void loadlvActivityData(final int catalog, final int pageIndex,
			final Handler handler, final int action)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try
				{
					// 指定的关键字搜索活动
					if (keyWordText != null && keyWordText.length() > 0)
					{
						ActionTestList list = appContext.getActionTestList(catalog,
								pageIndex, isRefresh, 0, 0,0,keyWordText);
						// 使用后释放
						keyWordText = "";
						msg.what = list.getPageSize();
						msg.obj = list;
					} else
					{
						ActionTestList list = appContext.getActionTestList(catalog,
								pageIndex, isRefresh, 0, 0,0,String.valueOf(mSearchEditer
										.getText().toString()));
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;// 活动列表类型
				// The post is gated on the activity catalog.
				if (curActivityCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 根据指定的type加载listview数据
	 */
	@SuppressWarnings("incomplete-switch")
    private void initFrameListViewData()
	{
		// 打开线程加载listview数据
		switch (SearchtTypeCode)
		{
		// Person search: hides and empties the activity and team lists, if they were built, before
		// creating the person handler and loading.
		case 1:
			if (lvActivity != null)
			{
				if (lvActivityData != null)
				{
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
			}

			if (lvTeams != null)
			{
				if (lvTeamData != null)
				{
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
			}

			// 初始化个人用户数据
			lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter,
					lvUser_foot_more, lvUser_foot_progress, 20,
					2);

			// Loads only when the list is empty. Rebuilding a list view clears its data, so a
			// repeat search always loads again. Persons and activities start with action 0.
			if (lvUserData.isEmpty())
			{
				loadlvUserData(curUserCatalog, 0, lvUserHandler,
						0);
			}
			return;
		// Team search: hides and empties the activity and person lists.
		case 2:
			if (lvActivity != null)
			{
				if (lvActivityData != null)
				{
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
			}

			if (lvUser != null)
			{
				if (lvUserData != null)
				{
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}
			}
			// Type 1 makes the handler use handleLvData.
			lvTeamsHandler = this.getLvHandler(lvTeams, lvTeamAdapter,
					lvTeam_foot_more, lvTeam_foot_progress, 20,
					1);
			if (lvTeamData.isEmpty())
			{
				// Teams start with action 1, because handleLvData does not handle action 0.
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						1);
			}
			return;
		// Any other code, including 0, searches activities and hides the person and team lists.
		default:
			if (lvUser != null)
			{
				if (lvUserData != null)
				{
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}
			}

			if (lvTeams != null)
			{
				if (lvTeamData != null)
				{
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
			}
			// Type 0 makes the handler use handleLvDataForAction.
			lvActivityHandler = this.getLvHandler(lvActivity,
					lvActivityAdapter, lvActivity_foot_more,
					lvActivity_foot_progress, 20,
					0);
			if (lvActivityData.isEmpty())
			{
				loadlvActivityData(curActivityCatalog, 0, lvActivityHandler,
						0);
			}
		}
	}

	/**
	 * listview数据处理Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize, final int type)
	{
		// Created on the main thread, so this Handler runs handleMessage there. That lets the
		// loader threads post results and have the list and adapter changed on the UI thread.
		return new Handler()
		{
			@SuppressWarnings("deprecation")
            @Override
			public void handleMessage(Message msg)
			{

				// A non-negative what is a successful page size. Type 0 goes to activities, type 1
				// to teams, and any other type to persons.
				if (msg.what >= 0)
				{
					Log.i("type 的值为^^^^^^^^^^^^^^^^^^^^^^^^^^", type + "");
					switch (type)
					{
					case 0:
						SearchForKeywordView.this.handleLvDataForAction(msg.what,
								msg.obj, msg.arg2, msg.arg1, type);
						listActivityStatusCode++;
						break;
					case 1:
						SearchForKeywordView.this.handleLvData(msg.what, msg.obj,
								msg.arg2, msg.arg1, type);
						listTeamStatusCode++;
						break;
					// 个人用户
					default:
						SearchForKeywordView.this.handleLvDataForUser(msg.what,
								msg.obj, msg.arg2, msg.arg1, type);
						listPersonStatusCode++;
					}

					// With a page size of 20, a page of 7 marks the list complete (tag 3). A page
					// of exactly 20 returns the tag to 1 so scrolling to the end can load more.
					if (msg.what < pageSize)
					{
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize)
					{
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1)
				{
					// 有异常--显示加载出错，弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(SearchForKeywordView.this);
				}
				// Checked after either branch. An adapter holding no rows overrides the state with
				// tag 4 and the empty text.
				if (adapter.getCount() == 0)
				{
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// The footer progress bar is hidden after every message, whether the load
				// succeeded or failed.
				progress.setVisibility(ProgressBar.GONE);
				// A pull-to-refresh result (action 2) ends the refresh with the update label and
				// the current local time and scrolls to the top. Action 4 ends it without a time.
				if (msg.arg1 == 2)
				{
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} 
				else if (msg.arg1 == 4)
				{
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            操作类型
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype, int type)
	{
		@SuppressWarnings("unused")
		Notice notice = null;
		// Actions 1, 2 and 4 replace the team data, and action 3 appends to it. Any other action
		// leaves the data unchanged.
		switch (actiontype)
		{
		case 1:
		case 2:
		case 4:
			int newdata = 0; // 新加载数据-只有刷新动作才会使用到
			// Only object type 1 is handled, and the loaders always send 1.
			switch (objtype)
			{
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				// listview数据处理
				lvTeamsSumData = what;
				if (actiontype == 2)
				{
					// On refresh, each incoming team whose id, compared with equals, is not
					// already shown counts as new. For example, shown ids a and b with incoming a,
					// b and c give newdata 1. An empty list counts the whole page as new.
					if (lvTeamData.size() > 0)
					{
						for (Team team1 : nlist.getTeamlist())
						{
							boolean b = false;
							for (Team team2 : lvTeamData)
							{
								if (team1.getId().equals(team2.getId()))
								{
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else
					{
						newdata = what;
					}
				}
				// Replacement happens after the count, because the count compares against the old
				// data.
				lvTeamData.clear();// 先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());
				break;
			}
			// A positive count shows a toast with that number, with sound if the app setting
			// allows it. Otherwise a silent no-new-data toast appears.
			if (actiontype == 2)
			{
				if (newdata > 0)
				{
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else
				{
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype)
			{
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// Appending adds the page size to the count. For example, 20 plus a second page of
				// 20 gives 40, so the next team request uses page 3.
				lvTeamsSumData += what;
				// Teams whose id is already in the list are skipped, so overlapping pages do not
				// produce duplicate rows.
				if (lvTeamData.size() > 0)
				{
					for (Team t1 : list.getTeamlist())
					{
						boolean b = false;
						for (Team t2 : lvTeamData)
						{
							if (t1.getId().equals(t2.getId()))
							{
								b = true;
								break;
							}
						}
						if (!b)
							lvTeamData.add(t1);
					}
				} else
				{
					lvTeamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		// The handler in getLvHandler ignores the returned Notice.
		return notice;
	}

	/**
	 * Same as handleLvData, but for activities, and it also accepts action 0 for the first load.
	 */
	private Notice handleLvDataForAction(int what, Object obj, int objtype,
			int actiontype, int type)
	{
		@SuppressWarnings("unused")
		Notice notice = null;
		switch (actiontype)
		{
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0; // 新加载数据-只有刷新动作才会使用到
			switch (objtype)
			{
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				// listview数据处理
				lvActivitySumData = what;
				if (actiontype == 2)
				{
					if (lvActivityData.size() > 0)
					{
						for (ActionTest action1 : actionList.getActionslist())
						{
							boolean b = false;
							for (ActionTest action2 : lvActivityData)
							{
								// Ids are compared with == here, while the team handler uses
								// equals.
								if (action1.getId() == action2.getId())
								{
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else
					{
						newdata = what;
					}
				}
				lvActivityData.clear();// 先清除原有数据
				lvActivityData.addAll(actionList.getActionslist());
				break;
			}
			if (actiontype == 2)
			{
				if (newdata > 0)
				{
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else
				{
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype)
			{
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				// Adds the page size to the activity count, which then sets the next page index as
				// sum divided by 20.
				lvActivitySumData += what;
				if (lvActivityData.size() > 0)
				{
					for (ActionTest action1 : actionList.getActionslist())
					{
						boolean b = false;
						for (ActionTest action2 : lvActivityData)
						{
							if (action1.getId() == action2.getId())
							{
								b = true;
								break;
							}
						}
						if (!b)
							lvActivityData.add(action1);
					}
				} else
				{
					lvActivityData.addAll(actionList.getActionslist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Same as handleLvDataForAction, but updates the person list and its count, and reads the page
	 * from getUserslist.
	 */
	private Notice handleLvDataForUser(int what, Object obj, int objtype, int actiontype, int type)
	{
		@SuppressWarnings("unused")
		Notice notice = null;
		switch (actiontype)
		{
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0; // 新加载数据-只有刷新动作才会使用到
			switch (objtype)
			{
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				// listview数据处理
				lvUserSumData = what;
				if (actiontype == 2)
				{
					if (lvUserData.size() > 0)
					{
						for (UserInfo action1 : userList.getUserslist())
						{
							boolean b = false;
							for (UserInfo action2 : lvUserData)
							{
								// Ids are compared with ==, as in the activity handler.
								if (action1.getId() == action2.getId())
								{
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else
					{
						newdata = what;
					}
				}
				lvUserData.clear();// 先清除原有数据
				lvUserData.addAll(userList.getUserslist());
				break;
			}
			if (actiontype == 2)
			{
				if (newdata > 0)
				{
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else
				{
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype)
			{
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				// Appending adds the page size to the person count. Users already listed by id are
				// skipped.
				lvUserSumData += what;
				if (lvUserData.size() > 0)
				{
					for (UserInfo action1 : userList.getUserslist())
					{
						boolean b = false;
						for (UserInfo action2 : lvUserData)
						{
							if (action1.getId() == action2.getId())
							{
								b = true;
								break;
							}
						}
						if (!b)
							lvUserData.add(action1);
					}
				} else
				{
					lvUserData.addAll(userList.getUserslist());
				}
				break;
			}
			break;
		}
		return notice;
	}
}
