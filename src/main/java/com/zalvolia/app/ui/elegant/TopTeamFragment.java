/*
 * Lists top-ranked teams in a pull-to-refresh view, and a tap opens a detail screen for the team.
 * onActivityCreated shows the progress bar and starts a worker thread that calls
 * ApiClient.getTopTeam. The thread posts what 1 with the list, what 0 for null, or what -1 with
 * the AppException. In all three cases the handler on the main thread ends the refresh and hides
 * the bar. Only what 1 also replaces lvTeamData and installs a new adapter.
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

import com.zalvolia.app.adapter.ListViewTopTeamAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class TopTeamFragment extends Fragment {
	private PullToRefreshListView lvUser;
	private ListViewTopTeamAdapter lvTeamAdapter;
	/**
	 * Empty until the first successful load. The handler then replaces it with the received list
	 * object.
	 */
	private List<Team> lvTeamData = new ArrayList<Team>();
   private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.purefreshlistview_person_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so these ids must resolve to this fragment's
		// layout inside id_content.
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
				// Position minus one skips the refresh header, and the team id goes through
				// Integer.valueOf before it is passed on.
				UIHelper.showNewsDetail(view.getContext(), Integer.valueOf(lvTeamData.get(position-1).getId()), lvTeamData.get(position-1).getName(), lvTeamData.get(position-1).getHref());
			}
		});
	}
	
    final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// A failed or null load leaves the previous list and adapter in place.
				lvTeamData = (List<Team>) msg.obj;
			    lvTeamAdapter = new ListViewTopTeamAdapter(getActivity(), lvTeamData, R.layout.action_listitem);
				lvUser.setAdapter(lvTeamAdapter);
				lvTeamAdapter.notifyDataSetChanged(); // 数据加载完毕后告诉bar的数据已经完成更新
				lvUser.onRefreshComplete(); // 通知程序更新完毕
				progressBar.setVisibility(ProgressBar.GONE);
			} else if (msg.what == 0) {
				lvUser.onRefreshComplete();
				progressBar.setVisibility(ProgressBar.GONE);
			} else if (msg.what == -1) {
				// On failure the toast needs a Context, and it takes it from the list view.
				lvUser.onRefreshComplete();
				progressBar.setVisibility(ProgressBar.GONE);
				((AppException) msg.obj).makeToast(lvUser.getContext());
			}
		}
	};
	
	private void loadlvPointRankPersonalData() {
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				List<Team> data;
				try {
					// lvTeamData, which a tap reads, changes only in the handler on the main
					// thread. A failure sends what -1 with its error; a null return sends what 0.
					data = ApiClient.getTopTeam();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					// Returning here keeps the null check below from sending a second message.
					return;
				}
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
