/*
 * Shows a ranking list of users fetched page by page, with pull-to-refresh, loading on scroll to
 * the bottom, and a tap that opens one user's detail screen. Every load runs loadlvPointRankData
 * on a background thread, which posts the fetched UserInfoList to personHandler on the main
 * thread. The handler calls handleLvData to replace or extend lvUserData, then sets the list's tag
 * and the footer text. The tag holds the load state (1 more available, 2 loading, 3 all loaded, 4
 * empty), and the scroll listener only starts a new page when it reads 1.
 */
package com.zalvolia.app.ui.mine;

import android.content.Intent;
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

import com.zalvolia.app.adapter.ListViewPersonPointAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.pointrank.PointPersonalDetail;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllScoreListActivity extends BaseActivity{
	private ImageView backImageView;
	private TextView titleTextView;
	private PullToRefreshListView lvUser;
	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvUser_foot_progress;
	private ProgressBar lvAction_foot_progress;
	
	private Handler personHandler;
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>(); 
	private ListViewPersonPointAdapter lvUserAdapter;
	private AppContext appContext;
	private int listviewStatusCode = 0;
	/**
	 * Running total of rows received: set to the page's row count on the initial load or a
	 * refresh, and increased by each scroll page.
	 */
	private int lvSumData;
	
	/**
	 * First-page window; the initial load and every refresh request rows begin..end.
	 */
	private int begin=1;
	private int end=10;
	/**
	 * Each scroll load moves the window upBegin..upEnd on by one page; a refresh puts it back on
	 * the first page.
	 */
	private int upBegin=1;
	private int upEnd=10;
	private int pageSize=10;
	private int curCatalog = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.all_score_list_layout);
		initView();
		initFrameListViewData();
	}
	
	
	private void initView(){
		appContext = (AppContext) getApplication();
		backImageView = (ImageView) findViewById(R.id.head_ic_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		titleTextView = (TextView) findViewById(R.id.main_head_title);
		titleTextView.setText("服务时长排名");
		
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_pointrank);
		lvUserAdapter = new ListViewPersonPointAdapter(this,lvUserData,R.layout.action_listitem);
		
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		
		lvUser_foot_more = (TextView) lvUser_footer.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);
		lvAction_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_pointrank);
		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);// 必须在定义footer之后设置，否置报错
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 2 = 下拉刷新
				upBegin = begin;
				upEnd = end;
				loadlvPointRankData(curCatalog,begin,end, personHandler,2);
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);
				
				// No paging is attempted until a first page has filled the list.
				if (lvUserData.isEmpty())
					return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position check is treated as not having reached the end.
				try {
					if (view.getPositionForView(lvUser_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// 状态 1 = 可加载更多, 2 = 加载中
				int lvDataState = StringUtils.toInt(lvUser.getTag());
				// Requiring state 1 and switching to 2 at once means further scroll events while a
				// page is in flight start no second request; the handler sets the state back to 1
				// or 3 when the page arrives.
				if (scrollEnd && lvDataState == 1) {
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);					
					// Each scroll asks for the next page: rows 11 to 20, then 21 to 30.
					upBegin += pageSize;
					upEnd=  upEnd+pageSize ;
					// 3 = 滚动加载更多
					loadlvPointRankData(curCatalog,upBegin,upEnd, personHandler,3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is treated as a non-data row, so the data index is position-1 and the
				// first user sits at position 1.
				if(position == 0 || view == lvUser_footer) return;
				int userId = lvUserData.get(position-1).getId();
				Intent intent = new Intent(AllScoreListActivity.this, PointPersonalDetail.class);
				intent.putExtra("id", userId);
				startActivity(intent);
				
			}
		});
	}
	
	
	/**
	 * Must run after initView: the listeners registered there read personHandler only when they
	 * fire, and it is created here.
	 */
	private void initFrameListViewData() {
		// 初始化Handler
		personHandler = getLvHandler(lvUser, lvUserAdapter, lvUser_foot_more, lvAction_foot_progress,
				pageSize);
		
		lvUserData.clear();// 先清除原有数据
		
		// 加载资讯列表，1 = 初始化
		if (lvUserData.isEmpty()) {
			loadlvPointRankData(curCatalog,begin,end, personHandler,1);
		}	
	}
	/**
	 * Built without a Looper argument, so it runs on the thread that creates it (the main thread,
	 * from onCreate) and may touch the views.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// msg.what carries the row count of the fetched page; negative values are error
				// codes.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);
					listviewStatusCode++ ;
					// A short page means no more rows: with pageSize 10, a page of 4 sets state 3
					// and shows the all-loaded text, while a page of 10 sets state 1 so the next
					// scroll fetches again. A count above pageSize matches neither branch and
					// leaves the state as it was.
					if (msg.what < pageSize) {
						// 3 = 已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText("");
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText("");
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(AllScoreListActivity.this);
				}
				// Checked after merging, so an empty list overrides whatever state was set above
				// with 4 and the empty text.
				if (adapter.getCount() == 0) {
					// 4 = 无数据
					lv.setTag(4);
					more.setText("");
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// arg1 is the action code passed to loadlvPointRankData; only a refresh (2) stamps
				// the time, and both 2 and 4 end the refresh and jump back to the top.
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
	 * Merges a fetched page into lvUserData by actiontype: 1, 2 and 4 replace the list, and 3
	 * appends to it. The payload is read only when objtype is 1; otherwise the list is left alone.
	 * Returns the page's Notice, or null.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				UserInfoList nlist = (UserInfoList) obj;
				notice = nlist.getNotice();
				lvSumData = what;
				// For a refresh, counts the ids in the new page that are not yet in the list,
				// before the list is replaced: if 7 of 10 fetched ids are shown already, newdata
				// is 3 and the toast reports 3.
				if (actiontype == 2) {
					if (lvUserData.size() > 0) {
						for (UserInfo news1 : nlist.getUserslist()) {
							boolean b = false;
							for (UserInfo news2 : lvUserData) {
								if (news1.getId()==news2.getId()) {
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
				lvUserData.addAll(nlist.getUserslist());
				break;
			}
			// A refresh always toasts, either with the count or with the none message; the app
			// sound flag applies only when there is new data.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_none),false).show();
				}
			}
			
			break;
		case 3:
			switch (objtype) {
			case 1:
				
				UserInfoList list = (UserInfoList)obj;
				notice = list.getNotice();
				lvSumData += what;
				// This id check skips rows already shown, and only the new ones are appended.
				if (lvUserData.size() > 0) {
					for (UserInfo news1 : list.getUserslist()) {
						boolean b = false;
						for (UserInfo news2 : lvUserData) {
							if (news1.getId()==news2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvUserData.add(news1);
					}
				} else {
					lvUserData.addAll(list.getUserslist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	/**
	 * Fetches rows begin..end off the main thread and posts the result to handler. action goes
	 * back in arg1 so handleLvData knows whether to replace or append, and arg2 is fixed at 1 to
	 * mark the payload as a UserInfoList. Refresh and scroll (2 and 3) pass isRefresh true, while
	 * the initial load (1) passes false.
	 */
	private void loadlvPointRankData(final int catalog, final int begin,final int end,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				UserInfoList personslist = appContext
						.getPersonPointRankList(begin,end,isRefresh);
				msg.what = personslist.getUserslist().size();
				msg.obj = personslist;
				msg.arg1 = action;// 告知handler当前请求的是哪一类的动作
				msg.arg2 = 1;
				// The reply is dropped if curCatalog no longer matches the catalog this request
				// was made for.
				if (curCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	
}
