/*
 * Drives a tabbed review screen: a ViewPager shows four pages when the logged-in user's type is 2
 * and two pages otherwise, and each page holds a pull-to-refresh list of pending review items
 * (teams, activities or users). When a page is shown, its list is rebuilt and given a main-thread
 * Handler from getLvHandler, and if its data list is empty a background thread fetches page 0. The
 * thread posts a Message whose what is the row count or -1, whose arg1 is the action and whose
 * arg2 is the object type; the handler merges the rows through the matching handle method and
 * updates the footer. The list tag holds the paging state: 1 means more can load, 2 loading, 3
 * full and 4 empty. Scrolling to the footer while the tag is 1 asks for the next page, and pulling
 * down reloads page 0.
 */
package com.zalvolia.app.ui.review;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.adapter.ListViewTeamAdapter;
import com.zalvolia.app.adapter.ListViewUserAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.user.UserInfoDetail;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Review extends BaseActivity{

	

	public static final int REGISTER_TEAM=129;
	
	
	public static final int RELEASE_ACTIVITY=130;
	
	
	public static final int JOIN_ACTIVITY=131;
	
	public static final int JOIN_TEAM=132;
	
	/**
	 * postion=0：注册队伍审核   1：发布活动审核   2：参加活动审核   3：加入队伍审核
	 */
	private ImageView imBack,imageView;
	/**
	 * The pager's pages come from views; their order decides which status onPageSelected passes
	 * for each page index.
	 */
	private ViewPager viewPager;
	private List<View> views;//Tab页面列表
	/**
	 * view1 to view4 are the four page layouts; for users whose type is not 2 only view3 and view4
	 * are paged, as tabs 0 and 1.
	 */
	private View view1,view2,view3,view4;
	private TextView txtTitle;
	/**
	 * Tab titles; a click switches the pager, and onPageSelected enlarges and recolours the
	 * selected one.
	 */
	private TextView txtRegisterTeam,txtReleaseAct,txtJoinAct,txtJoinTeam;
	/**
	 * Application object used for the login info, the login uid, the sound setting and some of the
	 * list requests.
	 */
	private AppContext appContext;
	
	//相关的reviewListView
	private PullToRefreshListView lvTeams; //注册队伍审核列表
	/**
	 * Each page's list is found by the same id, frame_listview_newsdynamic, inside that page's own
	 * view, so the four fields refer to four different widgets.
	 */
	private PullToRefreshListView lvActivity;// 发布活动审核
	private PullToRefreshListView lvUser;// 参加活动审核
	private PullToRefreshListView lvUserJoinTeam;// 加入队伍审核
	
	/**
	 * Adapters are recreated each time their page is rebuilt, over the same data list objects
	 * declared below.
	 */
	private ListViewTeamAdapter lvTeamAdapter; // 注册队伍审核
	private ListViewActionsAdapter lvActivityAdapter;// 发布活动审核
	private ListViewUserAdapter lvUserAdapter;// 参加活动审核
	private ListViewUserAdapter lvUserJoinTeamAdapter;// 加入队伍审核
	
	/**
	 * The handle methods only clear and add to these lists and never replace them, so a list stays
	 * the one its adapter was built with.
	 */
	private List<Team> lvTeamData = new ArrayList<Team>(); //注册队伍审核
	private List<ActionTest> lvActivityData =new ArrayList<ActionTest>(); // 发布活动审核
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>(); // 参加活动审核
	private List<UserInfo> lvUserJoinTeamData = new ArrayList<UserInfo>(); // 加入队伍审核
	
	/**
	 * Footers are inflated again on each rebuild; the old one must be removed first, which is why
	 * each field keeps the last footer.
	 */
	private View lvTeam_footer; //注册队伍审核
	private View lvActivity_footer; // 发布活动审核
	private View lvUser_footer; // 参加活动审核
	private View lvUserJoinTeam_footer; // 加入队伍审核
	
	/**
	 * Footer label that shows load_ing, load_more, load_full, load_error or load_empty, set by the
	 * scroll listener and the handler.
	 */
	private TextView lvTeam_foot_more; //注册队伍审核
	private TextView lvActivity_foot_more;// 发布活动审核
	private TextView lvUser_foot_more;// 参加活动审核
	private TextView lvUserJoinTeam_foot_more;// 加入队伍审核
	
	/**
	 * Footer spinner; the handler hides it after every message.
	 */
	private ProgressBar lvTeam_foot_progress; //注册队伍审核
	private ProgressBar lvActivity_foot_progress;// 发布活动审核
	private ProgressBar lvUser_foot_progress;// 参加活动审核
	private ProgressBar lvUserJoinTeam_foot_progress;// 加入队伍审核
	
	/**
	 * Handlers are recreated by initFrameListViewData on every page show, and the scroll and
	 * refresh listeners read the current field when they fire.
	 */
	private Handler lvTeamsHandler;
	private Handler lvActivityHandler;
	private Handler lvUserHandler;
	private Handler lvUserJoinTeamHandler;
	
	/**
	 * Rows loaded so far in each list: a fresh load sets it to the row count, a next-page load
	 * adds to it. Dividing by 20 gives the next page index, e.g. 20 rows loaded gives page 1, and
	 * 40 gives page 2.
	 */
	private int lvTeamsSumData; //注册队伍审核
	private int lvActivitySumData;// 发布活动审核
	private int lvUserSumData;// 参加活动审核
	private int lvUserJoinTeamSumData;// 加入队伍审核
	
	/**
	 * Counts of successful loads per list, incremented by getLvHandler after each non-negative
	 * message.
	 */
	private int listviewRegisterTeamStatusCode;//注册队伍列表已加载的次数
	private int listViewUserJoinTeamStatusCode=0;//加入队伍列表已加载的次数
	private int listViewUserJoinActStatusCode;//参加活动列表已加载的次数
	private int listViewRealeaseActStatusCode;
	
	/**
	 * Set to 1 when a join-activity list is shown and 2 when a join-team list is shown.
	 */
	private int userListType=0;//当前参加活动的用户列表还是加入队伍用户列表页面,1:参加活动的用户列表，2：加入队伍用户列表
	
	/**
	 * All four catalogs start at 1 and are not reassigned in this class; they are passed to the
	 * loaders and compared before a result is posted.
	 */
	private int curTeamCatalog = 1;//当前注册队伍评审标志
	private int curActivityCatalog = 1;//当前发布活动评审标志
	private int curUserCatalog = 1;  //当前用户参加活动评审标志
	private int curUserJoinTeamCatalog = 1;//当前用户加入评审标志
	/**
	 * Cursor geometry: offset is the cursor's starting x, bmpW the cursor bitmap width, and one
	 * the distance between tab positions, computed in onPageSelected.
	 */
	private float offset = 0;//偏移量
	private float bmpW;// 动画图片宽度
	private float one;// 单个水平动画位移
	private float two;
	/**
	 * Page the cursor currently sits on; it is the start point of the next cursor animation.
	 */
	private int currIndex = 0;// 当前页卡编号
	
	/**
	 * Last page index passed to onPageSelected.
	 */
	private int viewPageStatus;
	private Resources rs=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: InitTextView must run before InitViewPager, which hides
		// txtRegisterTeam and txtReleaseAct for users whose type is not 2, and InitImageView sets
		// offset and bmpW that onPageSelected needs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_audit);
		appContext = (AppContext) getApplication();
		rs=getResources();
		InitImageView();
		InitTextView();
		InitViewPager();
		// The first page is loaded here because the page-change listener is registered only after
		// setCurrentItem(0), so no onPageSelected call loads page 0.
		if(appContext.getLoginInfo().getType()==2){
			initFrameListView(view1, 0);
		}else{
			initFrameListView(view3, 0);
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode; every detail screen here is started with
		// request code 1, and the code it returns picks which list to reload. For type 2, 1000
		// reloads join-team, 1001 join-activity, 1002 activity release and 1003 team registration;
		// otherwise 1000 reloads view4 as status 1 and 1001 view3 as status 0, while 1002 and 1003
		// do nothing.
		switch (resultCode) {
		case 1000:
			if(appContext.getLoginInfo().getType()==2){
				initFrameListView(view4, 3);
			}else{
				initFrameListView(view4, 1);
			}
			
			break;
		case 1001:
			if(appContext.getLoginInfo().getType()==2){
				initFrameListView(view3, 2);
			}else{
				initFrameListView(view3, 0);
			}
			
			break;
		case 1002:
			if (appContext.getLoginInfo().getType() == 2) {
				initFrameListView(view2, 1);
			}
			break;
		case 1003:
			if (appContext.getLoginInfo().getType() == 2) {
				initFrameListView(view1, 0);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * 初始化ViewPager组件，里面包含一个viewPager、四个页面View对象
	 */
	private void InitViewPager(){
		viewPager=(ViewPager)findViewById(R.id.vPager);
		txtTitle=(TextView)findViewById(R.id.main_head_title);
		// Tapping the header title closes the screen, like the back icon below.
		txtTitle.setOnClickListener(UIHelper.finish(this));
		//将要分页显示的View装入数组中
		views=new ArrayList<View>();
		
		LayoutInflater inflater = getLayoutInflater();
		//初始化views，为其布局文件
		view1 = inflater.inflate(R.layout.newsdynamic, null);
		view2 = inflater.inflate(R.layout.news_team_dynamic, null);
		view3 = inflater.inflate(R.layout.news_media_dynamic, null);
		view4 = inflater.inflate(R.layout.policy_score_rule, null);
		
		// For type 2 the page index equals the status number 0 to 3; otherwise page 0 is view3
		// (join activity) and page 1 is view4 (join team).
		if(appContext.getLoginInfo().getType()== 2){
			//将view对象添加到 views集合中
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
		}else{
			views.add(view3);
			views.add(view4);
			
			// The two tabs that have no page for this user are hidden; the fields were already
			// found by InitTextView.
			txtRegisterTeam.setVisibility(View.GONE);
			txtReleaseAct.setVisibility(View.GONE);
		}
		//设置ViewPager对象的适配器
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		//默认设置为第一个页面
		viewPager.setCurrentItem(0);
		//给ViewPager设置改变监听器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		imBack=(ImageView)findViewById(R.id.head_ic_back);
		// The back icon finishes the activity through UIHelper.
		imBack.setOnClickListener(UIHelper.finish(this));
	}
	/**
	 * 初始化四个分支的listview
	 * @param v
	 * @param currStatus,当前状态，0代表当前的是注册队伍审核，1为发布活动审核、2为参加活动审核、3为加入队伍审核
	 */
	private void initFrameListView(View v,int currStatus){
		// The status meaning depends on the user type: for type 2 it is 0 team, 1 activity, 2 join
		// activity and anything else join team; otherwise 0 is join activity and anything else
		// join team.
		if(appContext.getLoginInfo().getType()== 2){
			switch(currStatus){
			case 0:
				//注册队伍审核、、、
				initTeamListView(v);
				initFrameListViewData(currStatus);
				break;
			case 1:
				//发布活动审核、、、
				initActivityListView(v);
				initFrameListViewData(currStatus);
				
				break;
			case 2:
				//参加活动审核
				initUserInfoListView(v);
				initFrameListViewData(currStatus);
				userListType=1;
				break;
			// Covers status 3 and any other value.
			default:
				initUserInfoForJoinTeamListView(v);
				initFrameListViewData(currStatus);
				userListType=2;
				break;
			}
		}else{
			switch(currStatus){
			case 0:
				//参加活动审核
				initUserInfoListView(v);
				initFrameListViewData(currStatus);
				userListType=1;
				break;
			default:
				initUserInfoForJoinTeamListView(v);
				initFrameListViewData(currStatus);
				userListType=2;
				break;
			}
		}
	}
	
	/**
	 * 注册队伍审核列表
	 * @param v
	 */
	private void initTeamListView(View v){
		//实例化数据适配器
		lvTeamAdapter = new ListViewTeamAdapter(this, lvTeamData,
				R.layout.action_listitem);
		// Once a footer was added, the list was built before, so the old footer is removed and the
		// data cleared before a fresh footer is added. Without this, each revisit would stack
		// another footer.
		if(lvTeam_footer!=null){
			lvTeams.removeFooterView(lvTeam_footer);
			lvTeamData.clear();
		}
		
		// A fresh footer is inflated on each rebuild so that it matches the newly built adapter.
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);

		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more); //查看更多
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvTeams = (PullToRefreshListView) v
				.findViewById(R.id.frame_listview_newsdynamic);
		lvTeams.setVisibility(View.VISIBLE);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);
		// Clicks on a row open the team review detail.
		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTeam_footer)
					return;

				// The Team is read from the tag of the row's title TextView, or from the row's own
				// tag when the row is itself a TextView; a missing tag means the click does
				// nothing.
				Team task = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					task = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					task = (Team) tv.getTag();
				}
				if (task == null)
					return;			
				// The detail screen gets the team id and type "T1"; its result code comes back to
				// onActivityResult, which reloads a list.
				Intent intent = new Intent(Review.this,
						ReviewTeamDetail.class);
				intent.putExtra("id", task.getId());
				intent.putExtra("type", "T1");

				startActivityForResult(intent, 1);

			}
		});
		// Scroll events are passed on to the PullToRefreshListView first so its pull-to-refresh
		// header keeps working, and then checked for reaching the footer.
		lvTeams.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvTeams.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码
				if (lvTeamData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The list is at its end when the footer's position is the last visible one; any
				// exception while finding it counts as not at the end.
				try {
					if (view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 (more available) starts a load; states 2, 3 and 4 ignore the
				// scroll.
				int lvDataState = StringUtils.toInt(lvTeams.getTag());
				if (scrollEnd && lvDataState == 1) {
					// The tag is set to 2 before the request so further scroll events don't start
					// a second load until the handler sets it back.
					lvTeams.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvTeamsSumData / 20;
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
		// Pull to refresh reloads page 0 with action 2, which replaces the data and shows a
		// new-items toast.
		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,
						2);
			}
		});
		
	}
	/**
	 * 发布活动审核
	 * @param v
	 */
	private void initActivityListView(View v){
		//实例化数据适配器
		lvActivityAdapter = new ListViewActionsAdapter(this, lvActivityData,
				R.layout.action_listitem);
		// When a footer exists the list was built before, so the old footer is removed and the
		// data cleared, to avoid stacking footers.
		if(lvActivity_footer!=null){
			lvActivity.removeFooterView(lvActivity_footer);
			lvActivityData.clear();
		}
		
		lvActivity_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);

		lvActivity_foot_more = (TextView) lvActivity_footer
				.findViewById(R.id.listview_foot_more); //查看更多
		lvActivity_foot_progress = (ProgressBar) lvActivity_footer
				.findViewById(R.id.listview_foot_progress);
		lvActivity = (PullToRefreshListView) v
				.findViewById(R.id.frame_listview_newsdynamic);
		lvActivity.setVisibility(View.VISIBLE);
		lvActivity.addFooterView(lvActivity_footer);// 添加底部视图 必须在setAdapter前
		lvActivity.setAdapter(lvActivityAdapter);
		// A row's ActionTest is taken from its title tag, and its id is sent with type "A1".
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvActivity_footer)
					return;

				ActionTest task = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					task = (ActionTest) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					task = (ActionTest) tv.getTag();
				}
				if (task == null)
					return;			
				Intent intent = new Intent(Review.this,
						ReviewActionDetail.class);
				intent.putExtra("id", task.getId());
				intent.putExtra("type", "A1");

				startActivityForResult(intent, 1);

			}
		});
		// The next page is requested on reaching the footer while the tag is 1; lvActivitySumData
		// / 20 gives its index.
		lvActivity.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvActivity.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码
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
					loadlvActivityData(curActivityCatalog, pageIndex, lvActivityHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvActivity.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// Pull to refresh reloads page 0 with action 2.
		lvActivity.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvActivityData(curActivityCatalog, 0, lvActivityHandler,
						2);
			}
		});
		
	}
	/**
	 * 加入队伍审核
	 * @param v
	 */
	private void initUserInfoForJoinTeamListView(View v){
		//实例化数据适配器
		lvUserJoinTeamAdapter = new ListViewUserAdapter(this, lvUserJoinTeamData,
				R.layout.action_listitem);
		// Removes the previous footer and clears the old rows before rebuilding.
		if(lvUserJoinTeam_footer!=null){
			lvUserJoinTeam.removeFooterView(lvUserJoinTeam_footer);
			lvUserJoinTeamData.clear();
		}
		
		lvUserJoinTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);

		lvUserJoinTeam_foot_more = (TextView) lvUserJoinTeam_footer
				.findViewById(R.id.listview_foot_more); //查看更多
		lvUserJoinTeam_foot_progress = (ProgressBar) lvUserJoinTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvUserJoinTeam = (PullToRefreshListView) v
				.findViewById(R.id.frame_listview_newsdynamic);
		lvUserJoinTeam.setVisibility(View.VISIBLE);
		lvUserJoinTeam.addFooterView(lvUserJoinTeam_footer);// 添加底部视图 必须在setAdapter前
		lvUserJoinTeam.setAdapter(lvUserJoinTeamAdapter);
		lvUserJoinTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUserJoinTeam_footer)
					return;

				UserInfo task = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					task = (UserInfo) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					task = (UserInfo) tv.getTag();
				}
				if (task == null)
					return;			
				Intent intent = new Intent(Review.this,
						UserInfoDetail.class);
				// The id extra comes from the user's apply id string parsed with Integer.parseInt,
				// so it must be a decimal integer string; the type sent is "T3".
				intent.putExtra("id", Integer.parseInt(task.getUserapplyid()));
				intent.putExtra("type", "T3");

				startActivityForResult(intent, 1);
			}
		});
		// Paging works as in the other lists, using lvUserJoinTeamSumData / 20 as the next page
		// index.
		lvUserJoinTeam.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUserJoinTeam.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码
				if (lvUserJoinTeamData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvUserJoinTeam_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvUserJoinTeam.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvUserJoinTeam.setTag(2);
					lvUserJoinTeam_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvUserJoinTeamSumData / 20;
					loadlvUserDataForJoinTeam(curUserJoinTeamCatalog, pageIndex, lvUserJoinTeamHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvUserJoinTeam.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// Pull to refresh reloads page 0 with action 2.
		lvUserJoinTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvUserDataForJoinTeam(curUserJoinTeamCatalog, 0, lvUserJoinTeamHandler,
						2);
			}
		});
		
	}
	
	
	/**
	 * 参加活动审核列表
	 * @param v
	 */
	
	private void initUserInfoListView(View v){
		//实例化数据适配器
		lvUserAdapter = new ListViewUserAdapter(this, lvUserData,
				R.layout.action_listitem);
		// Removes the previous footer and clears the old rows before rebuilding.
		if(lvUser_footer!=null){
			lvUser.removeFooterView(lvUser_footer);
			lvUserData.clear();
		}
		
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);

		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more); //查看更多
		lvUser_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);
		lvUser = (PullToRefreshListView) v
				.findViewById(R.id.frame_listview_newsdynamic);
		lvUser.setVisibility(View.VISIBLE);
		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUser_footer)
					return;

				UserInfo task = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					task = (UserInfo) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					task = (UserInfo) tv.getTag();
				}
				if (task == null)
					return;			
				Intent intent = new Intent(Review.this,
						UserInfoDetail.class);
				intent.putExtra("id", task.getId());
				intent.putExtra("type", "A3audit");

				startActivityForResult(intent, 1);
			}
		});
		// Paging works as in the other lists, using lvUserSumData / 20 as the next page index.
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码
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
					loadlvUserDataForTeamORActivity(curUserCatalog, pageIndex, lvUserHandler,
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
		// Pull to refresh reloads page 0 with action 2.
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvUserDataForTeamORActivity(curUserCatalog, 0, lvUserHandler,
						2);
			}
		});
		
	}
	
	/**
	 * 开启动态线程加载队伍列表数据，后台执行
	 * 
	 * @param catalog
	 * @param handler
	 * @param action
	 */
	private void loadlvTeamData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// The request runs on a new thread; this thread never touches the views or data lists, and
		// the handler does that work on the main thread.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// The page size 20 here matches the pageSize given to getLvHandler, so a
					// result of exactly 20 rows marks more pages as available.
					TeamList list = ApiClient.getTeamListForUnAudit(catalog,
							pageIndex, 20);
					// what carries the page's row count, which the handler uses both as the row
					// count and to decide full versus more.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks a failure; the handler shows load_error and the exception's toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前请求的类型
				// arg2 is the object type; 1 is the only type the handle methods process.
				msg.arg2 = 1;
				// The result is posted only if the catalog requested is still the current one.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 开启动态线程加载活动信息的参加活动人员列表
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadlvUserDataForTeamORActivity(final int catalog, final int pageIndex,
			final Handler handler, final int action){
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// The request uses the login uid and the page index with a page size of 20;
					// catalog is not sent, and is only compared with curTeamCatalog before
					// posting.
					UserInfoList list = ApiClient.getUserListForUNAudit_JoinActivity(appContext.getLoginUid(), pageIndex,20);
							
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前请求的类型
				msg.arg2 = 1;
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	//获取userJoinTeam的数据
	private void loadlvUserDataForJoinTeam(final int catalog, final int pageIndex,
			final Handler handler, final int action){

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					// isRefresh is passed on: it is true for actions 2 and 3 and false for the
					// initial actions 0 and 1.
					UserInfoList list = appContext.getUserListForUnAudit_JoinTeam(catalog, pageIndex, isRefresh,appContext.getLoginUid());
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前请求的类型
				msg.arg2 = 1;
				// Compares against curTeamCatalog, which, like curUserJoinTeamCatalog, stays at 1
				// in this class.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	
		
	}
	//获取activity的信息
	private void loadlvActivityData(final int catalog, final int pageIndex,
			final Handler handler, final int action){

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
						// The request goes through AppContext with the catalog, page index and
						// isRefresh flag.
						ActionTestList actionList = appContext.getReviewList(catalog, pageIndex, isRefresh,0,0,0);
					msg.what = actionList.getPageSize();
					msg.obj = actionList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前请求的类型
				msg.arg2 = 1;
				if (curActivityCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	
		
	}
	
	
	/**
	 * 根据当前状态隐藏其他列表并加载当前列表的数据
	 * @param currStatus
	 */
	private void initFrameListViewData(int currStatus) {
		// The lists of the other kinds are hidden and their data cleared, so coming back to a page
		// always starts from an empty list and reloads it.
		if (appContext.getLoginInfo().getType() == 2) {
			switch (currStatus) {
			case 0:
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
				if (lvUser != null && lvUserData != null) {
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}

				// The last getLvHandler argument picks the handle method and differs from the
				// status number: 1 team, 0 activity, 3 join activity, 2 join team.
				lvTeamsHandler = this.getLvHandler(lvTeams, lvTeamAdapter,
						lvTeam_foot_more, lvTeam_foot_progress, 20, 1);
				if (lvTeamData.isEmpty()) {
					// The team list's first load uses action 1 because handleLvData has no case
					// for action 0; the other lists start with action 0.
					loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler, 1);
				}
				break;
			case 1:
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
				if (lvUser != null && lvUserData != null) {
					lvUser.setVisibility(View.GONE);
					lvUserData.clear();
				}
				// Activity handler uses type 0, which routes to handleLvDataForAction.
				lvActivityHandler = this.getLvHandler(lvActivity, lvActivityAdapter,
						lvActivity_foot_more, lvActivity_foot_progress, 20, 0);
				if (lvActivityData.isEmpty()) {
					loadlvActivityData(curActivityCatalog, 0, lvActivityHandler,
							0);
				}
				break;
			case 2:
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
				// Join-activity handler uses type 3, which falls to the default branch and reaches
				// handleLvDataForUser.
				lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter,
						lvUser_foot_more, lvUser_foot_progress, 20, 3);
				if (lvUserData.isEmpty()) {
					loadlvUserDataForTeamORActivity(curUserCatalog, 0, lvUserHandler,
							0);
				}
				break;
			default:
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
				// Join-team handler uses type 2, which routes to handleLvDataForUser_JoinTeam.
				lvUserJoinTeamHandler = this.getLvHandler(lvUserJoinTeam, lvUserJoinTeamAdapter,
						lvUserJoinTeam_foot_more, lvUserJoinTeam_foot_progress, 20, 2);
				if (lvUserJoinTeamData.isEmpty()) {
					loadlvUserDataForJoinTeam(curUserJoinTeamCatalog, 0, lvUserJoinTeamHandler,
							0);
				}
				break;
			}
		} else {
			// For users whose type is not 2 only the two user lists exist, so status 0 loads join
			// activity and any other status loads join team.
			switch (currStatus) {
			case 0:
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}

				lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter,
						lvUser_foot_more, lvUser_foot_progress, 20, 3);
				if (lvUserData.isEmpty()) {
					loadlvUserDataForTeamORActivity(curUserCatalog, 0, lvUserHandler,
							0);
				}
				break;
			default:
				if (lvActivity != null && lvActivityData != null) {
					lvActivity.setVisibility(View.GONE);
					lvActivityData.clear();
				}
				if (lvTeams != null && lvTeamData != null) {
					lvTeams.setVisibility(View.GONE);
					lvTeamData.clear();
				}
				lvUserJoinTeamHandler = this.getLvHandler(lvUserJoinTeam, lvUserJoinTeamAdapter,
						lvUserJoinTeam_foot_more, lvUserJoinTeam_foot_progress, 20, 2);
				if (lvUserJoinTeamData.isEmpty()) {
					loadlvUserDataForJoinTeam(curUserJoinTeamCatalog, 0, lvUserJoinTeamHandler,
							0);
				}

				break;
			}
		}

	}
	
	/**
	 * 新建handler，填充数据到适配器中listview中并显示出来、、
	 * @param lv：
	 * @param adapter
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize,final int type) {
		// The Handler is created on the main thread, where all callers of this method run, so
		// handleMessage can update the views and the data lists.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is a page row count. The matching handle method merges it,
				// and the status counter is bumped.
				if (msg.what >= 0) {
					Log.i("type 的值为^^^^^^^^^^^^^^^^^^^^^^^^^^",""+type);
					// type chooses the handle method and which load counter goes up.
					switch (type) {
					case 0:
						handleLvDataForAction(msg.what, msg.obj, msg.arg2,
								msg.arg1,type);
						listViewRealeaseActStatusCode=listViewRealeaseActStatusCode+1;
						break;
					case 1:
						handleLvData(msg.what, msg.obj, msg.arg2,
								msg.arg1,type);
						listviewRegisterTeamStatusCode=listviewRegisterTeamStatusCode+1;
						break;
					case 2:
						handleLvDataForUser_JoinTeam(msg.what, msg.obj, msg.arg2,
								msg.arg1,type);
						listViewUserJoinTeamStatusCode=listViewUserJoinTeamStatusCode+1;
						break;
					default:
						handleLvDataForUser(msg.what, msg.obj, msg.arg2,
								msg.arg1,type);
						listViewUserJoinActStatusCode=listViewUserJoinActStatusCode+1;
						break;
					}
					// Example with pageSize 20: 20 rows give tag 1 and load_more, 7 rows give tag
					// 3 and load_full; a count above 20 changes neither the tag nor the label.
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
					((AppException) msg.obj).makeToast(Review.this);
				}
				// This check runs after the branches above, so an empty adapter turns both a full
				// result and an error into tag 4 with load_empty.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// The footer spinner is hidden whatever the result.
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the pull-to-refresh with a label showing the current time, and
				// action 4 ends it without one; both scroll back to the top.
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
	 * 处理组队内容的显示、、
	 * @param what
	 * @param obj
	 * @param objtype
	 * @return
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype,int type) {
		
		// Returns the Notice carried by the list, or null when actiontype or objtype match no
		// case.
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			// Counts rows of a refresh whose ids were not already shown; a first load or an append
			// leaves it at 0.
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvTeamsSumData = what;
				// Example: shown ids {a, b}, refresh returns {c, a, b}; only c is not found, so
				// newdata is 1 and the toast reports one new item. With nothing shown, newdata is
				// simply the row count.
				if (actiontype == 2) {
					if (lvTeamData.size() > 0) {
						for (Team team1 : nlist.getTeamlist()) {
							boolean b = false;
							// 比较两个结果数据判断出新加载的数据
							for (Team team2 : lvTeamData) {
								// Team ids are compared with equals.
								if (team1.getId().equals(team2.getId())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// 无数据时-直接加入数据集合
						newdata = what;
					}
				}
				// Actions 1, 2 and 4 replace the whole list with the returned page.
				lvTeamData.clear();// 先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());

				break;
			}
			// Only a refresh shows a toast; the new-data toast plays a sound when the app's sound
			// setting is on, and the no-data toast never does.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		// Action 3 appends the next page, skipping any team whose id is already in the list.
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// The count grows by the full row count even when duplicates are skipped, so the
				// next page index is based on rows received, not rows shown.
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
	 * 首次加载发布活动的内容.
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @param type
	 * @return
	 */
	private Notice handleLvDataForAction(int what, Object obj, int objtype,
			int actiontype,int type) {
		// Same merging as handleLvData for activities, but action 0, the first load of this list,
		// is also accepted.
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
							// 比较两个结果数据判断出新加载的数据
							for (ActionTest action2 : lvActivityData) {
								// Activity ids are compared with ==.
								if (action1.getId() == action2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// 无数据时-直接加入数据集合
						newdata = what;
					}
				}
				// Actions 0, 1, 2 and 4 replace the list with the returned page.
				lvActivityData.clear();// 先清除原有数据
				lvActivityData.addAll(actionList.getActionslist());

				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		// Action 3 appends rows whose id is not yet present and adds the full row count to
		// lvActivitySumData.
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
	 * 处理参加活动中用户信息的显示、
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @param type
	 * @return
	 */
	private Notice handleLvDataForUser(int what, Object obj, int objtype,
			int actiontype,int type) {
		// Merges join-activity user pages into lvUserData: actions 0, 1, 2 and 4 replace, 3
		// appends new ids, and a refresh counts new rows for the toast.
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
							// 比较两个结果数据判断出新加载的数据
							for (UserInfo user2 : lvUserData) {
								// User ids are compared with ==.
								if (user1.getId() == user2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// 无数据时-直接加入数据集合
						newdata = what;
					}
				}
				lvUserData.clear();// 先清除原有数据
				lvUserData.addAll(userList.getUserslist());

				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				// The count grows by the full row count even when duplicates are skipped.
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
	
	/**
	 * 处理加入队伍中用户信息的显示、
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @param type
	 * @return
	 */
	private Notice handleLvDataForUser_JoinTeam(int what, Object obj, int objtype,
			int actiontype,int type) {
		// Merges join-team user pages into lvUserJoinTeamData in the same way: actions 0, 1, 2 and
		// 4 replace, 3 appends new ids.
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
				lvUserJoinTeamSumData = what;
				if (actiontype == 2) {
					if (lvUserJoinTeamData.size() > 0) {
						for (UserInfo user1 : userList.getUserslist()) {
							boolean b = false;
							// 比较两个结果数据判断出新加载的数据
							for (UserInfo user2 : lvUserJoinTeamData) {
								if (user1.getId() == user2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// 无数据时-直接加入数据集合
						newdata = what;
					}
				}
				lvUserJoinTeamData.clear();// 先清除原有数据
				lvUserJoinTeamData.addAll(userList.getUserslist());

				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				UserInfoList userList = (UserInfoList) obj;
				notice = userList.getNotice();
				// The count grows by the full row count even when duplicates are skipped.
				lvUserJoinTeamSumData += what;
				if (lvUserJoinTeamData.size() > 0) {
					for (UserInfo user1 : userList.getUserslist()) {
						boolean b = false;
						for (UserInfo user2 : lvUserJoinTeamData) {
							if (user1.getId() == user2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvUserJoinTeamData.add(user1);
					}
				} else {
					lvUserJoinTeamData.addAll(userList.getUserslist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	
	/*
	 * 初始化文本标签
	 */
	private void InitTextView(){
		// For type 2 the four tabs switch to pages 0 to 3 in order.
		if(appContext.getLoginInfo().getType()== 2){
			txtRegisterTeam=(TextView)findViewById(R.id.txtregisterteamtitle);
			txtReleaseAct=(TextView)findViewById(R.id.txtreleaseacttitle);
			txtJoinAct=(TextView)findViewById(R.id.txtjoinactivitytitle);
			txtJoinTeam=(TextView)findViewById(R.id.txtjointeamtile);
			
			txtRegisterTeam.setOnClickListener(new MyOnClickListener(0));
			txtReleaseAct.setOnClickListener(new MyOnClickListener(1));
			txtJoinAct.setOnClickListener(new MyOnClickListener(2));
			txtJoinTeam.setOnClickListener(new MyOnClickListener(3));
			
		}else{
			txtJoinAct =(TextView)findViewById(R.id.txtjoinactivitytitle);
			txtJoinTeam=(TextView)findViewById(R.id.txtjointeamtile);
			
			// Found even though they get no click listener, because InitViewPager hides them for
			// this user.
			txtRegisterTeam=(TextView)findViewById(R.id.txtregisterteamtitle);//注册队伍TextView
			txtReleaseAct=(TextView)findViewById(R.id.txtreleaseacttitle);//发布活动TextView
			
			
			// Here join activity is page 0 and join team page 1.
			txtJoinAct.setOnClickListener(new MyOnClickListener(0));
			txtJoinTeam.setOnClickListener(new MyOnClickListener(1));
		}
		
	}
	/*
	 * 初始化指示器 Matrix 类是3*3的矩阵，主要是用来实现平移，缩放等功能
	 */
	private void InitImageView(){
		// The cursor is the tab indicator that onPageSelected slides under the selected tab.
		imageView=(ImageView)findViewById(R.id.cursor);
		//获取到动画图片的宽度
		bmpW=BitmapFactory.decodeResource(getResources(), R.drawable.album_box).getWidth();
		DisplayMetrics dm=new DisplayMetrics();
		
		//获取手机的一些信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenW=dm.widthPixels;	//获取手机分辨率的宽度
		//计算偏移量
		if(appContext.getLoginInfo().getType()== 2){
			   // Example: screen width 720 and bmpW 100 give (180 − 100) / 2.9 ≈ 27.6 for four
			   // tabs; the two-tab branch gives (360 − 100) / 2 = 130.
			   offset = (float) ((screenW/4.0f - bmpW)/2.9);
		}else{
			offset = (screenW/2.0f - bmpW)/2.0f;
		}
		
		
		// The matrix moves the cursor image right by offset so it starts under the first tab.
		Matrix matrix = new Matrix();
		//将指示器水平平移offset
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}
	
	/*
	 * 标题监听器
	 */
	private class MyOnClickListener implements View.OnClickListener{
		/**
		 * Page index that this tab selects.
		 */
		private int index = 0;
		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Selecting a different page fires onPageSelected, which loads that page's list.
			viewPager.setCurrentItem(index);
		}
		
	}
	/*
	 * 定义页面改变监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
			// One tab step is the cursor width plus offset times 3 for four tabs or times 2 for
			// two tabs; e.g. offset 130 and bmpW 100 give 360 in the two-tab layout.
			if(appContext.getLoginInfo().getType()== 2){
				one = offset * 3 + bmpW;
				two = one * 3;
			}else{
				one = offset * 2 + bmpW;
				two = one * 2;
			}
			
			viewPageStatus=position;
			
			if(appContext.getLoginInfo().getType()== 2){
				switch (position) {
				case 0:
					// The selected tab gets size 16 and the detail_node_title colour; the others
					// get size 14 and review_header_title.
					txtRegisterTeam.setTextSize(16);
					txtReleaseAct.setTextSize(14);
					txtJoinAct.setTextSize(14);
					txtJoinTeam.setTextSize(14);
					txtRegisterTeam.setTextColor(rs.getColor(R.color.detail_node_title));
					
					
					txtReleaseAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.review_header_title));
					// Each selection rebuilds the page's list, which clears its old rows and
					// starts a fresh load.
					initFrameListView(view1, 0);
					break;
				case 1:
					txtRegisterTeam.setTextSize(14);
					txtReleaseAct.setTextSize(16);
					txtJoinAct.setTextSize(14);
					txtJoinTeam.setTextSize(14);
					
					txtRegisterTeam.setTextColor(rs.getColor(R.color.review_header_title));
					txtReleaseAct.setTextColor(rs.getColor(R.color.detail_node_title));
					txtJoinAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.review_header_title));
					
					initFrameListView(view2, 1);
					break;
				case 2:
					txtRegisterTeam.setTextSize(14);
					txtReleaseAct.setTextSize(14);
					txtJoinAct.setTextSize(16);
					txtJoinTeam.setTextSize(14);
					
					txtRegisterTeam.setTextColor(rs.getColor(R.color.review_header_title));
					txtReleaseAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinAct.setTextColor(rs.getColor(R.color.detail_node_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.review_header_title));
					
					initFrameListView(view3, 2);
					break;
				case 3:
					txtRegisterTeam.setTextSize(14);
					txtReleaseAct.setTextSize(14);
					txtJoinAct.setTextSize(14);
					txtJoinTeam.setTextSize(16);
					
					txtRegisterTeam.setTextColor(rs.getColor(R.color.review_header_title));
					txtReleaseAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.detail_node_title));
					
					initFrameListView(view4, 3);
					break;
				default:
					break;
				}
			}else{
				
				switch (position) {
				case 0:
					// Two-tab layout: page 0 is join activity on view3 and page 1 is join team on
					// view4.
					txtJoinAct.setTextSize(16);
					txtJoinTeam.setTextSize(14);
					
					txtJoinAct.setTextColor(rs.getColor(R.color.detail_node_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.review_header_title));
					
					initFrameListView(view3, 0);
					break;
				case 1:
					txtJoinAct.setTextSize(14);
					txtJoinTeam.setTextSize(16);
					
					txtJoinAct.setTextColor(rs.getColor(R.color.review_header_title));
					txtJoinTeam.setTextColor(rs.getColor(R.color.detail_node_title));
					
					initFrameListView(view4, 1);
					break;
				default:
					break;
				}
				
			}
			
			// The cursor slides from the old tab to the new one, e.g. with one = 360 moving from
			// page 0 to 1 animates x from 0 to 360.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			// currIndex is updated only after the animation is built, because the start point
			// needs the old page.
			currIndex = position;
			// Fill-after keeps the cursor at its end position once the 300 ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			
		}	
	}
	
	/**
	 * viewPage引导页的增加的适配器
	 */
	 public class MyViewPagerAdapter extends PagerAdapter {  
	        /**
	         * Page views are inflated ahead of time and kept in this list; the adapter only
	         * attaches and detaches them.
	         */
	        private List<View> mListViews;  
	  
	        public MyViewPagerAdapter(List<View> mListViews) {  
	            this.mListViews = mListViews;  
	        }  
	          
	        @Override  
	        public void destroyItem(ViewGroup container, int position, Object object) {     
	            // Detaching only removes the view from the pager; it stays in the list and keeps
	            // its list widgets for when it comes back.
	            container.removeView(mListViews.get(position));  
	        }  
	  

	        @Override  
	        public Object instantiateItem(ViewGroup container, int position) {       
	            // The page view is added to the container and also returned as the page key, which
	            // isViewFromObject compares.
	            container.addView(mListViews.get(position), 0);  
	            return mListViews.get(position);  
	        }  
	  
	  
	        @Override  
	        public int getCount() {           
	            return  mListViews.size();  
	        }  
	        
	  
	    
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// A page matches its key only when both are the same view object.
				return arg0 == arg1;  
			}         
	
	}

}
