/*
 * Shows the personal points ranking as a paged pull-to-refresh list. onActivityCreated runs
 * initListView (adapter, footer and listeners) and then initFrameListViewData (handler and first
 * load). loadlvPointRankData fetches rows begin..end on a worker thread and posts a message in
 * which what is the row count, arg1 the action (1 initial, 2 pull refresh, 3 load more, 4 refresh
 * completion) and arg2 the object type. The handler passes the message to handleLvData, which
 * merges the rows into lvUserData. It then uses the list tag (1 more, 2 loading, 3 full, 4 empty)
 * to set the footer text and decide whether scrolling may load again.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewPersonPointAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.bean.UserInfoList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointRankPersonalFragment extends Fragment {
	
    /**
     * Both progress fields refer to the same footer progress bar; the handler hides it after each
     * message.
     */
    private ProgressBar lvUser_foot_progress, lvAction_foot_progress; 
    private TextView lvUser_foot_more;   
    /**
     * Each load captures the catalog it was started for; its result is only posted if that catalog
     * is still current when the fetch ends.
     */
    private int curCatalog = 1;//当前分类
    private int listviewStatusCode = 0;//状态码
    private PullToRefreshListView lvUser;
    private Handler personHandler;
    private View lvUser_footer; 
    private ListViewPersonPointAdapter lvUserAdapter;
	//存放列表记录的数据
    private List<UserInfo> lvUserData = new ArrayList<UserInfo>();
    /**
     * Set to the page size on initial or refresh loads and increased by each load-more count,
     * including rows later dropped as duplicates.
     */
    private int lvSumData;//记录listview加载数据的数量
	private AppContext appContext;
	//初始化参数
	private int begin = 1;//起始位置
	/**
	 * The row window for the next request. The first page is 1..10, and each scroll load shifts
	 * both ends by pageSize.
	 */
	private int end = 10;//结束位置
	private int pageSize = 10;//每页显示的记录的数量
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purefreshlistview_person_layout,container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();//获取全局变量
		initListView();
		//初始化内容
		initFrameListViewData();
	}
	
	private void initListView() {
		lvUserAdapter = new ListViewPersonPointAdapter(getActivity(), lvUserData, R.layout.action_listitem);
		lvUser_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvUser_foot_more = (TextView) lvUser_footer.findViewById(R.id.listview_foot_more);
		lvUser_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);
		lvAction_foot_progress = (ProgressBar) lvUser_footer.findViewById(R.id.listview_foot_progress);
		// The list view is looked up through the activity, which works because onActivityCreated
		// runs after onCreateView has inflated the fragment layout.
		lvUser = (PullToRefreshListView) getActivity().findViewById(R.id.frame_listview_pointrank);
		lvUser.addFooterView(lvUser_footer);//添加底部视图  必须在setAdapter前
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
						// 2: 下拉刷新，从第一页重新加载
						begin = 1; end = pageSize;
						// Resetting the window means that the next scroll load after a refresh
						// asks for 11..20 again, not for the page after the last one loaded.
						loadlvPointRankData(curCatalog, begin, end, personHandler, 2);
				}
		});
		lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//下拉加载回调函数
				lvUser.onScrollStateChanged(view, scrollState);
		        //数据为空--不用继续下面代码了
				if(lvUserData.isEmpty()) return;
	            boolean scrollEnd = false;
	            try {
	                // Any exception from the position lookup is treated as "not at the end", so no
	                // load starts.
	                if(view.getPositionForView(lvUser_footer) == view.getLastVisiblePosition())
	                    scrollEnd = true;
	            } catch (Exception e) {
	                scrollEnd = false;
	            }
	            
	            int lvDataState = StringUtils.toInt(lvUser.getTag());
	            // 1: 还有更多数据
	            if(scrollEnd && lvDataState==1)
	            {
	            	// 2: 正在加载
	            	lvUser.setTag(2);
	            	lvUser_foot_more.setText(R.string.load_ing);
	            	// For example, begin 1 and end 10 become 11 and 20.
	            	begin += pageSize;//起始区间加
	            	end += pageSize;//结束区间加
	            	// 3: 滚动加载更多
	            	loadlvPointRankData(curCatalog, begin, end, personHandler, 3);
	            }
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//下拉加载回调函数
				lvUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {  
		        // 点击头部、底部栏无效
				if(position == 0 || view == lvUser_footer) return;
				//-1表示因为数据集合中是从0开始的ListView添加了头部之后上标志从1开始了
				int userId = lvUserData.get(position-1).getId();
				// 跳转到用户详情，传入用户ID
				Intent intent = new Intent(getActivity(), PointPersonalDetail.class);
				intent.putExtra("id", userId);
				startActivity(intent);
			}  
		});
	}
	/**
	 * 初始化数据，清空lvUserData，
	 * 并为之设置handler,专门用于处理数据加载的子线程返回.
	 */
	private void initFrameListViewData()
	{
		// The handler must exist before the first load, because the worker thread posts to
		// personHandler.
		personHandler = this.getLvHandler(lvUser, lvUserAdapter,lvUser_foot_more, lvAction_foot_progress, pageSize);//获取lvHandler处理器
		lvUserData.clear();//现有数据清除
		begin = 1; end = pageSize;//重新进入时从第一页开始
		//判断是不是第一次进该页面
		if(lvUserData.isEmpty()){
		    // 1: 初始化加载
		    loadlvPointRankData(curCatalog, begin, end, personHandler, 1);
		}
	}
	
	/**
	 * 利用handler机制更新listview中的数据，接收子线程加载的数据，
	 * 完成listview的更新
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0)
				{
					//处理listview数据
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					listviewStatusCode++;//加1
					
		            // A short page means the server has run out: 7 rows with a page size of 10
		            // sets tag 3. More rows than pageSize match neither branch and leave the tag
		            // unchanged.
		            if(msg.what < pageSize){
		            	//将listView的状态设置成3(数据已全部加载)
		            	//表示没有更多的数据可显示了，将会把listView底下的"查看更多"隐藏
		                lv.setTag(3);
		                adapter.notifyDataSetChanged();
		                more.setText(R.string.load_full);
		                // The second setText replaces the first, so the footer ends blank once
		                // everything is loaded.
		                more.setText("");
		            }else if(msg.what == pageSize){
		            	//将listView的状态设置成1(还有更多数据)
		            	//表示listView底下的"查看更多"显示出来，提示用户加载更多
		                lv.setTag(1);
		                adapter.notifyDataSetChanged();
		                more.setText(R.string.load_more);
		            }
				}else if(msg.what == -1){
					//listview状态设置成1，允许再次加载
	                lv.setTag(1);
	                more.setText("");
	                more.setText(R.string.load_error);
	                //提示错误信息
	                ((AppException)msg.obj).makeToast(getActivity());			
				}
				
				//判断适配器中数据的数量是否为0
	            //数据为空显示首页没有数据信息
                if(adapter.getCount()==0){
                	//将listview的状态设置成4(没有数据)
                	//表示listview中没有数据显示的“没有相关信息”
                    lv.setTag(4);
                    // An empty adapter overrides whichever state was set above with tag 4 and the
                    // empty-data text.
                    more.setText("");
                    more.setText(R.string.load_empty);
                }
	            
	            //将进度条progress隐藏
	            progress.setVisibility(ProgressBar.GONE);
	            //根据用户动作完成刷新：2为下拉刷新，4为切换分类
	            if(msg.arg1 == 2){
	            	// After a pull refresh, the header shows the update time and the list scrolls
	            	// back to the top.
	            	lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
                    lv.setSelection(0);
                }else if(msg.arg1 == 4){
                    lv.onRefreshComplete();
                    lv.setSelection(0);	                
                }				
			}
		};
	}
	
	/**
	 * 用于处理通过handler机制加载到的用户数据，动态拼接到lvUserData中，
	 * 并且返回公告对象
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 * @return
	 */
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype){
		Notice notice = null;
		UserInfoList nlist = null;
		
		// Actions 1, 2 and 4 replace the list with the fetched page, while action 3 appends to it.
		// Any other action leaves the list unchanged.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			// Only object type 1 is handled; for any other type the list is not changed.
			switch (objtype) {
				case 1:
					//强制类型转换
					nlist = (UserInfoList)obj;
					notice = nlist.getNotice();//获取公告
					lvSumData = what;
					//如果是刷新动作
					if(actiontype == 2){
						// New rows are counted against the old list before it is replaced. For
						// example, current ids {1,2,3} and fetched ids {2,3,4} give newdata 1.
						if(lvUserData.size() > 0){
							//过滤掉已经存在的数据,否则有重复
							for(UserInfo news1 : nlist.getUserslist()){
								boolean b = false;//用于标注用户是否相同
								for(UserInfo news2 : lvUserData){
									if(news1.getId() == news2.getId()){
										b = true;//用户相同
										break;
									}
								}
								//如果没有相同的标注，表示是新数据
								if(!b) newdata++;
							}
						} else{
							newdata = what;
						}
					}
					//清空lvUserData列表
					lvUserData.clear();//先清除原有数据
					// The list is replaced only after counting, because the count needs the old
					// contents.
					lvUserData.addAll(nlist.getUserslist());//添加新数据
					break;
			}
			//提示新加载了几条数据
			if(actiontype == 2){
				//当newdata大于0的时候，显示新加载了一些数据
				if(newdata > 0){
					//toast提示形式
					NewDataToast.makeText(getActivity(), getString(R.string.new_data_toast_message,newdata), appContext.isAppSound()).show();//有新数据提示
				}else{
					// The refresh always gives feedback, even when no new ids arrived.
					NewDataToast.makeText(getActivity(), getString(R.string.new_data_toast_none), false).show();//没有新数据提示
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				UserInfoList list = (UserInfoList)obj;
				notice = list.getNotice();
				// For example, pages of 10 and then 7 give 17.
				lvSumData += what;//相加得到数据总数
				if(lvUserData.size() > 0){
					// A row whose id already exists is skipped, so overlapping windows never
					// duplicate entries. The check is a nested scan over the whole list.
					for(UserInfo news1 : list.getUserslist()){
						//用于标注用户是否相同
						boolean b = false;
						for(UserInfo news2 : lvUserData){
							//当有重复对象id的时候，设b等于true
							if(news1.getId() == news2.getId()){
								b = true;
								break;
							}
						}
						//当没有相同对象的时候，向lvUserData中再添加该对象
						if(!b) lvUserData.add(news1);
					}
				} else{
					lvUserData.addAll(list.getUserslist());
				}
				break;
			}
			break;
		}	
		
		return notice;
	}
	/**
	 * 根据分类catalog及区间begin、end
	 * 获得个人积分排行数据,最后启动handler机制的回调，
	 * 根据msg.what，msg.arg1和msg.arg2更新listview
	 * @param catalog
	 * @param begin
	 * @param end
	 * @param handler
	 * @param action
	 */
	private void loadlvPointRankData(final int catalog,final int begin,final int end,final Handler handler,final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				// Pull refresh and load more pass true as the third argument to
				// getPersonPointRankList, while the initial load passes false.
				boolean isRefresh = false;//下拉刷新或滚动加载更多时为true
				if(action == 2 || action == 3)
					isRefresh = true;
				//获取个人积分排行数据
				 UserInfoList list = appContext.getPersonPointRankList(begin, end, isRefresh);
				 // what carries the page's row count, which the handler compares with pageSize to
				 // decide whether more data exists.
				 msg.what = list.getUserslist().size();//获得数据的数量
				 msg.obj = list;//传入list对象，在上面的 handlerMessage（Message msg）获取obj
				 msg.arg1 = action;//告知handlerMessage,用户动作
				 msg.arg2 = 1;//标注objtype：取值1
				// If the catalog has changed since the load started, the message is dropped and
				// the list and footer keep their current state.
				if(curCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
}
