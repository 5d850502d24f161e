/*
 * Shows one team's details and lets a logged-in user join it. onCreate reads the team id and a
 * type code from the intent and hides the join button when the type code is "myTeam". It then
 * starts getTeamDetailById, which fetches the team on a worker thread and fills the text fields
 * from its handler. The join button shows a login dialog when the login uid is 0. Otherwise
 * joinTeam sends the join request on a worker thread, and its handler toasts the result and goes
 * home on success.
 */
package com.zalvolia.app.ui.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class TeamDetail extends BaseActivity {

	private ImageView imgDetailOrReview_title, imgTeamHeadPic;
	private ImageView imBack;
	private TextView txtTeamName, txtUserName, txtLocation, txtCreateTime,
			txtPhone, txtRank, txtTeamCreatePenson;
	private String teamId, typeCode = null;
	private Team team;
	private Entity joinResult;
	private Handler mHandler;
	private ImageView imgVisit;
	private AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail);
		teamId = getIntent().getStringExtra("id");
		typeCode = getIntent().getStringExtra("typeCode");
		// Without a type code the value "test" is used, which leaves the join button visible.
		if (typeCode == null) {
			typeCode = "test";
		}
		imgVisit = (ImageView) findViewById(R.id.btn_user_join);
		imBack = (ImageView) findViewById(R.id.mine_back);
		imgDetailOrReview_title = (ImageView) findViewById(R.id.team_detailorreview_title_info);

		txtTeamName = (TextView) findViewById(R.id.txt_teamdetail_name);
		txtUserName = (TextView) findViewById(R.id.txt_teamdetail_username);
		txtLocation = (TextView) findViewById(R.id.txt_team_location);
		txtCreateTime = (TextView) findViewById(R.id.txt_team_detail_createtime);
		txtPhone = (TextView) findViewById(R.id.txt_team_detail_phone);
		txtRank = (TextView) findViewById(R.id.txt_team_detail_rank);
		txtTeamCreatePenson = (TextView) findViewById(R.id.txt_teamdetail_createperson);
		imgTeamHeadPic = (ImageView) findViewById(R.id.team_detail_head_pic);

		if (typeCode.equals("myTeam".trim())) {
			imgVisit.setVisibility(View.GONE);
		} else {
			imgVisit.setVisibility(View.VISIBLE);
		}
		appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));

		try {
			initView();
		} catch (AppException e) {

			e.printStackTrace();
		}
		imgVisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					appContext.getLoginUid();
					// A login uid of 0 means no one is logged in; any exception thrown here is
					// swallowed and the click does nothing.
					if (appContext.getLoginUid() == 0) {
						UIHelper.showLoginDialog(arg0.getContext());
					} else {
						joinTeam();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void initView() throws AppException {
		getTeamDetailById();
	}

	private void getTeamDetailById() {

		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					team = (Team) msg.obj;
					// The picture is loaded only when the team has a picture path. Null name and
					// phone fields are shown as empty text, and a null or blank rank shows a fixed
					// no-rank message.
					String teamPic = team.getTeampic();
					if (teamPic != null) {
						UIHelper.showLoadImage(imgTeamHeadPic, teamPic, null);
					}

					txtTeamName.setText(team.getName());
					txtUserName.setText((team.getAdminname() != null ? team
							.getAdminname() : ""));
					txtLocation.setText(team.getAreaname());
					txtCreateTime.setText(team.getCreatetime());
					txtTeamCreatePenson
							.setText((team.getUsername() != null ? team
									.getUsername() : ""));
					txtPhone.setText((team.getPhone() != null ? team.getPhone()
							: ""));
					if (team.getRk() == null || team.getRk().trim().equals("")) {
						txtRank.setText("暂无排名信息");
					} else {
						txtRank.setText(team.getRk());
					}
				} else if (msg.what == 0) {
					// what 0 means no team could be loaded, so only a short toast is shown and the
					// fields stay unchanged.
					Toast.makeText(getApplicationContext(),
							"该团队暂无信息。。。", Toast.LENGTH_SHORT).show();
				}

				super.handleMessage(msg);
			}
		};

		new Thread() {

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				// A failed fetch leaves team at its earlier value, null on the first load, which
				// is then sent as what 0.
				try {
					team = appContext.getTeamById(teamId, false);

				} catch (AppException e) {
					e.printStackTrace();
				}
				if (team != null) {
					if (!team.equals("")) {
						msg.what = 1;
						msg.obj = team;

					} else {
						msg.what = 0;
					}
				} else {
					msg.what = 0;
				}

				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void joinTeam() {

		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 toasts the server message and goes to the home screen. For what 0, an
				// AppException in obj is toasted, otherwise the response message if there is a
				// response.
				if (msg.what == 1) {
					UIHelper.ToastMessage(TeamDetail.this,
							joinResult.getMessage().toString());
					UIHelper.showHome(TeamDetail.this);

				} else if (msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(TeamDetail.this);
				} else if (joinResult != null) {
					UIHelper.ToastMessage(TeamDetail.this,
							joinResult.getMessage().toString());
				}

				super.handleMessage(msg);
			}
		};

		new Thread() {

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					joinResult = ApiClient.JoinTeam(String.valueOf(teamId),
							String.valueOf(appContext.getLoginUid()));
				} catch (AppException e) {
					e.printStackTrace();
					// The handler shows this failure, not an earlier attempt's result.
					joinResult = null;
					msg.obj = e;
				}
				if (joinResult != null) {
					// The join counts as successful only when the response's error flag is the
					// string "false"; any other value sends what 0, and the handler shows the
					// response's message.
					if (joinResult.getIsError().equals("false")) {
						msg.what = 1;
						msg.obj = joinResult;

					} else {
						msg.what = 0;
					}
				} else {
					msg.what = 0;
				}

				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
