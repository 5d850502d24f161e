/*
 * Shows one recruitment post and lets a logged-in user ask to join its team. The post is loaded by
 * id on the calling thread during onCreate, and its fields are copied into text views with "</br>"
 * markers removed. The join button opens a login dialog when no user is logged in. Otherwise it
 * calls ApiClient.JoinTeam on a worker thread, and a main-thread Handler toasts either the server
 * message or the exception.
 */
package com.zalvolia.app.ui.team;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class TeamRecruitDetail extends BaseActivity {

	private ImageView imBack;
	private TextView txtTeamTitle;
	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtRecruitCount;
	private TextView txtRecruitDes;
	private TextView txtRecruitIf;
	private ImageView imgVisit;
	private Team team;
	private AppContext appContext;

	private String recruitId;
	private String teamId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teamrecruit_detail_main);

		// "id" selects the post whose details are loaded, while "teamId" is the team that the join
		// request names.
		recruitId = getIntent().getStringExtra("id");
		teamId = getIntent().getStringExtra("teamId");
		initView();
		// A failed load is only printed, leaving the views with their layout defaults.
		try {
			initData();
		} catch (AppException e) {
			e.printStackTrace();
		}

		// Registered after initView, which assigns imgVisit and appContext.
		imgVisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				try {
					appContext.getLoginUid();
					// A uid of 0 means no user is logged in, so the login dialog is shown instead
					// of sending a request.
					if (appContext.getLoginUid() == 0) {
						UIHelper.showLoginDialog(arg0.getContext());
					} else {
						// The request runs on a worker thread; the handler shows its outcome on
						// the main thread.
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								// -1 marks an AppException passed back from the worker thread.
								if (msg.what == -1) {
									((AppException) msg.obj).makeToast(arg0.getContext());
									return;
								}
								Entity result = (Entity) msg.obj;
								// The server message is shown whether or not the result is an
								// error. A null result shows nothing.
								if (result != null) {
									if (result.getIsError().equals("false")) {
										UIHelper.ToastMessage(arg0.getContext(), result
												.getMessage().toString());
									} else {
										UIHelper.ToastMessage(arg0.getContext(), result
												.getMessage().toString());
									}
								}
							}
						};
						new Thread() {
							public void run() {
								// what stays at its default 0 on success, so the handler treats
								// the message as an Entity result.
								Message msg = new Message();
								try {
									msg.obj = ApiClient.JoinTeam(String.valueOf(teamId),
											String.valueOf(appContext.getLoginUid()));
								} catch (AppException e) {
									msg.what = -1;
									msg.obj = e;
								}
								handler.sendMessage(msg);
							}
						}.start();
					}
				} catch (Exception e) {
				}

			}

		});

	}

	/**
	 * Also fetches appContext, so it must run before initData and before the click listener uses
	 * it.
	 */
	private void initView() {
		imgVisit = (ImageView) findViewById(R.id.btn_user_join);
		imBack = (ImageView) findViewById(R.id.mine_back);
		txtTeamTitle = (TextView) findViewById(R.id.txt_teamrecruit_title);
		txtStartTime = (TextView) findViewById(R.id.txt_teamrecruit_start_time);
		txtEndTime = (TextView) findViewById(R.id.txt_teamrecruit_endtime);
		txtRecruitCount = (TextView) findViewById(R.id.txt_teamrecruit_count);
		txtRecruitDes = (TextView) findViewById(R.id.txt_teamrecruit_descrption);
		txtRecruitIf = (TextView) findViewById(R.id.txt_teamrecruit_if);

		appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));
	}

	private void initData() throws AppException {
		team = appContext.getTeamRecruitDetail(recruitId, false);
		// A null result leaves every field as the layout defines it.
		if (team != null) {
			txtTeamTitle
					.setText(team.getTeamtitle() != null ? team.getTeamtitle() : "");
			txtStartTime
					.setText(team.getStarttime() != null ? team.getStarttime() : "");
			txtEndTime.setText(team.getEndtime() != null ? team.getEndtime() : "");
			// Converted to a String because TextView.setText with an int treats it as a resource
			// id.
			txtRecruitCount.setText(String.valueOf(team.getRecruitnum()));
			// Literal "</br>" markers are removed rather than turned into line breaks, and a null
			// field shows as empty text.
			txtRecruitDes
					.setText(team.getInfo() != null ? team.getInfo()
									.replace("</br>", "") : "");
			txtRecruitIf.setText(team.getCondition() != null ? team.getCondition().replace(
					"</br>", "") : "");

		}
	}

}
