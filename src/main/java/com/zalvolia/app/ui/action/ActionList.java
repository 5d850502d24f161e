/*
 * Shows a pull-to-refresh list of ActionTest entries with a footer that loads the next page when
 * it is scrolled into view. Every load runs appContext.getActionTestList on a worker thread in
 * loadlvActionsData. That thread posts a Message to the handler from getLvHandler: what holds the
 * page size or -1, obj the list or AppException, arg1 the action and arg2 the value 1. The handler
 * calls handleLvData to replace or merge lvActionsData, then stores the list state as an integer
 * tag on lvActions for the scroll listener: 1 more pages, 2 loading, 3 full, 4 empty. Action 2 is
 * a pull refresh from page 0; action 3 appends a page.
 */
package com.zalvolia.app.ui.action;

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
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.ActionTestList;
import com.zalvolia.app.bean.Active;
import com.zalvolia.app.bean.Notice;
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

public class ActionList extends BaseActivity {
	/**
	 * Running total of items reported by the server: set to the page size on refresh and increased
	 * by it on each append; divided by 20 it gives the next page index.
	 */
	private int lvActionsSumData;
	private ImageView back;
	private TextView txtTitle;
	private PullToRefreshListView lvActions;
	private Handler lvActionsHandler;
	private View lvActions_footer;
	private TextView lvActions_foot_more;
	private ProgressBar lvActions_foot_progress;
	/**
	 * Backing list shared with the adapter; handleLvData changes it in place on the UI thread, so
	 * notifyDataSetChanged must follow each change.
	 */
	private List<ActionTest> lvActionsData = new ArrayList<ActionTest>();
	private ListViewActionsAdapter lvActionsAdapter;
	private int lvModemSumData;
	/**
	 * Catalog sent with every load; a worker delivers its result only while this still equals the
	 * catalog it was started with.
	 */
	private int curActionCatalog = 1;
	private List<Active> lvMinesData = new ArrayList<Active>();
	private int lvMinesSumData;
	/**
	 * Evaluated during construction while lvActionsSumData is still 0, so the first load asks for
	 * page 0.
	 */
	private int pageIndex = lvActionsSumData/20;
	private AppContext appContext; 
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_layout);
		appContext = (AppContext) getApplication();
		// initActionListView must run before initFrameListViewData, which needs the adapter and
		// footer views to build the handler.
		initView();
		initActionListView();
		initFrameListViewData();
	}
	/**
	 * 初始化UI组件
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.main_head_title);
		txtTitle.setText("活动中心");
		back = (ImageView) findViewById(R.id.mine_back);
		back.setOnClickListener(UIHelper.finish(this));
		lvActions = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
	}
	
	private void initActionListView() {
		lvActionsAdapter = new ListViewActionsAdapter(this, lvActionsData, R.layout.list_action_item_index);
		lvActions_footer = getLayoutInflater().inflate(R.layout.listview_footer,null);
		lvActions_foot_more = (TextView)lvActions_footer.findViewById(R.id.listview_foot_more);
		lvActions_foot_progress = (ProgressBar)lvActions_footer.findViewById(R.id.listview_foot_progress);
		
		lvActions.addFooterView(lvActions_footer);//添加底部视图
		lvActions.setAdapter(lvActionsAdapter);
		lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 and the footer carry no ActionTest, so clicks on them are ignored;
			// otherwise the item comes from the row's own tag when the row is a TextView, or from
			// its title TextView's tag.
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvActions_footer) return;

				ActionTest news = null;
				if(view instanceof TextView){
					news = (ActionTest)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
					news = (ActionTest)tv.getTag();
				}
				if(news == null)
					return;
				// The detail screen opens only when the network is reachable; otherwise a toast is
				// shown.
				if(!appContext.isNetworkConnected()){
					UIHelper.ToastMessage(view.getContext(), R.string.network_not_connected);
				}else{	
				//跳转到详情页面
				UIHelper.showActionDetail(view.getContext(), news.getId(),"");
				}
				
			}
		});
		lvActions.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's own scroll handling runs first; nothing more happens while
				// lvActionsData is empty.
				lvActions.onScrollStateChanged(view, scrollState);
				//数据为空--不用继续下面代码了
				if(lvActionsData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// The footer sits at the last visible position only when the user has scrolled to
				// the end; getPositionForView can throw, which counts as not at the end.
				try {
					if(view.getPositionForView(lvActions_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvActions.getTag());
				// Tag 1 means another page may exist; switching to 2 blocks further triggers until
				// the handler sets a new state. Example: 40 items loaded gives pageIndex 40/20 =
				// 2.
				if(scrollEnd && lvDataState == 1)
				{
					lvActions.setTag(2);
					lvActions_foot_more.setText(R.string.load_ing);
					lvActions_foot_progress.setVisibility(View.VISIBLE);
					//下一页的页码
					pageIndex = lvActionsSumData/20;
					loadlvActionsData(curActionCatalog, pageIndex, lvActionsHandler, 3,0,0,0);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvActions.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		lvActions.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull refresh reloads page 0 with action 2, which replaces the data and counts
				// the new items.
				loadlvActionsData(curActionCatalog, 0, lvActionsHandler, 2,0,0,0);
			}
		});
		
	}
	
	private void initFrameListViewData() {
		//为listview 准备handler
		lvActionsHandler = this.getLvHandler(lvActions, lvActionsAdapter,lvActions_foot_more, lvActions_foot_progress, 20);
		if(lvActionsData.isEmpty()){
			loadlvActionsData(curActionCatalog, pageIndex, lvActionsHandler,3,0,0,0);
		}
	}
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize) 
	{	
		return new Handler() {
			public void handleMessage(Message msg) 
			{
				if(msg.what >= 0){
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A page shorter than 20 means the end was reached; exactly 20 leaves more to
					// load. Example: 13 items sets tag 3 and the full-list footer text.
					if(msg.what <pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					if(notice != null){
						UIHelper.sendBroadCast(lv.getContext(), notice);						
					}
				}else if(msg.what == -1){
					// On failure the tag goes back to 1 so scrolling can retry, and the exception
					// carried in obj is shown as a toast.
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(ActionList.this);
				}
				// An empty adapter overrides the states above with tag 4, which the scroll
				// listener never acts on.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// arg1 carries the action: a pull refresh (2) finishes showing the update time,
				// action 4 finishes without it, and both jump back to the top.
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
	 * listview数据处理
	 * @param what 数量
	 * @param obj 数据
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return notice 结果通知
	 */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
		Notice notice = null; 
		// actiontype comes from msg.arg1 and objtype from msg.arg2, which loadlvActionsData always
		// sets to 1.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				ActionTestList nlist = (ActionTestList)obj;
				notice = nlist.getNotice();
				lvActionsSumData = what;
				// For a refresh, new items are those whose id matches nothing already shown; with
				// an empty list all what items count. Example: 20 returned with 15 known ids gives
				// newdata 5.
				if(actiontype == 2){
					if(lvActionsData.size() >0){
						for(ActionTest news1 : nlist.getActionslist()){
							boolean b = false;
							for(ActionTest news2 : lvActionsData){
								if(news1.getId() == news2.getId()){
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
				// After counting, the fetched page replaces the whole list.
				lvActionsData.clear();//先清除原有数据
				lvActionsData.addAll(nlist.getActionslist());
				break;
			case 4:
				lvModemSumData = what;
				break;
			case 5:
				ActionTestList alist = (ActionTestList)obj;
				notice = alist.getNotice();
				lvMinesSumData = what;
				if(actiontype == 2){
					if(lvMinesData.size() >0){
						for(ActionTest active1 : alist.getActionslist()){
							boolean b = false;
							for(Active active2 : lvMinesData){
								if(active1.getId() == active2.getId()){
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
				lvMinesData.clear();//先清除原有数据
				break;
			}
			// Only a refresh reports the count, with sound following the app setting.
			if(actiontype == 2)
			{
				if(newdata > 0){
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), 
						appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				ActionTestList list = (ActionTestList)obj;
				notice = list.getNotice();
				// Appending adds only items whose id is not already present, so overlapping pages
				// create no duplicates, though the total still grows by the full page size.
				lvActionsSumData+=what;
				if(lvActionsData.size() >0){
					for(ActionTest news1 : list.getActionslist()){
						boolean b = false;
						for(ActionTest news2 : lvActionsData){
							if(news1.getId() == news2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvActionsData.add(news1);
					}
				}else{
					lvActionsData.addAll(list.getActionslist());
				}
				break;
			case 4:
				lvModemSumData+=what;
				break;
			case 5:
				ActionTestList alist = (ActionTestList)obj;
				notice = alist.getNotice();
				lvMinesSumData+=what;
				break;
			}
			break;
		}
		return notice;
	}
	
	/**
	 * 线程加载
	 * 
	 * @param catalog
	 *            列表分类
	 * @param pageIndex
	 *            当前页数
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作标识
	 */
	
	private void loadlvActionsData(final int catalog,final int pageIndex,final Handler handler,final int action,final int actionType,final int location,final int time) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				Log.d("action",action+"");
				if(action == 2 || action == 3)
					isRefresh = true;
					if(action!=4)
					{
						try {
							ActionTestList list = appContext.getActionTestList(catalog, pageIndex, isRefresh,actionType,location,time,null);
							// what carries the returned page size, which the handler compares with
							// 20; -1 marks failure.
							msg.what = list.getPageSize();
							msg.obj = list;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
					}
					else
					{
						try {
							ActionTestList list = appContext.getActionTestList(catalog, pageIndex, isRefresh,actionType,location,time,null);
							msg.what = list.getPageSize();
							msg.obj = list;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
					}
				
				msg.arg1 = action;// 告知handler当前action动作
				msg.arg2 = 1;// 告知handler当前listview数据类别
				// The result is dropped if curActionCatalog changed while the request ran.
				if (curActionCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

}
