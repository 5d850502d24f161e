/*
 * Shows a pull-to-refresh, paged list of review actions with a footer for loading more.
 * initTeamListView wires the adapter, item clicks, scroll-to-bottom paging and pull refresh;
 * initFrameListViewData builds the shared handler and starts the first load. Each load runs in
 * loadlvActionsData on a worker thread, whose message carries the page count in what, the action
 * kind in arg1 and the source in arg2. The handler passes it to handleLvData, which replaces or
 * merges lvActoionData, then updates the footer text and the list's tag, whose state decides
 * whether another page may load.
 */
package com.zalvolia.app.ui.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ReviewAction extends BaseActivity{
	private ImageView  imBack;
	private TextView   txtHeadTitle;
	
	private ProgressBar lvAction_foot_progress; 
	private TextView lvAction_foot_more; 
	private ListViewActionsAdapter lvActionAdapter; 
	private PullToRefreshListView lvAction;
	/**
	 * A load's result is dropped unless its catalog still equals this value when the worker
	 * finishes.
	 */
	private int curActionCatalog = 1;
	private View lvAction_footer;
	/**
	 * Items loaded so far, used to pick the next page: reset to a page's count on replace and
	 * increased by it on load more.
	 */
	private int lvActionSumData;
	private AppContext appContext;
	/**
	 * The adapter holds this same list, so changes made in handleLvData appear after
	 * notifyDataSetChanged.
	 */
	private List<ActionTest>  lvActoionData=new ArrayList<ActionTest>();
	private Handler lvActionHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.reviewaction);
    	appContext = (AppContext)getApplication();
    	initView();
    	initFrameListView();
    }
    private void initView() {
    	imBack=(ImageView)findViewById(R.id.mine_back);
    	imBack.setOnClickListener(UIHelper.finish(this));
	}
    private void initFrameListView() {
		// 初始化listview控件
		initTeamListView();
		// 加载listview数据
		initFrameListViewData();
	}
    private void initTeamListView() { 
    	lvActionAdapter = new ListViewActionsAdapter(this, lvActoionData,R.layout.review_action_list_item);			
    	lvAction_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvAction_foot_more = (TextView) lvAction_footer
				.findViewById(R.id.listview_foot_more);
		lvAction_foot_progress = (ProgressBar) lvAction_footer
				.findViewById(R.id.listview_foot_progress);
		lvAction = (PullToRefreshListView) findViewById(R.id.frame_listview_review);
		lvAction.addFooterView(lvAction_footer);
		lvAction.setAdapter(lvActionAdapter);

		lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvAction_footer)
					return;
				ActionTest action = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					action = (ActionTest) view.getTag();
				} else {
					TextView title = (TextView) view
							.findViewById(R.id.news_listitem_title);
					action = (ActionTest) title.getTag();
				}
				if (action == null)
					return;
				UIHelper.showReviewActionDetail(view.getContext(),action.getId());
			}
		});
		lvAction.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvAction.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvActoionData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw for a footer that is not attached, and that
					// case is treated as not at the end.
					if (view.getPositionForView(lvAction_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 列表状态标记：1 可加载更多，2 加载中，3 已全部加载，4 无数据
				int lvDataState = StringUtils.toInt(lvAction.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Set to 2 before loading so further scrolls cannot start another load; the
					// handler later sets 1, 3 or 4.
					lvAction.setTag(2);
					lvAction_foot_more
							.setText(R.string.load_ing);
					// Whole pages of 20 already held give the next page index, e.g. 40 items give
					// page 2, and 25 items give page 1 by integer division.
					int pageIndex = lvActionSumData/ 20;
					loadlvActionsData(curActionCatalog,pageIndex, lvActionHandler,
							3,0,0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvAction.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvAction.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
            public void onRefresh() {             
				// Action 2 with page 0 reloads the first page and replaces the list.
				loadlvActionsData(curActionCatalog,0,lvActionHandler,2,0,0);
            }
        });
    }
	
	private void loadlvActionsData(final int catalog,final int pageIndex,final Handler handler,final int action,final int actionType,final int location){
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh =false;
				// A refresh (2) or load more (3) passes true, while the initial load (1) passes
				// false.
				if(action==2 || action==3)isRefresh=true;
				if(action!=4){
					try {
						ActionTestList list = appContext.getReviewList(catalog, pageIndex, isRefresh, 0, 0, 0);
						// The handler compares this value with 20 to decide whether more pages
						// remain.
						msg.what = list.getPageSize();
						msg.obj = list;
					}catch (AppException e) {
						e.printStackTrace();
						// A what of -1 marks failure, and obj carries the exception for the toast.
						msg.what = -1;
						msg.obj = e;
					}					
				}else{
					try {
						ActionTestList list = appContext.getReviewList(catalog, pageIndex, isRefresh, 0, 0, 0);
						msg.what = list.getPageSize();
						msg.obj = list;
					}catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
				}
				
				msg.arg1 = action;//告知handler当前队列的动作 
				msg.arg2 = 1;//告知handler本次次请求数据返回的结果来至网络
				if(curActionCatalog == catalog) 
					handler.sendMessage(msg);
			}
		}.start();
	}
    private void initFrameListViewData() {
    	// The page size 20 here must match the divisor 20 used for the next page index.
    	lvActionHandler = this.getLvHandler(lvAction, lvActionAdapter,
				lvAction_foot_more, lvAction_foot_progress,
				20);
		// The first load uses action 1 and page 0.
		if (lvActoionData.isEmpty()&&lvActoionData.isEmpty()) 
			loadlvActionsData(curActionCatalog, 0, lvActionHandler,
					1, 0,0); 			

	}
    private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj,
							msg.arg2, msg.arg1);
					// A short page ends paging with tag 3, e.g. 12 items; a full 20 sets tag 1 so
					// scrolling to the end loads more.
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
					// After an error the tag goes back to 1, so scrolling to the end retries the
					// load.
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj)
							.makeToast(ReviewAction.this);
				}
				// Runs after either branch: an empty adapter overrides the state with 4, and
				// paging starts only on 1.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A pull refresh (2) stamps the header with the current time, and both 2 and 4 end
				// the refresh and scroll to the top.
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
	 * Returns the page's notice, or null when no branch below matches.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		// Actions 1, 2 and 4 replace the list with the new page; objtype 1 is what
		// loadlvActionsData always sets.
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				ActionTestList nlist = (ActionTestList) obj;
				notice = nlist.getNotice();
				lvActionSumData = what;
				// On refresh, new items are counted by id before the list is replaced, e.g. old
				// ids 1 to 20 and new ids 3 to 22 give 2; with an empty list the whole page
				// counts.
				if (actiontype == 2) {
					if (lvActoionData.size() > 0) {
						for (ActionTest action1 : nlist.getActionslist()) {
							boolean b = false;
							for (ActionTest action2 : lvActoionData) {
								if (action1.getId()==action2.getId()) {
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
				// Cleared only after counting, since the count needs the old contents.
				lvActoionData.clear();// 先清除原有数据
				lvActoionData.addAll(nlist.getActionslist());				
				break;
			}
			// A refresh always shows a toast: the new-item count, with sound per the app setting,
			// or a silent no-new-data message.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast
							.makeText(
									this,
									getString(
											R.string.new_data_toast_message,
											newdata),
									appContext.isAppSound()).show();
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
				ActionTestList list = (ActionTestList) obj;
				notice = list.getNotice();
				// Adds the full page count, including items skipped below as duplicates, so the
				// next page index moves on by whole pages.
				lvActionSumData += what;
				// Only ids not already held are appended, so overlapping pages add no duplicates;
				// e.g. held ids 1 to 20 and a page with ids 19 to 38 adds 21 to 38.
				if (lvActoionData.size() > 0) {
					for (ActionTest action1 : list
							.getActionslist()) {
						boolean b = false;
						for (ActionTest action2 : lvActoionData) {
							if(action1.getId()==action2.getId()){
								b = true;
								break;
							}
						}
						if (!b)
							lvActoionData.add(action1);
					}
				} else {
					lvActoionData.addAll(list.getActionslist());
				}
				break;
			}
			
			break;
		}
		return notice;
	}


}
