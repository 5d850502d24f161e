/*
 * Lists top-ranked users in a pull-to-refresh view, and a tap opens a detail screen built from the
 * user's id, name and href. onActivityCreated shows the progress bar and starts a worker thread
 * that fetches the users. The thread posts what 1 with the list, or what 0 when the result is
 * null. The handler on the main thread swaps the list in under a new adapter, or just ends the
 * refresh.
 */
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

import com.zalvolia.app.adapter.ListViewTopPersonAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class TopPersonFragment  extends Fragment {
	private PullToRefreshListView lvUser;
	private ListViewTopPersonAdapter lvUserAdapter;
	/**
	 * Starts empty so a tap before the first load has nothing to index. The handler later replaces
	 * this field with the list object it receives.
	 */
	private List<UserInfo> lvUserData = new ArrayList<UserInfo>();
    private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purefreshlistview_person_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvUser = (PullToRefreshListView)getActivity().findViewById(R.id.frame_listview_pointrank);
		progressBar = (ProgressBar)getActivity().findViewById(R.id.rank_progress);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		loadlvPointRankPersonalData();
		lvUser.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadlvPointRankPersonalData();
			}
		});
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) return; // 位置0是下拉刷新头
				// Position 0 is the refresh header, so position minus one indexes lvUserData.
				UIHelper.showNewsDetail(view.getContext(), lvUserData.get(position-1).getId(), lvUserData.get(position-1).getName(), lvUserData.get(position-1).getHref());
			}
		});
	}
	
    final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The field is pointed at the received list itself, not filled from it. From here
				// on, taps index into this new list.
				lvUserData = (List<UserInfo>) msg.obj;
			    lvUserAdapter = new ListViewTopPersonAdapter(getActivity(), lvUserData, R.layout.action_listitem);
				lvUser.setAdapter(lvUserAdapter);
				lvUserAdapter.notifyDataSetChanged(); // 数据加载完毕后告诉bar的数据已经完成更新
				lvUser.onRefreshComplete(); // 通知程序更新完毕
				progressBar.setVisibility(ProgressBar.GONE);
			} else if (msg.what == 0) {
				// A null result still ends the refresh and hides the progress bar, so the spinner
				// does not stay up.
				lvUser.onRefreshComplete();
				progressBar.setVisibility(ProgressBar.GONE);
			} else if (msg.what == -1) {
			}
		}
	};
	
	/**
	 * This method only ever sends what 1 or what 0. It has no catch, so it never produces the -1
	 * branch.
	 */
	private void loadlvPointRankPersonalData() {
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				// lvUserData, which a tap reads, changes only in the handler on the main thread. A
				// null result sends what 0, which ends the refresh and hides the spinner.
				List<UserInfo> data = ApiClient.getTopPerson();
				if (data != null) {
					msg.what = 1;
					msg.obj = data;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
