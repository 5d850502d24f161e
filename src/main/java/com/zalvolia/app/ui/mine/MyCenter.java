/*
 * Shows one of the signed-in user's lists (teams, joined activities or favorites), chosen by the
 * integer typeCode extra, each in a pull-to-refresh list with a load-more footer. onCreate reads
 * the code, sets the title, then builds the matching list and its Handler and starts the first
 * load. Each load runs on a new thread that fetches one page through AppContext and posts a
 * Message to that Handler: what is the item count or -1, obj is the list or an AppException, and
 * arg1 is the action (0 or 1 first load, 2 pull refresh, 3 load more). The Handler merges the page
 * into the shared data list on the UI thread and updates the footer, and the list view's tag holds
 * its load state: 1 more available, 2 loading, 3 full, 4 empty.
 */
package com.zalvolia.app.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewActionsAdapter;
import com.zalvolia.app.adapter.ListViewFavoriteAdapter;
import com.zalvolia.app.adapter.ListViewOrderAdapter;
import com.zalvolia.app.adapter.ListViewTeamAdapter;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Favorite;
import com.zalvolia.app.bean.FavoriteList;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.OrderList;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All three list setups share one pattern: an adapter over a list held in a field, a footer, and
 * listeners that start loads through the per-list Handler made in initFrameListViewData.
 */
public class MyCenter extends BaseActivity {
	
	private ImageView imBack;
	private TextView txtHeadTitle;
	/**
	 * Selects the list: 1001 teams, 1002 joined activities, 1005 favorites; it is read from the
	 * intent and is 0 when the extra is absent.
	 */
	private int typeCode;
	/**
	 * The per-list Handlers are assigned in initFrameListViewData, after the list views exist; the
	 * scroll and refresh listeners read these fields only when they fire.
	 */
	private Handler lvTeamsHandler;
	private Handler lvMyActionHandler;
	private Handler lvFavHandler;
	private TextView lvTeam_foot_more;
	private TextView lvFav_foot_more;
	private TextView lvMyAction_foot_more;
    
	private ProgressBar lvTeam_foot_progress;
	private ProgressBar lvMyAction_foot_progress;
	private ProgressBar lvFav_foot_progress;
	
	private PullToRefreshListView lvTeams;
	private PullToRefreshListView lvMyAction;
	private PullToRefreshListView lvFav;
	
	private ListViewFavoriteAdapter lvFavAdapter;
	private ListViewTeamAdapter lvTeamAdapter;
	private ListViewOrderAdapter lvMyOrderAdapter;
	private ListViewActionsAdapter lvMyActionAdapter;
	private AppContext appContext;// 全局Context
	
	private View lvTeam_footer;
	private View lvMyAction_footer;
	private View lvFav_footer;
	
	/**
	 * Number of items counted as loaded for each list; divided by the page size 20 it gives the
	 * next page index, so 40 loaded gives page 2.
	 */
	private int lvTeamsSumData;
	private int lvMyActionSumData;
	private int lvFavSumData;
	/**
	 * Catalog ids passed to the loaders; the team and activity loaders post their result only if
	 * the current catalog still equals the one they were given.
	 */
	private int curTeamCatalog=1;
	private int curMyActionCatalog=1;
	private int curFavCatalog =1;
	
	/**
	 * Backing lists shared with the adapters; this class changes them only in the handle* methods,
	 * which the Handler runs on the UI thread, not on the loader threads.
	 */
	private List<Team> lvTeamData=new ArrayList<Team>();
	private List<ActionTest> lvMyActoionData=new ArrayList<ActionTest>();
	private List<Favorite> lvFavData=new ArrayList<Favorite>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.visitedaction);
        
        typeCode=getIntent().getIntExtra("typeCode", 0);
        appContext=(AppContext) getApplication();
        // initView must run first so the title and back button exist; initFrameListView then
        // builds the list and starts loading.
        initView();
        initFrameListView();
    }
	private void initView() {
		imBack = (ImageView) findViewById(R.id.mine_back);
		imBack.setOnClickListener(UIHelper.finish(MyCenter.this));
		txtHeadTitle = (TextView) findViewById(R.id.myaction_head_title);
		// Any code other than the three list codes gets the order title.
		switch (typeCode) {
		case 1002:
			txtHeadTitle.setText("我的活动");break;
		case 1005:
			txtHeadTitle.setText("我的收藏");break;
		case 1001:
			txtHeadTitle.setText("我的团队");break;
		default:
			txtHeadTitle.setText("我的订单");break;
		}
	}

	/**
	 * Only the three list codes build a list, and each setup must come before
	 * initFrameListViewData because the Handler is built from that list view, its adapter and its
	 * footer widgets.
	 */
	private void initFrameListView() {
		switch (typeCode) {
		case 1001:
			initTeamListView();
				initFrameListViewData();
			break;
		case 1005:
			initFavoriteListView();
			initFrameListViewData();
			break;
		case 1002:
			initMyActionListView();
			initFrameListViewData();
			break;
		}
	}
	
	private void initTeamListView() {
		lvTeamAdapter = new ListViewTeamAdapter(this, lvTeamData,R.layout.myteam_item);
		lvTeam_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		lvTeam_foot_more = (TextView) lvTeam_footer.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer.findViewById(R.id.listview_foot_progress);
		
		lvTeams = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
		lvTeams.setVisibility(View.VISIBLE);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);
		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Position 0 and the footer row carry no item, so clicks on them are ignored.
					if(position == 0 || view == lvTeam_footer) return;
					
					Team team = null;
					// The item is the tag of the row itself when the row is a plain TextView,
					// otherwise the tag of its title TextView; a row with no tag is ignored.
					if(view instanceof TextView){
						team = (Team)view.getTag();
					}else{
						TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
						team = (Team)tv.getTag();
					}
					if(team == null) return;
					UIHelper.showTeamDetail(view.getContext(), team.getTeamid(),"myTeam","");
				}
			});
			lvTeams.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						// Forward the event so the pull-to-refresh view keeps tracking its own
						// scroll state.
						lvTeams.onScrollStateChanged(view, scrollState);
						// With no data yet, no load-more is started from a scroll.
						if(lvTeamData.isEmpty()) return;
						boolean scrollEnd = false;
						// The end is reached only when the footer is the last visible position;
						// any exception from the lookup counts as not at the end.
						try {
							if(view.getPositionForView(lvTeam_footer) == view.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}
							int lvDataState = StringUtils.toInt(lvTeams.getTag());
							// Load more only in state 1; switching to state 2 at once keeps later
							// scroll events from starting a second load of the same page. With 20
							// items loaded, page 1 is requested with action 3.
							if(scrollEnd && lvDataState==1) {
								lvTeams.setTag(2);
								lvTeam_foot_more.setText(R.string.load_ing);
								int pageIndex = lvTeamsSumData/20;
								loadlvTeamData(curTeamCatalog, pageIndex, lvTeamsHandler,3);
							}
					}
	
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lvTeams.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				});
		// Pull-to-refresh always refetches page 0 with action 2, which replaces the list and
		// reports how many items are new.
		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler,2);
				}
			});
	}

	/**
	 * Same pattern as initTeamListView for joined activities; a click opens the detail page by the
	 * activity id.
	 */
	private void initMyActionListView() {
			lvMyActionAdapter = new ListViewActionsAdapter(this, lvMyActoionData,R.layout.action_listitem);
			lvMyAction_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
			lvMyAction_foot_more = (TextView) lvMyAction_footer.findViewById(R.id.listview_foot_more);
			lvMyAction_foot_progress = (ProgressBar) lvMyAction_footer.findViewById(R.id.listview_foot_progress);
		
			lvMyAction = (PullToRefreshListView) findViewById(R.id.frame_listview_myaction);
			lvMyAction.setVisibility(View.VISIBLE);
			lvMyAction.addFooterView(lvMyAction_footer);// 添加底部视图  必须在setAdapter前
			lvMyAction.setAdapter(lvMyActionAdapter);
			Log.i("^^^^^^^^^^^^^^^^^^^^^^",lvMyActionAdapter.getCount()+"");
			lvMyAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position == 0 || view == lvMyAction_footer) return;
					
					ActionTest action = null;
					if(view instanceof TextView){
						action = (ActionTest)view.getTag();
					}else{
						TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
						action = (ActionTest)tv.getTag();
					}
					if(action == null) return;
					UIHelper.showActionDetail(view.getContext(), action.getActiveid(),"myAction");
				}
			});
			lvMyAction.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						lvMyAction.onScrollStateChanged(view, scrollState);
						if(lvMyActoionData.isEmpty()) return;
						boolean scrollEnd = false;
						try {
							if(view.getPositionForView(lvMyAction_footer) == view.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}
							int lvDataState = StringUtils.toInt(lvMyAction.getTag());
							if(scrollEnd && lvDataState==1) {
								lvMyAction.setTag(2);
								lvMyAction_foot_more.setText(R.string.load_ing);
								int pageIndex = lvMyActionSumData/20;
								loadlvMyActionData(curMyActionCatalog, pageIndex, lvMyActionHandler,3);
							}
					}
	
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lvMyAction.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				});
			lvMyAction.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadlvMyActionData(curMyActionCatalog, 0, lvMyActionHandler,2);
					}
				});
		}
	/**
	 * Same pattern for favorites; on click, the favorite's type decides which detail page opens
	 * for its favid.
	 */
	private void initFavoriteListView() {
		lvFavAdapter = new ListViewFavoriteAdapter(this, lvFavData,R.layout.action_listitem);
		lvFav_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		lvFav_foot_more = (TextView) lvFav_footer.findViewById(R.id.listview_foot_more);
		lvFav_foot_progress = (ProgressBar) lvFav_footer.findViewById(R.id.listview_foot_progress);
	
		lvFav = (PullToRefreshListView) findViewById(R.id.frame_listview_favorite);
		lvFav.setVisibility(View.VISIBLE);
		lvFav.addFooterView(lvFav_footer);// 添加底部视图  必须在setAdapter前
		lvFav.setAdapter(lvFavAdapter);
		lvFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if(position == 0 || view == lvFav_footer) return;
					
					Favorite favorite = null;
					if(view instanceof TextView){
						favorite = (Favorite)view.getTag();
					}else{
						TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
						favorite = (Favorite)tv.getTag();
					}
					if(favorite == null) return;
					if(favorite!=null){
							// 按收藏类型打开对应的详情页
							switch (favorite.getType()) {
							case 0:
								UIHelper.showActionDetail(view.getContext(), Integer.parseInt(favorite.getFavid()),"");
								break;
							case 1:
								UIHelper.showTeamDetail(view.getContext(), favorite.getFavid(),"","");
								break;
							case 2:
								UIHelper.showUserInfoDetail(view.getContext(), Integer.parseInt(favorite.getFavid()),"");
								break;
							case 3:
								UIHelper.showNewsDetail(view.getContext(), Integer.parseInt(favorite.getFavid()),"","");
								break;
							default:
								UIHelper.showCommodyityDetail(view.getContext(), favorite.getFavid(),"");
								break;
							}
					}
				}
			});
		lvFav.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						lvFav.onScrollStateChanged(view, scrollState);
						if(lvFavData.isEmpty()) return;
						boolean scrollEnd = false;
						try {
							if(view.getPositionForView(lvFav_footer) == view.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}
							int lvDataState = StringUtils.toInt(lvFav.getTag());
							if(scrollEnd && lvDataState==1) {
								lvFav.setTag(2);
								lvFav_foot_more.setText(R.string.load_ing);
								// The page index is derived as in the team list: 20 favorites
								// loaded gives page 1.
								int pageIndex = lvFavSumData/20;
								loadlvFavoriteData(curFavCatalog, pageIndex, lvFavHandler,3);
							}
					}
	
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lvFav.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				});
		lvFav.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadlvFavoriteData(curFavCatalog, 0, lvFavHandler,2);
				}
			});
	}
        
	/**
	 * 线程加载我的团队的活动或者招募团员信息的 方法
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadlvTeamData(final int catalog,final int pageIndex,final Handler handler, final int action){
			// The fetch runs on a new thread so the UI thread does not wait for it; both action
			// branches make the same call for the signed-in user.
			new Thread() {
				public void run() {
					Message msg = new Message();
					if(action != 4){
						try {
							TeamList teamList = appContext.getTeamByUserId(String.valueOf(appContext.getLoginUid()), pageIndex);
							// what carries the page's item count, which the Handler compares with
							// 20 to decide whether more pages exist; -1 marks failure, and obj
							// then holds the exception used for the toast.
							msg.what = teamList.getPageSize();
							msg.obj = teamList;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
					}else{
						try {
							TeamList teamList = appContext.getTeamByUserId(String.valueOf(appContext.getLoginUid()), pageIndex);
							msg.what = teamList.getPageSize();
							msg.obj = teamList;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
					}
					
					// arg1 tells the Handler which action this was; arg2 = 1 selects the only
					// object type the handle* methods process.
					msg.arg1 = action;
					msg.arg2 = 1;
					// A result for a catalog that is no longer current is not posted.
					if(curTeamCatalog == catalog)
						handler.sendMessage(msg);
				}
			}.start();
	}
		/**
		 * 加载我的订单的信息
		 * @param catalog
		 * @param pageIndex
		 * @param handler
		 * @param action
		 */
	private void loadlvOrderData(final int catalog,final int pageIndex,final Handler handler, final int action){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Pull refresh (2) and load-more (3) pass isRefresh as true to AppContext.
				if(action == 2 || action == 3)
					isRefresh = true;
				if(action != 4){
					try {
						OrderList orderlist = appContext.getOrderList(0,0, appContext.getLoginUid(), isRefresh);
						msg.what = orderlist.getPageSize();
						msg.obj = orderlist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}else{
					try {
						OrderList orderList = appContext.getOrderList(0,0, appContext.getLoginUid(), isRefresh);
						msg.what = orderList.getPageSize();
						msg.obj = orderList;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
					msg.arg1 = action;
					msg.arg2 = 1;
					if(curTeamCatalog == catalog)
						handler.sendMessage(msg);
				}
			}.start();
	}
	
	/**
	 * 已参与的活动 的方法
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadlvMyActionData(final int catalog,final int pageIndex,final Handler handler, final int action){
			
			// This loader has a single fetch path; catalog is used only in the current-catalog
			// check at the end.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						ActionTestList actionlist = appContext.getMyActonByUserId(String.valueOf(appContext.getLoginUid()), pageIndex);
						msg.what = actionlist.getPageSize();
						msg.obj = actionlist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
						msg.arg1 = action;
						msg.arg2 = 1;
						if(curMyActionCatalog == catalog)
						handler.sendMessage(msg);
					}
			}.start();
	}
	
	private void loadlvFavoriteData(final int catalog,final int pageIndex,final Handler handler, final int action){
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// isRefresh is true for pull refresh (2) and load-more (3), and false for the
				// first load.
				if(action == 2 || action == 3)
					isRefresh = true;
				if(action != 4){
					try {
						// Requests page pageIndex, 20 items per page, of the signed-in user's
						// favorites in the given catalog.
						FavoriteList favoritelist = appContext.getFavoriteList(catalog,appContext.getLoginUid(),pageIndex,20, isRefresh);
						msg.what = favoritelist.getPageSize();
						msg.obj = favoritelist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}else{
					try {
						FavoriteList favoritelist = appContext.getFavoriteList(catalog,appContext.getLoginUid(),pageIndex,20, isRefresh);
						msg.what = favoritelist.getPageSize();
						msg.obj = favoritelist;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
					msg.arg1 = action;
					msg.arg2 = 1;
					if(curTeamCatalog == catalog)
					handler.sendMessage(msg);
				}
		}.start();
	}
	/**
	 * Builds each list's Handler with page size 20 and a handle* selector (0 team, 1 activity, 3
	 * favorite), then starts the first load only if the list is still empty. Teams start with
	 * action 1 and the others with action 0; each handle* method accepts the code its list uses.
	 */
	private void initFrameListViewData(){
		switch (typeCode) {
		case 1001:
			lvTeamsHandler = this.getLvHandler(lvTeams, lvTeamAdapter,lvTeam_foot_more,lvTeam_foot_progress,20,0);
			if(lvTeamData.isEmpty()){
				loadlvTeamData(curTeamCatalog, 0, lvTeamsHandler, 1);
			}
			break;
		case 1002:
			lvMyActionHandler = this.getLvHandler(lvMyAction, lvMyActionAdapter,lvMyAction_foot_more,lvMyAction_foot_progress,20,1);
			if(lvMyActoionData.isEmpty()){
				loadlvMyActionData(curMyActionCatalog, 0, lvMyActionHandler, 0);
			}
			break;
		case 1005:
			lvFavHandler = this.getLvHandler(lvFav, lvFavAdapter,lvFav_foot_more,lvFav_foot_progress,20,3);
			if(lvFavData.isEmpty()){
				loadlvFavoriteData(curFavCatalog, 0, lvFavHandler, 0);
			}
			break;
		}
	}
	/**
	 * Returns a Handler bound to one list's widgets: it merges the page through the handle* method
	 * picked by type, then sets the list's tag state and footer text from the item count in
	 * msg.what.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter, 
			final TextView more,final ProgressBar progress,final int pageSize,final int type){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					
					Log.i("type 的值为^^^^^^^^^^^^^^^^^^^^^^^^^^",type+ "");
					switch (type) {
					case 1:
							handleLvDataForAction(msg.what, msg.obj, msg.arg2, msg.arg1,type);
						break;
					case 0:
							handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1,type);
						break;
					case 3:
							handleLvDataForFavorite(msg.what, msg.obj, msg.arg2, msg.arg1,type);
						break;
					}
				// A short page means the end was reached: 7 items with pageSize 20 gives state 3
				// and the full text, while exactly 20 gives state 1 so scrolling can load the next
				// page. Only these two branches notify the adapter.
				if(msg.what < pageSize){
					lv.setTag(3);
					adapter.notifyDataSetChanged();
					more.setText(R.string.load_full);
				}else if(msg.what == pageSize){
					lv.setTag(1);
					adapter.notifyDataSetChanged();
					more.setText(R.string.load_more);
				}
			}else if(msg.what == -1){
				lv.setTag(1);
				more.setText(R.string.load_error);
				((AppException)msg.obj).makeToast(MyCenter.this);
			}
		// Runs after either branch: an adapter with no rows overrides the state with 4 and the
		// empty text.
		if(adapter.getCount()==0){
			lv.setTag(4);
			more.setText(R.string.load_empty);
		}
		progress.setVisibility(ProgressBar.GONE);
		// Only refresh actions 2 and 4 close the pull-to-refresh header and jump to the top;
		// action 2 also shows the update time.
		if(msg.arg1==2){
			lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
			lv.setSelection(0);
		}else if(msg.arg1==4){
			lv.onRefreshComplete();
			lv.setSelection(0);
		}
		}
		};
	}
	
	/**
	 * Merges a team page into lvTeamData and returns the page's Notice. Actions 1, 2 and 4 replace
	 * the list and reset lvTeamsSumData to the count; action 3 appends and adds the count.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,int actiontype,int type){
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:

				TeamList nlist = (TeamList)obj;
				notice = nlist.getNotice();
				lvTeamsSumData = what;
				
				// For a pull refresh, new teams are those whose teamid matches no current row:
				// current A,B and page A,C gives 1. With an empty list every returned item counts.
				if(actiontype == 2){
					if(lvTeamData.size()>0){
						for(Team team1 : nlist.getTeamlist()){
							boolean b = false;
							for(Team team2 : lvTeamData){
								if(team1.getTeamid().equals(team2.getTeamid())){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				
				// Replacing rather than merging leaves the list equal to page 0 after a refresh,
				// so the next load-more asks for page 1.
				lvTeamData.clear();//先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());
			break;
		}
			
			// Only a pull refresh shows a toast: the number of new items, with sound if the app
			// setting allows it, or a silent no-new-data message.
			if(actiontype==2){
			if(newdata>0){
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
			}else{
				NewDataToast.makeText(this, getString(R.string.new_data_toast_none),false).show();//显示没有新数据
			}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList)obj;
				notice = list.getNotice();
				// Adding the page count moves the next page index forward: 20 loaded plus 20 more
				// gives 40, so the next request is page 2.
				lvTeamsSumData += what;
				// Only teams whose teamid is not yet listed are appended, so a row that shifted
				// between pages is not shown twice; the sum still counts it.
				if(lvTeamData.size()>0){
					for(Team team1 : list.getTeamlist()){
						boolean b = false;
						for(Team team2 : lvTeamData){
							if(team1.getTeamid().equals(team2.getTeamid())){
								b = true;
								break;
							}
						}
						if(!b) lvTeamData.add(team1);
					}
				}else{
					lvTeamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		return notice;
		}
	
	
	
	/**
	 * Same merge rules as handleLvData for joined activities, comparing items by getId with ==;
	 * action 0 from the first load is handled like 1.
	 */
	private Notice handleLvDataForAction(int what, Object obj, int objtype,int actiontype,int type){
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList)obj;
				notice = actionList.getNotice();
				lvMyActionSumData = what;
				if(actiontype == 2){
					if(lvMyActoionData.size()>0){
						for(ActionTest action1 : actionList.getActionslist()){
							boolean b = false;
							for(ActionTest action2 : lvMyActoionData){
								if(action1.getId() == action2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				
				lvMyActoionData.clear();//先清除原有数据
				lvMyActoionData.addAll(actionList.getActionslist());
			break;
		}
			if(actiontype==2){
			if(newdata>0){
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
			}else{
				NewDataToast.makeText(this, getString(R.string.new_data_toast_none),false).show();//显示没有新数据
			}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				ActionTestList actionList = (ActionTestList)obj;
				notice = actionList.getNotice();
				lvMyActionSumData += what;
				if(lvMyActoionData.size()>0){
					for(ActionTest action1 : actionList.getActionslist()){
						boolean b = false;
						for(ActionTest action2 : lvMyActoionData){
							if(action1.getId() == action2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvMyActoionData.add(action1);
					}
				}else{
					lvMyActoionData.addAll(actionList.getActionslist());
				}
				break;
			}
			break;
		}
		return notice;
		}
	
	/**
	 * Same merge rules for favorites, also accepting action 0 and comparing items by getId.
	 */
	private Notice handleLvDataForFavorite(int what, Object obj, int objtype,int actiontype,int type){
		Notice notice = null;
		switch (actiontype) {
		case 0:
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:

				FavoriteList nlist = (FavoriteList)obj;
				notice = nlist.getNotice();
				lvFavSumData = what;
				
				if(actiontype == 2){
					if(lvFavData.size()>0){
						for(Favorite fav1 : nlist.getFavoritelist()){
							boolean b = false;
							for(Favorite fav2 : lvFavData){
								if(fav1.getId() == fav2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				
				lvFavData.clear();//先清除原有数据
				lvFavData.addAll(nlist.getFavoritelist());
			break;
		}
			
			if(actiontype==2){
			if(newdata>0){
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
			}else{
				NewDataToast.makeText(this, getString(R.string.new_data_toast_none),false).show();//显示没有新数据
			}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				FavoriteList list = (FavoriteList)obj;
				notice = list.getNotice();
				// lvFavSumData grows by the page count even when duplicates are skipped, so the
				// page index follows the fetched pages, not the visible rows.
				lvFavSumData += what;
				if(lvFavData.size()>0){
					for(Favorite fav1 : list.getFavoritelist()){
						boolean b = false;
						for(Favorite fav2 : lvFavData){
							if(fav1.getId() == fav2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvFavData.add(fav1);
					}
				}else{
					lvFavData.addAll(list.getFavoritelist());
				}
				break;
			}
			break;
		}
		return notice;
		}
	
	}
