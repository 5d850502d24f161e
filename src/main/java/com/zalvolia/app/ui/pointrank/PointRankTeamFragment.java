/*
 * Shows the team points ranking in a pull-to-refresh list with a footer for loading more rows.
 * Each load runs on a worker thread and asks appContext for the begin..end window. It then posts a
 * Message to the handler from getLvHandler: what is the row count, obj is the TeamList, arg1 is
 * the action and arg2 is the data type. The handler passes the message to handleLvData, which
 * replaces the rows for actions 1, 2 and 4 and appends unseen ids for action 3. It then updates
 * the footer text and the list tag. The tag stores the list state (1 more, 2 loading, 3 full, 4
 * empty), and the scroll listener reads it to decide whether to load more.
 */
package com.zalvolia.app.ui.pointrank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewTeamPointAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 团队积分排行榜Fragment
 * 
 * 动作: 1 初始化, 2 下拉刷新, 3 滚动加载更多, 4 切换分类
 * 列表状态: 1 可加载更多, 2 加载中, 3 已全部加载, 4 无数据
 * */

public class PointRankTeamFragment extends Fragment {

	private PullToRefreshListView lvTeams;
	private ListViewTeamPointAdapter lvTeamAdapter;
	private List<Team> lvTeamData = new ArrayList<Team>();
	private View lvTeam_footer;
	private TextView lvTeam_foot_more;
	private ProgressBar lvTeam_foot_progress;
	/**
	 * Both progress fields point to the same footer view id; the handler hides this one.
	 */
	private ProgressBar lvAction_foot_progress;
	/**
	 * Assigned in initFrameListViewData after initView has set up the listeners. They read the
	 * field when they fire, so they see the assigned handler.
	 */
	private Handler personHandler;
	private AppContext appContext;
	/**
	 * Reset to the batch size on actions 1, 2 and 4, and increased by each batch size on action 3.
	 */
	private int lvSumData;
	private int listviewStatusCode = 0;
	/**
	 * The window moves by pageSize on each load-more, giving 1-10, then 11-20, then 21-30.
	 * Pull-to-refresh and showing the tab again start over at 1-10.
	 */
	private int begin = 1;
	private int end = 10;
	private int pageSize = 10;
	/**
	 * Each load posts its result only while curCatalog still equals the catalog it started with.
	 * Nothing in this class reassigns it.
	 */
	private int curCatalog = 1; // 当前分类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 所有fragment跟activity加载都交给onactivitycreat()

		return inflater.inflate(R.layout.purefreshlistview_team_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();

		// 这部分必须放到oactivity_created()方法中
		initView();
		initFrameListViewData();
	}

	private void initView() {

		// 团队listview
		lvTeamAdapter = new ListViewTeamPointAdapter(getActivity(),
				lvTeamData, R.layout.action_listitem);
		lvTeam_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvTeam_foot_more = (TextView) lvTeam_footer
				.findViewById(R.id.listview_foot_more);
		lvTeam_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);
		lvAction_foot_progress = (ProgressBar) lvTeam_footer
				.findViewById(R.id.listview_foot_progress);

		lvTeams = (PullToRefreshListView) getActivity().findViewById(
				R.id.frame_listview_pointrank);
		lvTeams.addFooterView(lvTeam_footer);// 添加底部视图 必须在setAdapter前
		lvTeams.setAdapter(lvTeamAdapter);

		lvTeams.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 加载动态数据，从第一页重新加载
				begin = 1; end = pageSize;
				loadlvPointRankData(curCatalog, begin, end, personHandler,
						2);
			}
		});
		lvTeams.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvTeams.onScrollStateChanged(view, scrollState);

				// With no rows there is nothing to extend, so scrolling never triggers load-more
				// on an empty list.
				if (lvTeamData.isEmpty())
					return;

				// 是否滚动到底部
				boolean scrollEnd = false;
				try {
					// scrollEnd is true when the footer is the last visible row. If
					// getPositionForView throws, it counts as not at the bottom.
					scrollEnd = view.getPositionForView(lvTeam_footer) == view
							.getLastVisiblePosition();
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag is read as an int status. Setting it to 2 before starting the load stops
				// further scroll events from starting a second load until the handler sets the tag
				// again.
				int lvDataState = StringUtils.toInt(lvTeams.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvTeams.setTag(2);
					lvTeam_foot_more.setText(R.string.load_ing);
					// 加载更多
					begin = begin + pageSize;
					end = end + pageSize;

					loadlvPointRankData(curCatalog, begin, end, personHandler,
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

		lvTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 and the footer are not data rows, so the team is read at position - 1.
				if (position == 0 || view == lvTeam_footer)
					return;

				// 跳转至团队积分详情界面
				Team user = lvTeamData.get(position - 1);
				String teamId = user.getId();
				Intent intent = new Intent(getActivity(), PointTeamDetail.class);
				intent.putExtra("id", teamId);
				startActivity(intent);
			}
		});
	}

	private void initFrameListViewData() {

		// 初始化团队listview数据
		personHandler = this.getLvHandler(lvTeams, lvTeamAdapter,
				lvTeam_foot_more, lvAction_foot_progress, pageSize);

		// Listview数据初始化
		// 避免滑动时候pulltoRefreshListview自动刷新

		lvTeamData.clear();
		begin = 1; end = pageSize; // 重新进入时从第一页开始
		if (lvTeamData.isEmpty()) {
			loadlvPointRankData(curCatalog, begin, end, personHandler,
					1);
		}

	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView moreView,
			final ProgressBar footBar, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is the number of rows returned, and -1 carries an
				// AppException in obj.
				if (msg.what >= 0) {
					Notice notice = handleLvData(msg.what, msg.obj, msg.arg2,
							msg.arg1);
					listviewStatusCode++;
					// 1.初始化第一页的时候，判定数据是否已经读取完毕了。 数据读取≤pageSize
					// 2.下拉刷新的时候，判定数据是否已经读取完毕了。 数据读取≤pageSize
					// 3.加载更多数据过程中，判定数据是否已经读取完毕了。 数据读取<pageSize
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						moreView.setText("");
						moreView.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						moreView.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					moreView.setText("");
					moreView.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(getActivity());
				}
				// An empty adapter takes priority over the earlier status, setting tag 4 and the
				// empty text even after an error.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					moreView.setText("");
					moreView.setText(R.string.load_empty);
				}
				// listviewStatus listviewData初始化时，控制ProcessBar的显示
				footBar.setVisibility(View.GONE);

				// A pull-to-refresh (action 2) ends with a label that carries the update time.
				// Action 4 ends without a label. Both jump back to the top, while actions 1 and 3
				// leave the position unchanged.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(
							R.string.pull_to_refresh_update)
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
	 * Only objtype 1 is handled; any other type leaves the data unchanged and returns null.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0; // 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvSumData = what;
				if (actiontype == 2) {
					// During a refresh, new rows are counted by comparing ids against the current
					// rows before they are replaced. For example, if the old rows have ids A and B
					// and the fetch returns B and C, the count is 1.
					if (lvTeamData.size() > 0) {
						for (Team news1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team news2 : lvTeamData) {
								// TextUtils.equals also matches two null ids.
								if (TextUtils.equals(news1.getId(), news2.getId())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// When nothing was shown before, every fetched row counts as new.
						newdata = what;
					}
				}
				lvTeamData.clear();// 先清除原有数据
				lvTeamData.addAll(nlist.getTeamlist());
				break;
			}
			// The new-data toast plays sound according to the app setting, while the no-new-data
			// toast is always silent.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(getActivity(),
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast
							.makeText(getActivity(),
									getString(R.string.new_data_toast_none),
									false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				lvSumData += what;
				// Load-more adds only teams whose id is not already listed, so overlapping pages
				// do not create duplicates.
				if (lvTeamData.size() > 0) {
					for (Team news1 : list.getTeamlist()) {
						boolean b = false;
						for (Team news2 : lvTeamData) {
							if (TextUtils.equals(news1.getId(), news2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvTeamData.add(news1);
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
	 * 获取团队积分排行列表
	 * 
	 * @param catalog
	 * @param begin
	 * @param end
	 * @param handler
	 * @param action
	 */
	private void loadlvPointRankData(final int catalog, final int begin,
			final int end, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and load-more pass isRefresh true to getTeamPointRankList, while the
				// initial load and action 4 pass false.
				if (action == 2
						|| action == 3)
					isRefresh = true;
				TeamList list = appContext.getTeamPointRankList(begin, end,
						isRefresh);
				// The row count is read straight from the returned list, so getTeamPointRankList
				// must return a TeamList whose team list is not null.
				msg.what = list.getTeamlist().size();
				msg.obj = list;
				msg.arg1 = action;// 通知handler当前动作
				msg.arg2 = 1;// 告知handler当前数据类型
				if (curCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}
}
