package com.zalvolia.app.ui.elegant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zalvolia.app.adapter.ListViewNewsAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.News;
import com.zalvolia.app.bean.NewsList;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items from ApiClient.getNewsList(1, 20, 96) in a pull-to-refresh list. Each successful
 * load replaces the whole list.
 */
public class ElegantPersonFragment extends Fragment{
	private PullToRefreshListView lvNews;
	private ListViewNewsAdapter lvNewsAdapter;
	private List<News> lvNewsData = new ArrayList<News>();
	private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purefreshlistview_person_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity rather than the inflated view, so this runs only
		// after the fragment's layout is part of the activity.
		lvNews = (PullToRefreshListView)getActivity().findViewById(R.id.frame_listview_pointrank);
		progressBar = (ProgressBar)getActivity().findViewById(R.id.rank_progress);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		loadlvPointRankPersonalData();
		lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Emptying first makes the handler skip its cached-item check after a
				// pull-to-refresh; the list is told, so it shows no rows until the new ones come.
				lvNewsData.clear();
				if (lvNewsAdapter != null) lvNewsAdapter.notifyDataSetChanged();
				loadlvPointRankPersonalData();
			}
		});
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) return; // 位置0是下拉刷新头
				UIHelper.showNewsDetail(view.getContext(), lvNewsData.get(position-1).getId(), lvNewsData.get(position-1).getTitle(), lvNewsData.get(position-1).getSource());
			}
		});
	}
	
	/**
	 * Created on the main thread when the fragment is built, so handleMessage runs there. what -1
	 * ends the refresh, hides the progress bar and shows the error.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				NewsList nlist = (NewsList) msg.obj;
				// 判断是否有缓存对象
				if (lvNewsData.size() > 0) {
					for (News news1 : nlist.getNewslist()) {
						for (News news2 : lvNewsData) {
							if (news1.getId() == news2.getId()) {
								break;
							}
						}
					}
				}
				lvNewsData.clear();// 先清除原有数据
				lvNewsData.addAll(nlist.getNewslist());

				lvNewsAdapter = new ListViewNewsAdapter(getActivity(),
						lvNewsData, R.layout.action_listitem);
				lvNews.setAdapter(lvNewsAdapter);
				// 数据加载完毕后告诉bar的数据已经完成更新
				lvNewsAdapter.notifyDataSetChanged();
				lvNews.onRefreshComplete();
				progressBar.setVisibility(ProgressBar.GONE);
			} else if (msg.what == 0) {
			} else if (msg.what == -1) {
				lvNews.onRefreshComplete();
				progressBar.setVisibility(ProgressBar.GONE);
				((AppException) msg.obj).makeToast(lvNews.getContext());
			}
		}
	};
	
	/**
	 * Written by the worker thread and never reset. A failed fetch sends what -1 with its error,
	 * not the earlier list.
	 */
	NewsList list = null;
	private void loadlvPointRankPersonalData() {
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Only the last argument differs from ElegantTeamFragment, which uses 99.
					list = ApiClient.getNewsList(1, 20, 96);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					return;
				}
				if (list != null) {
					msg.what = 1;
					msg.obj = list;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
