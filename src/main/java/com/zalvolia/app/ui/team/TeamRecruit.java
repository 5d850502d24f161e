/*
 * Shows a paged, pull-to-refresh list of teams: either teams matched to one user's request (status
 * 0) or open recruitment posts (status 1), chosen from the intent extras. Every load runs on a
 * worker thread that calls AppContext and posts a Message to a Handler built by getLvHandler. In
 * that message, what is the item count or -1 on error, arg1 is the action (1 first load, 2 pull
 * refresh, 3 scroll load) and arg2 is the object type. The Handler merges the result into
 * lvteamData through handleLvData. It then stores a load state in the list's tag (1 more, 2
 * loading, 3 full, 4 empty), and the scroll listener reads that tag before it asks for the next
 * 20-item page.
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

import com.zalvolia.app.adapter.ListViewTeamRecruitAdapter;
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

public class TeamRecruit extends BaseActivity {

	private ImageView imBack;
	private ImageView imgNext;
	private TextView txtTeamTitle;
	private TextView txtMatchTeamTitle;

	private ListViewTeamRecruitAdapter lvteamAdapter;
	/**
	 * Backing list shared with the adapter; handleLvData changes it in place and the handler then
	 * calls notifyDataSetChanged, so it must only be touched on the main thread.
	 */
	private List<Team> lvteamData = new ArrayList<Team>();
	private PullToRefreshListView lvTeam;
	private View lvUser_footer;
	private TextView lvUser_foot_more;
	private ProgressBar lvAction_foot_progress;
	/**
	 * Total items received so far: reset to the page count on actions 1, 2 and 4, increased on
	 * action 3, and divided by 20 to get the next page number.
	 */
	private int lvTeamSumData;
	private Handler lvTeamHandler;

	private AppContext appContext;

	/**
	 * Only ever set here; each load remembers the catalog it started with and posts its result
	 * only if it still equals this value.
	 */
	private int curTeamCatalog = 1;
	private int userId; // 是否匹配用户提出的申请
	private String strService;
	private String isMatchTeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team);
		appContext = (AppContext) getApplication();
		// Defaults to 0 when the extra is absent, which selects recruitment mode below.
		userId = getIntent().getIntExtra("userId", 0);
		strService = getIntent().getStringExtra("strService");
		isMatchTeam = getIntent().getStringExtra("isMatchTeam");
		// initHeadView calls equals on this value, so a missing extra is turned into "true" first.
		if (isMatchTeam == null) {
			isMatchTeam = "true";
		}

		initHeadView();

		// Matched mode (status 0) needs a nonzero userId and a strService that is not the empty
		// string; a null strService also passes this test.
		if (userId != 0 && !"".equals(strService)) {
			imgNext.setVisibility(View.VISIBLE);
			initFrameListView(0);
		} else {
			initFrameListView(1);
		}

	}

	// 初始化页头
	private void initHeadView() {
		imBack = (ImageView) findViewById(R.id.ic_team_center_back);
		imgNext = (ImageView) findViewById(R.id.ic_team_center_next);
		txtTeamTitle = (TextView) findViewById(R.id.main_head_title);
		txtMatchTeamTitle = (TextView) findViewById(R.id.main_head_team_title_match);

		imBack.setOnClickListener(UIHelper.finish(this));
		// Only the value "false" keeps the title text from the layout; any other value sets the
		// recruitment title.
		if (!isMatchTeam.equals("false")) {
			txtTeamTitle.setText("团队招募");
		}
		// Opens MainActivity as a logged-in session, passing the role type and name taken from the
		// current login info.
		imgNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(TeamRecruit.this, MainActivity.class);
				intent.putExtra("LOGIN", true);
				intent.putExtra("roleType", appContext.getLoginInfo().getType());
				intent.putExtra("userName", appContext.getLoginInfo().getName());
				startActivity(intent);
			}
		});
	}

	// 初始化页框列表操作
	private void initFrameListView(int status) {
		// 初始化列表
		initUserListView(status);
		initFrameListViewData(status);
	}

	// 初始化用户框列表
	private void initUserListView(final int status) {
		// 为列表绑定数据
		lvteamAdapter = new ListViewTeamRecruitAdapter(this, lvteamData,
				R.layout.team_listitem);

		lvUser_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvUser_foot_more = (TextView) lvUser_footer
				.findViewById(R.id.listview_foot_more);
		lvAction_foot_progress = (ProgressBar) lvUser_footer
				.findViewById(R.id.listview_foot_progress);

		lvTeam = (PullToRefreshListView) findViewById(R.id.frame_listview_team);
		lvTeam.addFooterView(lvUser_footer);// 添加底部视图 必须在setAdapter前
		lvTeam.setAdapter(lvteamAdapter);
		lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvUser_footer)
					return;
				Team User;
				// The Team is kept in the tag of the row's title TextView, or in the row's own tag
				// when the row is itself a TextView; a row with no Team is ignored.
				if (view instanceof TextView) {
					User = (Team) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.news_listitem_title);
					User = (Team) tv.getTag();
				}
				if (User == null)
					return;
				// 匹配的团队（status 0）跳转到团队详情，招募跳转到团队招募发布详情
				if (status == 0)
					UIHelper.showTeamDetail(view.getContext(), User.getId(), "", "");
				else
					UIHelper.showTeamRecruitDetail(view.getContext(), User.getId(),
							User.getTeamid());
			}
		});
		lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so PullToRefreshListView can still track its own header state.
				lvTeam.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvteamData.isEmpty())
					return;

				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; if the position
					// lookup throws, the list is treated as not at the end.
					if (view.getPositionForView(lvUser_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load, and the tag is set to 2 before the thread starts, so
				// repeated scroll events cannot fire a second load for the same page.
				int lvDataState = StringUtils.toInt(lvTeam.getTag());
				// 1: 可加载更多, 2: 加载中
				if (scrollEnd && lvDataState == 1) {
					lvTeam.setTag(2);
					lvUser_foot_more.setText(R.string.load_ing);
					// 当前pageIndex
					int pageIndex = lvTeamSumData / 20 + 1;
					loadlvUserData(curTeamCatalog, pageIndex, lvTeamHandler,
							3, status);
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvTeam.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvTeam.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Action 2 marks a pull refresh of the first page (pages count from 1). The
				// handler then replaces the list and reports how many ids are new.
				loadlvUserData(curTeamCatalog, 1, lvTeamHandler,
						2, status);
			}
		});
	}

	// 获取用户列表的方法
	private void loadlvUserData(final int catalog, final int pageIndex,
			final Handler handler, final int action, final int serStatus) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				// Actions 2 and 3 pass true to the fetch and the first load (action 1) passes
				// false.
				boolean isRefresh = false;
				// 2: 下拉刷新, 3: 滚动加载
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					TeamList list;
					// Status 1 fetches recruitment posts with 0 and null; any other status fetches
					// teams matched to userId and strService.
					if (serStatus == 1) {
						list = appContext.getTeamRecruitList(catalog, pageIndex,
								isRefresh, 0, null);
					} else {
						list = appContext.getTeamListForUserMatch(catalog, pageIndex,
								isRefresh, userId, strService);
					}
					// The page size doubles as the success code, so an empty page (0) is still
					// told apart from an error (-1).
					msg.what = list.getTeamlist().size();
					msg.obj = list;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Object type 1 is the only case handleLvData's inner switch handles; any other
				// value leaves the list as it is.
				msg.arg2 = 1;

				if (curTeamCatalog == catalog) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created from onCreate, so the Handler is bound to the main thread's looper and handleMessage
	 * may touch views. A page with fewer than pageSize items marks the list full (3); exactly
	 * pageSize items marks it as able to load more (1); a larger page changes neither the tag nor
	 * the footer text.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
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
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(TeamRecruit.this);
				}
				// An empty adapter overrides the states above with 4, which also stops scroll
				// loading.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Only a pull refresh (action 2) stamps the header with the refresh time; action 4
				// closes the header without one.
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

	// 数据处理
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		int newdata = 0;// 新加载数据--只有刷新动作才会使用到
		// Actions 1, 2 and 4 replace the whole list with the new page; action 3 appends to it.
		switch (actiontype) {
			case 1:
			case 2:
			case 4:
				switch (objtype) {
					case 1:
						TeamList nlist = (TeamList) obj;
						notice = nlist.getNotice();
						lvTeamSumData = what;
						// On a pull refresh, new items are counted by id against the old list. For
						// example, old ids {a, b} and new ids {b, c, d} give 2; an empty old list
						// counts the whole page.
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
						// Cleared only after counting, because the count needs the old contents.
						lvteamData.clear();// 先清除原有数据
						lvteamData.addAll(nlist.getTeamlist());
						break;
				}
				// The new-data toast may play a sound depending on isAppSound; the nothing-new
				// toast never does.
				if (actiontype == 2) {
					if (newdata > 0) {
						NewDataToast.makeText(
								this,
								getString(R.string.new_data_toast_message,
										newdata), appContext.isAppSound()).show();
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
						TeamList list = (TeamList) obj;
						notice = list.getNotice();
						// Adds the full page size, including items skipped below as duplicates, so
						// the page index keeps advancing.
						lvTeamSumData += what;
						// Appends only teams whose id is not already listed, which guards against
						// overlap between pages.
						if (lvteamData.size() > 0) {
							for (Team team1 : list.getTeamlist()) {
								boolean b = false;
								for (Team team2 : lvteamData) {
									if (team1.getId().equals(team2.getId())) {
										b = true;
										break;
									}
								}
								if (!b)
									lvteamData.add(team1);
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
		// 初始化handler
		lvTeamHandler = this.getLvHandler(lvTeam, lvteamAdapter, lvUser_foot_more,
				lvAction_foot_progress, 20);
		// Clearing here means the first load (action 1) always runs.
		lvteamData.clear();

		if (lvteamData.isEmpty()) {
			loadlvUserData(curTeamCatalog, 1, lvTeamHandler,
					1, status);
		}
	}
}
