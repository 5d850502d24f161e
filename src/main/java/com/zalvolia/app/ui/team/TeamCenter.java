/*
 * Shows a paged, pull-to-refresh list of teams and opens a team's detail on tap. onCreate picks a
 * load mode: 1 for the general team list, 0 for a list matched to userId and strService.
 * initFrameListView first wires the list view, then builds its handler and starts the first load.
 * loadlvUserData fetches a page on a worker thread and posts it to the handler from getLvHandler,
 * which merges it into lvteamData through handleLvData and sets the list's tag state. That tag and
 * lvTeamSumData decide when scrolling to the footer fetches the next page.
 */
package com.zalvolia.app.ui.team;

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

import com.zalvolia.app.adapter.ListViewTeamAdapter;
import com.zalvolia.app.bean.Notice;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.bean.TeamList;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.app.widget.NewDataToast;
import com.zalvolia.app.widget.PullToRefreshListView;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamCenter extends BaseActivity {
	private ImageView imBack;
	private ImageView imgNext;
	private TextView txtTeamTitle;
	private TextView txtMatchTeamTitle;
	private TextView lvUser_foot_more;
	private ProgressBar lvAction_foot_progress;
	private PullToRefreshListView lvTeam;
	private ListViewTeamAdapter lvteamAdapter;
	private List<Team> lvteamData = new ArrayList<Team>();
	private Handler lvTeamHandler;
	/**
	 * Count of teams received so far; the next page is lvTeamSumData / 20 + 1. It is reset on a
	 * full reload and increased on each appended page.
	 */
	private int lvTeamSumData;
	private View lvUser_footer;
	private AppContext appContext;
	private String isMatchTeam;
	private String strService;
	private int userId;
	/**
	 * Catalog of the current load; a worker thread posts its result only if this still equals the
	 * catalog it was started with.
	 */
	private int curTeamCatalog = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team);
		appContext = (AppContext) getApplication();
		// isMatchTeam is a string flag; any value other than "false" shows the next button and the
		// match title and is passed on to the detail screen.
		if (isMatchTeam == null) {
			isMatchTeam = "false";
		}
		initHeadView();
		// status 1 loads the general team list, status 0 the list matched to userId and
		// strService.
		if (userId == 0 || strService == "") {
			initFrameListView(1);
		} else {
			initFrameListView(0);
		}
	}

	private void initHeadView() {
		imBack = (ImageView) findViewById(R.id.ic_team_center_back);
		imgNext = (ImageView) findViewById(R.id.ic_team_center_next);
		txtTeamTitle = (TextView) findViewById(R.id.main_head_title);
		txtMatchTeamTitle = (TextView) findViewById(R.id.main_head_team_title_match);
		imBack.setOnClickListener(UIHelper.finish(this));
		if (!isMatchTeam.equals("false")) {
			imgNext.setVisibility(View.VISIBLE);
			txtMatchTeamTitle.setVisibility(View.VISIBLE);
			txtTeamTitle.setVisibility(View.GONE);

		}
		imgNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamCenter.this, MainActivity.class);
				// The next button reopens MainActivity as logged in, passing the role type and
				// name from the login info.
				intent.putExtra("LOGIN", true);
				intent.putExtra("roleType", appContext.getLoginInfo().getType());
				intent.putExtra("userName", appContext.getLoginInfo().getName());
				startActivity(intent);
			}
		});
	}

	private void initFrameListView(final int status) {
		// 初始化listview
		initUserListView(status);
		// 加载frame listview数据
		initFrameListViewData(status);
	}

	private void initUserListView(final int status) {
		// 团队列表
		lvteamAdapter = new ListViewTeamAdapter(this, lvteamData,
				R.layout.team_listitem);
		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more);
		lvAction_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);
		lvTeam = (PullToRefreshListView) findViewById(R.id.frame_listview_team);
		// The footer shows the load state text and a progress bar, and the scroll listener checks
		// its position to find the end of the list.
		lvTeam.addFooterView(lvUser_footer);// 添加底部视图
		lvTeam.setAdapter(lvteamAdapter);
		lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the pull-to-refresh header and the footer holds no team, so both
				// are ignored.
				if (position == 0 || view == lvUser_footer) {
					return;
				}

				Team User = null;
				// The Team is read from the view's own tag if it is a TextView, otherwise from the
				// tag of its title TextView; a missing tag ignores the click.
				if (view instanceof TextView) {
					User = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					User = (Team) tv.getTag();
				}
				if (User == null) {
					return;
				}
				if (!isMatchTeam.equals("false")) {

					UIHelper.showTeamDetail(view.getContext(), User.getId(),
							"", isMatchTeam);
				} else {

					UIHelper.showTeamDetail(view.getContext(), User.getId(),
							"", "");
				}

			}
		});
		lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are passed to the pull-to-refresh view first, before the paging
				// check below.
				lvTeam.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvteamData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; any exception
					// from the lookup counts as not at the end.
					if (view.getPositionForView(lvUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// list state tag: 1 more, 2 loading, 3 full, 4 empty
				int lvDataState = StringUtils.toInt(lvTeam.getTag());
				// Only state 1 starts a load, and setting 2 at once stops later scroll events from
				// starting duplicate requests until the handler sets a new state. Example: with 20
				// teams loaded the page is 20 / 20 + 1 = 2.
				if (scrollEnd && lvDataState == 1) {
					lvTeam.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvTeamSumData / 20 + 1;
					loadlvUserData(curTeamCatalog, pageIndex, lvTeamHandler,
							3, status);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvTeam.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh reloads with page index 0 and action 2, which replaces the list
				// and reports how many teams are new.
				loadlvUserData(curTeamCatalog, 0, lvTeamHandler,
						2, status);
			}
		});
	}

	private void loadlvUserData(final int catalog, final int pageIndex,
			final Handler handler, final int action, final int serStatus) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Refresh and scroll loads pass isRefresh true to the AppContext fetch; the
				// initial load passes false.
				boolean isRefresh = false;
				// action: 1 init, 2 refresh, 3 scroll, 4 change catalog
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					TeamList list = null;
					if (serStatus == 1) {
						list = appContext.getTeamList(catalog, pageIndex,
								isRefresh, 0, null);
					} else {
						list = appContext.getTeamListForUserMatch(catalog,
								pageIndex, isRefresh, userId, strService);
					}

					// what carries the number of teams in the page, which the handler compares
					// with the page size; a failure sends -1 with the AppException instead.
					msg.what = list.getTeamlist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前请求的哪种数据
				// arg2 1 marks the object as a TeamList for handleLvData.
				msg.arg2 = 1;
				// A result whose catalog no longer matches curTeamCatalog is dropped without
				// reaching the handler.
				if (curTeamCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A full page (what equal to pageSize) leaves more to load and sets state 1; a
				// shorter page ends paging with state 3. For pageSize 20, a page of 7 teams sets
				// state 3 and the full text.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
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
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// Returning to state 1 just above lets the next scroll to the footer retry the
					// failed load.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TeamCenter.this);
				}
				// Checked after every result, so an empty adapter ends in state 4 with the empty
				// text and overrides the states set above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A refresh (action 2) closes the pull header with an update time and scrolls to
				// the top; action 4 closes it without a time.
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
	 * Merges a loaded page into lvteamData according to the action and returns the page's Notice,
	 * or null when the action or object type is not handled.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				TeamList nlist = (TeamList) obj;
				notice = nlist.getNotice();
				lvTeamSumData = what;
				// On refresh, counts fetched teams whose id is not already listed, for the
				// new-data toast; with an empty list every fetched team counts. Example: current
				// ids 1,2,3 and fetched 2,3,4,5 give 2 new.
				if (actiontype == 2) {
					if (lvteamData.size() > 0) {
						for (Team t1 : nlist.getTeamlist()) {
							boolean b = false;
							for (Team t2 : lvteamData) {
								if (t1.getId().equals(t2.getId())) {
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
				// Actions 1, 2 and 4 replace the whole list with the fetched page, matching
				// lvTeamSumData reset to the page size above.
				lvteamData.clear();// 先清除原有数据
				lvteamData.addAll(nlist.getTeamlist());
				break;
			}
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none),
							false).show();// 没有新数据
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				TeamList list = (TeamList) obj;
				notice = list.getNotice();
				// Scroll loads append teams and skip any whose id is already listed; lvTeamSumData
				// still grows by the full page size, so the next page number moves on.
				lvTeamSumData += what;
				if (lvteamData.size() > 0) {
					for (Team user1 : list.getTeamlist()) {
						boolean b = false;
						for (Team user2 : lvteamData) {
							if (user1.getId().equals(user2.getId())) {
								b = true;
								break;
							}
						}
						if (!b)
							lvteamData.add(user1);
					}
				} else {
					lvteamData.addAll(list.getTeamlist());
				}
				break;
			}
			break;
		}
		return notice;
	}

	private void initFrameListViewData(final int status) {
		// 初始化团队列表
		lvTeamHandler = this.getLvHandler(lvTeam, lvteamAdapter,
				lvUser_foot_more, lvAction_foot_progress, 20);
		lvteamData.clear();
		if (lvteamData.isEmpty()) {
			loadlvUserData(curTeamCatalog, 1, lvTeamHandler,
					1, status);
		}
	}

}
