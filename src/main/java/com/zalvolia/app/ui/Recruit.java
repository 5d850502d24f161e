/*
 * Shows a refreshable list of users, loaded a page at a time on a background thread.
 * loadlvUserData fetches a page and posts it with an action code (1 first load, 2 pull refresh, 3
 * load more on scroll) to the handler from getLvHandler. That handler merges the page through
 * handleLvData, then sets the footer text and the list's tag. The tag is the load state shared
 * with the scroll listener: besides 1 and 2, it is 3 once all rows are loaded and 4 when the list
 * is empty.
 */
package com.zalvolia.app.ui;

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

import com.zalvolia.app.adapter.ListViewUserAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Recruit extends BaseActivity {
	private AppContext appContext;
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();
	private ListViewUserAdapter lvUserAdapter;
	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvAction_foot_progress;
	private Handler lvUserHandler;
	/**
	 * Rows fetched so far: a load or refresh sets it to that page's size, and each appended page
	 * adds its size; divided by 20 it gives the next page index.
	 */
	private int lvUserSumData;
	private PullToRefreshListView lvUser;
	/**
	 * A finished fetch posts its result only if this still equals the catalog the fetch started
	 * with.
	 */
	private int curUserCatalog = 1;
	private TextView txtHeadTitle;
	
	private ImageView imBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recruit);
		appContext= (AppContext) getApplication();
		initFrameListView();
		 
		imBack = (ImageView) this.findViewById(R.id.head_ic_back);
		imBack.setOnClickListener(UIHelper.finish(this));
	}
	
	private void initFrameListView(){
		initUserListView();
		initFrameListViewData();
	}

	private void initUserListView() {
		lvUserAdapter = new ListViewUserAdapter(this, lvUserData,
				R.layout.user_listitem);
		
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more);
		lvAction_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);
		
		lvUser = (PullToRefreshListView) findViewById(R.id.frame_listview_recruit);
		lvUser.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// For other rows the user comes from the tag on the row's title TextView, or from
				// the row itself if it is a TextView; a row with no tag opens no detail screen.
				if (position == 0 || view == lvUser_footer){
					return;
				}else{
					UserInfo User = null;
					if (view instanceof TextView) {
						User = (UserInfo) view.getTag();
					} else {
						TextView tv = (TextView) view
								.findViewById(R.id.news_listitem_title);
						User = (UserInfo) tv.getTag();
					}
					if (User == null){
						return;
					}
					UIHelper.showUserInfoDetail(view.getContext(), User.getUser_id(), "");
				}
			}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvUser.onScrollStateChanged(view, scrollState);
				if(lvUserData.isEmpty()) return;
				
				boolean scrollEnd = false;
				// The list counts as at its end when the footer is the last visible item; an
				// exception from the lookup counts as not at the end.
				try {
					if(view.getPositionForView(lvUser_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvUser.getTag());
				// 1: more data available, 2: loading started
				if(scrollEnd && lvDataState==1)
				{
					// Moving to 2 before fetching keeps further scroll events from asking for the
					// same page again.
					lvUser.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					// Example: after one full page the count is 20, so page 1 is fetched; after
					// two full pages it is 40, so page 2.
					int pageIndex = lvUserSumData/20;
					loadlvUserData(curUserCatalog, pageIndex, lvUserHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvUserData(curUserCatalog, 0, lvUserHandler, 2);
			}
		});
	}
	
	/**
	 * msg.what carries the page size, or -1 on failure; obj carries the list or the exception;
	 * arg2 is always 1, the object type handleLvData reads. isRefresh is false only for the first
	 * load.
	 */
	private void loadlvUserData(final int catalog, final int pageIndex, final Handler handler, final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// 2: refresh, 3: scroll
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					UserInfoList list = appContext.getUserList(catalog, pageIndex, isRefresh, null);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//告知handler当前action
				msg.arg2 = 1;
				if(curUserCatalog  == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// A page of exactly pageSize rows keeps state 1 so scrolling can load more; a
				// shorter one marks the list full. An error also returns to 1, so the next scroll
				// to the end retries. If the adapter then has no rows, state 4 overrides both.
				if(msg.what >= 0){
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					//处理listview数据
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
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(Recruit.this);
				}
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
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
	 * Merges a page into lvUserData and returns the page's notice: actions 1, 2 and 4 replace the
	 * list, and 3 appends to it.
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
				lvUserSumData = what;
				// A refresh counts ids not yet shown: shown ids 1, 2, 3 and a page of 3, 4, 5 give
				// 2; with nothing shown, the whole page size counts.
				if (actiontype == 2) {
					if (lvUserData.size() > 0) {
						for (UserInfo news1 : nlist.getUserslist()) {
							boolean b = false;
							for (UserInfo news2 : lvUserData) {
								if (news1.getUser_id() == news2.getUser_id()) {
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

			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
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
				UserInfoList list = (UserInfoList) obj;
				notice = list.getNotice();
				// Every returned row adds to the count, but only unseen ids are appended: a page
				// of 20 with 2 known ids adds 18 rows yet still moves the count from 20 to 40.
				lvUserSumData += what;
				if (lvUserData.size() > 0) {
					for (UserInfo news1 : list.getUserslist()) {
						boolean b = false;
						for (UserInfo news2 : lvUserData) {
							if (news1.getUser_id() == news2.getUser_id()) {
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
	 * The handler's page size of 20 matches the divisor used for page indexes.
	 */
	private void initFrameListViewData(){
		//为了要在Handler内部使用，所以定义在外部
		lvUserHandler = this.getLvHandler(lvUser, lvUserAdapter, lvUser_foot_more, lvAction_foot_progress, 20);
		
		//如果进来缓存是空数据,加载数据
		lvUserData.clear();
		if (lvUserData.isEmpty()) {
			loadlvUserData(curUserCatalog, 0, lvUserHandler, 1);
		}
	}
}
