/*
 * Runs a search screen that first shows a cloud of keywords and then, after a search, one of three
 * paged result lists: activities, people or teams. Keywords are built on a worker thread started
 * through handler and come back to the main thread for display, and swipes on the cloud reshuffle
 * them. Tapping a keyword leaves the cloud, and Back either restores it or closes the screen. The
 * type popup sets SearchtTypeCode, which initSearchView and initFrameListViewData use to build one
 * list, hide and clear the other two, and fetch its first page. Each load method fetches on its
 * own thread and posts a Message to a handler from getLvHandler, which merges rows through a
 * handle method and sets the list tag that gates further paging.
 */
package com.zalvolia.app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenwu.pure.widget.KeywordsView;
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

/**搜索界面 分组件搜索**/
public class Search extends BaseActivity implements OnClickListener {
	protected static final String TAG = "SearchPage";
	/**
	 * Message codes for handler: Msg_Start_Load starts a LoadKeywordsTask thread, and Msg_Load_End
	 * refills the cloud on the main thread.
	 */
	private static final int Msg_Load_End = 515;
	private static final int Msg_Start_Load = 258;
	/**
	 * States passed to headButtonSwitch: while loading, the search button is not clickable and the
	 * progress bar is shown; the complete state reverses both.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private InputMethodManager imm;// 输入法管理器
	private TextView txtHeadTitle;
	private ImageView imBack;
	private EditText mSearchEditer;
	private ProgressBar mProgressbar;
	private Button mSearchTitleBtn;
	private AppContext appContext;// 全局Context
	private ImageButton mSearchBtn;
	private PullToRefreshListView lvTeams;// 下拉刷新ListView
	private ListViewTeamAdapter lvTeamAdapter;// ListView适配器
	private PullToRefreshListView lvActivity;// 下拉刷新ListView
	private ListViewActionsAdapter lvActivityAdapter;// Activity listView Adapter
	private PullToRefreshListView lvUser;
	private ListViewUserAdapter lvUserAdapter;// ListView适配器
	private View lvTeam_footer;
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	private View lvActivity_footer;
	private TextView lvActivity_foot_more;
	private ProgressBar lvActivity_foot_progress;
	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvUser_foot_progress;
	/**
	 * Row lists shared by the adapters and the handle methods. They change on the main thread
	 * inside the list handlers and are cleared whenever a list is rebuilt or hidden.
	 */
	private List<Team> lvTeamData = new ArrayList<Team>();
	private List<ActionTest> lvActivityData = new ArrayList<ActionTest>();// activity listView datasource
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();
	private Handler lvTeamsHandler;
	private Handler lvUserHandler;
	private Handler lvActivityHandler;
	/**
	 * Running totals of the page sizes received for each list. A replace sets the total and an
	 * append adds to it, and the scroll listeners divide it by 20 to pick the next page.
	 */
	private int lvTeamsSumData;
	private int lvActivitySumData;
	private int lvUserSumData;
	/**
	 * Catalog passed to the load methods and compared again on the worker thread before a result
	 * is posted.
	 */
	private int curTeamCatalog = 1;
	private int curActivityCatalog = 1;
	private int curUserCatalog = 1;
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Set from the popup row position: 0 activities, 1 people, 2 teams. Any other value is treated
	 * as teams by initSearchView and as activities by initFrameListViewData.
	 */
	private int SearchtTypeCode = 0;// 0-1-2
	private int listPersonStatusCode;
	private int listTeamStatusCode;
	private int listActivityStatusCode = 0;
	private List<String> otherList;
	private ListView list;
	private boolean isShowPopupWindows = false;
	private KeywordsView showKeywords;// 关键字流
	private LinearLayout searchLayout;// 搜索框容器
	private LoadKeywordsTask task;
	/**
	 * A load uses this keyword instead of the edit text when it differs from the empty string it
	 * starts as, then resets it, so it applies to one request only.
	 */
	private String keyWordText = "";
	private GestureDetector mggd;
	/**
	 * True while the keyword cloud is the screen's content. Keyword taps act only while it is
	 * true, and Back finishes the activity only then; otherwise Back restores the cloud.
	 */
	private boolean isOutter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every widget by id.
		setContentView(R.layout.search);
		initView();
	}

	// 关键字流 初始化
	private String[] totalKeys = {};
	/**
	 * Latest keyword array. LoadKeywordsTask writes it on its worker thread before it sends
	 * Msg_Load_End, and the fling handler writes it on the main thread.
	 */
	private String key_words[] = new String[15];

	/**
	 * With source keys, copies them into a list and draws 15 at random, removing each pick so that
	 * no key repeats within one array; without source keys, returns a fixed list of 14 entries.
	 */
	private String[] getRandomArray() {
		if (totalKeys != null && totalKeys.length > 0) {
			String[] result = new String[15];
			List<String> tmpList = new ArrayList<String>();
			for (int i = 0; i < totalKeys.length; i++) {
				tmpList.add(totalKeys[i]);
			}
			for (int k = 0; k < result.length; ++k) {
				// Math.random() is below 1, so the index runs from 0 to size minus 1; for example,
				// with 20 keys left and a random value of 0.53, it takes index 10.
				int index = (int) (tmpList.size() * Math.random());
				result[k] = tmpList.remove(index);
				if (result[k] == null) {
					System.out.println("nulnulnulnulnul");
				}
			}
			System.out.println("result's length = " + result.length);
			return result;
		} else {
			String[] result = { "QQ", "苏州", "张三", "游戏", "活动", "苏州志愿者",
					"青年", "app", "谷歌", "多多米", "爱心", "小红帽", "爱心志愿", "亲亲" };
			return result;
		}
	}

	/**
	 * feedKeywordsFlow 给流容器添加元素
	 * 
	 * @param keyworldFlow
	 *            流容器
	 * @param arr
	 *            随机的关键字数组
	 * 
	 */
	private void feedKeywordsFlow(KeywordsView keyworldFlow, String[] arr) {
		// Only the first 14 entries are fed. That is the whole fallback list, and it leaves out
		// the 15th entry of a random draw.
		for (int i = 0; i < 14; i++) {
			String tmp = arr[i];
			keyworldFlow.feedKeyword(tmp);
		}
	}

	//关键字流布局按钮监听器
	@Override
	public void onClick(View v) {
		System.out.println("V" + v);
		// Acts only while the cloud is shown and clears the flag first, so another tap before Back
		// does nothing. A blank keyword still opens the keyword search but leaves the cloud in
		// place.
		if (isOutter) {
			isOutter = false;
			String kw = ((TextView) v).getText().toString();
			Log.i(TAG, "keywords = " + kw);
			if (!kw.trim().equals("")) {
				searchLayout.removeAllViews();
			}
			UIHelper.showSearchForKeywordView(this, kw);
		}
	}

	// 实现接口 加载关键字
	private class LoadKeywordsTask implements Runnable {
		@Override
		public void run() {
			try {
				// Runs off the main thread, so it only stores the array and leaves every view
				// change to the Msg_Load_End branch of handler.
				key_words = getRandomArray();
				if (key_words.length > 0) {
					handler.sendEmptyMessage(Msg_Load_End);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Created as a field of the activity, so it runs on the main thread. Msg_Start_Load spawns the
	 * worker, and Msg_Load_End clears the cloud, feeds the stored keywords and calls go2Shwo(1).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Start_Load:
				task = new LoadKeywordsTask();
				new Thread(task).start();
				break;
			case Msg_Load_End:
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Shwo(1);
				break;
			}
		}
	};

	// 关键字流手势监听器
	class MyGestureListener implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the down event, which GestureDetector needs before it can
			// report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Horizontal moves are tested first, so a swipe of 150 px right and 200 px up counts
			// as a right swipe. Right and down swipes call go2Shwo(2), and left and up swipes call
			// go2Shwo(1); each one reshuffles and refills the cloud. A move of 100 px or less on
			// both axes returns false.
			if (e2.getX() - e1.getX() > 100) {
				key_words = getRandomArray();
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Shwo(2);
				return true;

			} else if (e2.getX() - e1.getX() < -100) {

				key_words = getRandomArray();
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Shwo(1);
				return true;
			}
			else if (e2.getY() - e1.getY() < -100) {
				key_words = getRandomArray();
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Shwo(1);
				return true;
			}
			else if (e2.getY() - e1.getY() > 100) {
				key_words = getRandomArray();
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Shwo(2);
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

	}

	/**
	 * After a keyword tap (isOutter false), Back puts the cloud back into searchLayout and sets
	 * isOutter; otherwise it closes the activity. It returns true for Back so the default handling
	 * is skipped, and other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isOutter) {
				isOutter = true;
				searchLayout.removeAllViews();
				searchLayout.addView(showKeywords);
			}else{
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Builds the list for the chosen type before loading it, because initFrameListViewData reads
	 * that list's field, adapter and footer views.
	 */
	private void initSearchView() {
		switch (SearchtTypeCode) {
		case 0:
			// init activity
			initActivityListView();
			initFrameListViewData();
			break;
		case 1:
			// init person
			initUserInfoListView();
			initFrameListViewData();
			break;
		default:
			// init team
			initTeamListView();
			initFrameListViewData();
			break;
		}
	}

	private void headButtonSwitch(int type) {
		switch (type) {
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

	private void initView() {
		final long DURATION_IN = 800;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchEditer = (EditText) findViewById(R.id.search_editer);
		// Keeps the soft keyboard hidden when the screen opens, even though the screen holds an
		// edit text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mProgressbar = (ProgressBar) findViewById(R.id.search_progress);
		mSearchTitleBtn = (Button) findViewById(R.id.btn_search_title);
		mSearchTitleBtn.setText("    活动");// 默认搜索活动
		appContext = (AppContext) getApplication();
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchLayout = (LinearLayout) findViewById(R.id.searchContent);
		showKeywords = (KeywordsView) findViewById(R.id.word);
		showKeywords.setDuration(DURATION_IN);
		showKeywords.setOnClickListener(this);
		mggd = new GestureDetector(new MyGestureListener());
		isOutter = true;
		// Posted rather than run directly, so the keyword array is built on a worker thread and
		// the cloud is filled when Msg_Load_End comes back.
		handler.sendEmptyMessage(Msg_Start_Load);
		// Every touch on the cloud goes to the gesture detector, and its result decides whether
		// the touch is consumed.
		showKeywords.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mggd.onTouchEvent(event);
			}
		});

		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty query only shows a hint toast. Otherwise the keyboard and the cloud
				// area are hidden, and the search button stays disabled until a list handler
				// reports that the load has finished.
				if (StringUtils.isEmpty(mSearchEditer.getText().toString())) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.search_info_title));
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					showKeywords.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					headButtonSwitch(DATA_LOAD_ING); // 加载完成前不能再点
					initSearchView();
				}
			}

		});
				
		mSearchTitleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Type code 0 is the only code for which showPopupWindow builds a popup.
					showPopupWindow(0, v);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a new popup on every call, because popupWindow is set to null just before the check.
	 * For type 0 it lists the three search types; choosing a row stores its position as
	 * SearchtTypeCode, copies its text onto the title button and dismisses the popup. Other type
	 * codes show nothing.
	 */
	public void showPopupWindow(int typeCode, View parent) throws IOException,
			AppException {
		DisplayMetrics dm = new DisplayMetrics();
		popupWindow = null;
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = layoutInflater.inflate(R.layout.search_popupwindow,
					null);
			list = (ListView) popupView.findViewById(R.id.lv_dialog);
			switch (typeCode) {
			case 0:
				// other
				otherList = new ArrayList<String>();
				otherList.clear();
				otherList.add("    活动");
				otherList.add("    个人");
				otherList.add("    团队");
				ListViewOtherAdapter otherAdapter = new ListViewOtherAdapter(
						appContext, otherList);
				list.setAdapter(otherAdapter);

				// Popup size in pixels: 150 by 250 on screens wider than 480 px, otherwise 100 by
				// 200, so a screen exactly 480 px wide gets the small size.
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				if (screenWidth > 480) {
					popupWindow = new PopupWindow(popupView, 150, 250);
				} else {
					popupWindow = new PopupWindow(popupView, 100, 200);
				}
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the focusable popup dismiss
				// it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				WindowManager wmOther = (WindowManager) getSystemService(WINDOW_SERVICE);
				int i = wmOther.getDefaultDisplay().getWidth() / 2
						- popupWindow.getWidth() / 2;
				// Shown below the title button and shifted 90 px to the left.
				popupWindow.showAsDropDown(parent, -90, 0); // 相对父控件位置

				list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						mSearchTitleBtn.setText(otherList.get(arg2).toString());
						SearchtTypeCode = arg2;
						popupWindow.dismiss();
						popupWindow = null;
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the team list with a fresh adapter over lvTeamData, a new footer, and click, scroll
	 * and pull-to-refresh listeners; it does not load any data itself.
	 */
	private void initTeamListView() {
		// 为ListView准备Adapter
		lvTeamAdapter = new ListViewTeamAdapter(this, lvTeamData,
				R.layout.action_listitem);
		// A list view set up by an earlier search, loaded or not, holds the old footer and rows,
		// which are removed before a new footer is added. On the first call the list view is not
		// yet assigned, so it is not touched.
		if (lvTeams != null) {
			lvTeams.removeFooterView(lvTeam_footer);
			lvTeamData.clear();
		}
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvTeams = (PullToRefreshListView) findViewById(R.id.frame_listview_team);
		lvTeams.setVisibility(View.VISIBLE);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);
		lvTeams.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTeam_footer)
					return;

				Team team = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					team = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					team = (Team) tv.getTag();
				}
				if (team == null)
					return;

				// 跳转
				UIHelper.showTeamDetail(view.getContext(), team.getId(), "", "");
			}
		});
		lvTeams.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvTeams.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvTeamData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Tag states used across this class: 1 means more pages can load, 2 a load is
				// running, 3 the last page was short, and 4 the list is empty. Only state 1 starts
				// a page load, and setting 2 first keeps repeated scroll events from starting a
				// second load.
				int lvDataState = StringUtils.toInt(lvTeams.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvTeams.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvTeamsSumData / 20 + 1;
					// The page index comes from the rows loaded so far, 20 per page; team pages
					// count from 1, so after 40 rows page 3 is requested. Action 3 means "next page".
					loadlvTeamData(curTeamCatalog, pageIndex, lvTeamsHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvTeams.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh requests page 0 with action 2, which replaces the rows and
				// reports how many are new.
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						2);
			}
		});
	}

	/**
	 * Same construction as the team list, for activities over lvActivityData; a row opens the
	 * activity by its id.
	 */
	private void initActivityListView() {
		// 为ListView准备Adapter
		lvActivityAdapter = new ListViewActionsAdapter(this, lvActivityData,
				R.layout.action_listitem);
		if (lvActivity != null) {
			// Same rule as the team list: clear the old footer and rows only after an earlier
			// search.
			lvActivity.removeFooterView(lvActivity_footer);
			lvActivityData.clear();
		}
		lvActivity_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvActivity_foot_more = (TextView) lvActivity_footer
				.findViewById(R.id.listview_foot_more);
		lvActivity_foot_progress = (ProgressBar) lvActivity_footer
				.findViewById(R.id.listview_foot_progress);
		lvActivity = (PullToRefreshListView) findViewById(R.id.frame_listview_activity);
		lvActivity.setVisibility(View.VISIBLE);
		lvActivity.addFooterView(lvActivity_footer);// 添加底部视图 必须在setAdapter前
		lvActivity.setAdapter(lvActivityAdapter);
		lvActivity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvActivity_footer)
					return;

				ActionTest action = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					action = (ActionTest) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) tv.getTag();
				}
				if (action == null)
					return;

				// 跳转
				UIHelper.showActionDetail(view.getContext(), action.getId(),
						"myAction");
			}
		});
		lvActivity.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvActivity.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvActivityData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvActivity_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvActivity.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvActivity.setTag(2);
					lvActivity_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvActivitySumData / 20;
					loadlvActivityData(curActivityCatalog, pageIndex,
							lvActivityHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvActivity.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvActivity
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						loadlvActivityData(curActivityCatalog, 0,
								lvActivityHandler,
								2);
					}
				});
	}

	/**
	 * Same construction for people over lvUserData; a row opens the person by user id.
	 */
	private void initUserInfoListView() {
		// 为ListView准备Adapter
		lvUserAdapter = new ListViewUserAdapter(this, lvUserData,
				R.layout.action_listitem);
		if (lvUser != null) {
			// Same rule as the team list: clear the old footer and rows only after an earlier
			// search.
			lvUser.removeFooterView(lvUser_footer);
			lvUserData.clear();
		}
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_person);
		lvUser.setVisibility(View.VISIBLE);
		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUser_footer)
					return;

				UserInfo user = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					user = (UserInfo) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					user = (UserInfo) tv.getTag();
				}
				if (user == null)
					return;

				// 跳转
				UIHelper.showUserInfoDetail(view.getContext(), user.getUser_id(), "search");
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvUserData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvUser.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvUserSumData / 20;
					loadlvUserData(curUserCatalog, pageIndex, lvUserHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvUserData(curUserCatalog, 0, lvUserHandler,
						2);
			}
		});
	}

	/**
	 * Fetches one team page on a new thread and posts a Message to handler. Its what holds the
	 * returned list's page size, or -1 on AppException; obj holds the list or the exception; arg1
	 * holds the action; arg2 holds the fixed result kind 1 that the handle methods switch on.
	 */
	private void loadlvTeamData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Actions 2 (refresh) and 3 (next page) pass isRefresh as true; actions 0, 1 and 4
				// pass false.
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// A pending keyWordText is used once and then cleared; otherwise the edit text
					// is read on this worker thread when the request is made.
					if (keyWordText != "") {
						TeamList list = appContext.getTeamList(catalog,
								pageIndex, isRefresh,
								0, keyWordText);
						keyWordText = "";
						msg.what = list.getPageSize();
						msg.obj = list;
					} else {
						TeamList list = appContext.getTeamList(catalog,
								pageIndex, isRefresh,
								0,
								mSearchEditer.getText().toString());
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				// The result is posted only if curTeamCatalog still equals the catalog the load
				// started with.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same message layout as loadlvTeamData, for the people list.
	 */
	private void loadlvUserData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					if (keyWordText != "") {
						UserInfoList list = appContext.getUserList(catalog,
								pageIndex, isRefresh, keyWordText);
						keyWordText = "";
						msg.what = list.getPageSize();
						msg.obj = list;
					} else {
						UserInfoList list = appContext.getUserList(catalog,
								pageIndex, isRefresh, mSearchEditer.getText()
										.toString());
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same message layout for activities, with three extra zero arguments passed to
	 * getActionTestList.
	 */
	private void loadlvActivityData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					if (keyWordText != "") {
						ActionTestList list = appContext.getActionTestList(
								catalog, pageIndex, isRefresh,
								0, 0, 0, keyWordText);
						keyWordText = "";
						msg.what = list.getPageSize();
						msg.obj = list;
					} else {
						ActionTestList list = appContext.getActionTestList(
								catalog, pageIndex, isRefresh,
								0, 0, 0,
								""
										+ mSearchEditer.getText().toString());
						msg.what = list.getPageSize();
						msg.obj = list;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				if (curActivityCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Shows one list by hiding and clearing the other two. It builds that list's handler with page
	 * size 20 and a type (0 activity, 1 team, 2 people), then loads page 0 if its rows are empty.
	 * The null checks skip lists that have not been built yet.
	 */
	private void initFrameListViewData() {
		switch (SearchtTypeCode) {
			case 1: 
				//person
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
	
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
	
				lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter,
						lvUser_foot_more, lvUser_foot_progress,
						20,
						2);
	
				if (lvUserData.isEmpty()) {
					loadlvUserData(curUserCatalog, 0, lvUserHandler,
							0);
				}
				break;
			case 2: 
				//team
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
	
				if (lvUser != null && lvUserData != null) {
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}

				lvTeamsHandler = this.getLvHandler(lvTeams, lvTeamAdapter,
						lvTeam_foot_more, lvTeam_foot_progress,
						20,
						1);

				if (lvTeamData.isEmpty()) {
					// Team loads start with action 1 because handleLvData has no case for action
					// 0, which the activity and user handlers do accept.
					loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
							1);
				}
				break;
			default: 
				//activity
				if (lvUser != null && lvUserData != null) {
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}

				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
	
				lvActivityHandler = this.getLvHandler(lvActivity,
						lvActivityAdapter, lvActivity_foot_more,
						lvActivity_foot_progress, 20,
						0);
	
				if (lvActivityData.isEmpty()) {
					loadlvActivityData(curActivityCatalog, 0,
							lvActivityHandler, 0);
				}
				break;
		}
	}

	/**
	 * Builds the main-thread handler for one list. A non-negative what is a page size: the rows
	 * are merged by the type's handle method, then a size below pageSize marks the list full (tag
	 * 3) and a size equal to it marks more to load (tag 1). A what of -1 marks an error but sets
	 * tag 1, so a later scroll retries.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize, final int type) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every handled load raises the list's status count.
				if (msg.what >= 0) {
					Log.i("type 的值为^^^^^^^^^^^^^^^^^^^^^^^^^^", type + "");
					switch (type) {
					case 0:
						handleLvDataForAction(msg.what, msg.obj, msg.arg2,
								msg.arg1, type);
						listActivityStatusCode++;
						break;
					case 1:
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1,
								type);
						listTeamStatusCode++;
						break;
					default:// user
						handleLvDataForUser(msg.what, msg.obj, msg.arg2,
								msg.arg1, type);
						listPersonStatusCode++;
						break;
					}
					// Example with pageSize 20: a page of 20 sets tag 1 and the load-more text; a
					// following page of 7 sets tag 3 and the load-full text, so further scrolls
					// fetch nothing. A size above 20 changes neither the tag nor the text.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Search.this);
				}
				// Checked after every message, errors included, so an empty adapter shows the
				// empty text and tag 4 instead of the full or error state.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Whatever the outcome, the footer spinner is hidden and the search button is made
				// clickable again.
				progress.setVisibility(View.GONE);
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// Action 2 is a pull refresh, which closes the refresh header with an update time;
				// action 4 closes it without one. Both jump back to the first row.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Merges a team page into lvTeamData. Actions 1, 2 and 4 replace all rows and set the running
	 * total to what. Action 3 appends only teams whose id is not yet listed and adds what to the
	 * total. Action 0 matches no case and changes nothing. Returns the list's notice.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvTeamsSumData = what;
				// On refresh, counts the fetched teams whose id is not already shown, before the
				// rows are replaced; for example, shown ids 1, 2, 3 and fetched ids 3, 4, 5 give
				// 2. With nothing shown, newdata is the page size.
				if (actiontype == 2) {
					if (lvTeamData.size() > 0) {
						for (Team team1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team team2 : lvTeamData) {
								if (team1.getId().equals(team2.getId())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvTeamData.clear();// 先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());
				break;
			}
			// A refresh always shows a toast: the new-row count, using the app's sound setting, or
			// a silent no-new-data message.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// The page size is added even when some rows are skipped as duplicates, so the
				// total can be larger than lvTeamData's size.
				lvTeamsSumData += what;
				if (lvTeamData.size() > 0) {
					for (Team team1 : list.getTeamlist()) {
						boolean b = false;
						for (Team team2 : lvTeamData) {
							if (team1.getId().equals(team2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvTeamData.add(team1);
					}
				} else {
					lvTeamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Same merge rules for activities, except that action 0 is handled like a replace and ids are
	 * compared with ==.
	 */
	private Notice handleLvDataForAction(int what, Object obj, int objtype,
			int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				lvActivitySumData = what;
				if (actiontype == 2) {
					if (lvActivityData.size() > 0) {
						for (ActionTest action1 : actionList.getActionslist()) {
							boolean b = false;
							for (ActionTest action2 : lvActivityData) {
								if (action1.getId() == action2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvActivityData.clear();// 先清除原有数据
				lvActivityData.addAll(actionList.getActionslist());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;

		case 3:
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList) obj;
				notice = actionList.getNotice();
				lvActivitySumData += what;
				if (lvActivityData.size() > 0) {
					for (ActionTest action1 : actionList.getActionslist()) {
						boolean b = false;
						for (ActionTest action2 : lvActivityData) {
							if (action1.getId() == action2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvActivityData.add(action1);
					}
				} else {
					lvActivityData.addAll(actionList.getActionslist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	/**
	 * Same merge rules as handleLvDataForAction, for people: action 0 replaces, ids are compared
	 * with ==, and a refresh toasts the count of new ids.
	 */
	private Notice handleLvDataForUser(int what, Object obj, int objtype,
			int actiontype, int type) {
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				lvUserSumData = what;
				if (actiontype == 2) {
					if (lvUserData.size() > 0) {
						for (UserInfo user1 : userList.getUserslist()) {
							boolean b = false;
							for (UserInfo user2 : lvUserData) {
								if (user1.getId() == user2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvUserData.clear();// 先清除原有数据
				lvUserData.addAll(userList.getUserslist());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				// The growing total feeds the user scroll listener, which divides it by 20 to get
				// the next page index.
				lvUserSumData += what;
				if (lvUserData.size() > 0) {
					for (UserInfo user1 : userList.getUserslist()) {
						boolean b = false;
						for (UserInfo user2 : lvUserData) {
							if (user1.getId() == user2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvUserData.add(user1);
					}
				} else {
					lvUserData.addAll(userList.getUserslist());
				}
				break;
			}
			break;
		}
		return notice;
	}
}
