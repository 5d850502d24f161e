/*
 * Shows one member's profile and, depending on the launch type, lets the viewer call the join-team
 * API for that member or approve or reject the member's team or activity application. onCreate
 * reads the intent extras, shows or hides controls by type, and then calls initView, which picks
 * one of three loaders. Each loader fetches a UserInfo on a worker thread and posts it to a
 * Handler that fills the text views on the UI thread. The agree and reject radio buttons keep
 * reviewStatus and reviewJoinTeamStatus in step, and the two submit buttons send those codes
 * together with the typed suggestion. Every network call follows the same pattern: a fresh
 * Handler, a thread that stores its result in a field, and a Message whose what code picks the
 * outcome shown.
 */
package com.zalvolia.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.review.Review;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 用户详细信息
 */
public class UserInfoDetail extends BaseActivity {
	/**
	 * Assigned in onCreate before any listener is set; it supplies the login uid, the user's team
	 * id and all user lookups.
	 */
	private AppContext appContext;
	/**
	 * A3/A3audit:活动审核 T3:团队审核 search:搜索结果 test:其他入口
	 */
	private String type = "";
	/**
	 * 是活动审核还是团队审核
	 */
	private int auditCode;
	/**
	 * 用户ID，审核时为记录ID
	 */
	private int userId;
	private String reviewStatus = "2";// 1:同意，2：拒绝
	/**
	 * Only ever written together with reviewStatus, so agree gives "1" with "2" and reject gives
	 * "2" with "3". Only reviewTeamAction sends this one, while reviewActionAction sends
	 * reviewStatus.
	 */
	private String reviewJoinTeamStatus;// 1:提交的正在审核的状态，2：通过，3：拒绝
	/**
	 * Raw reply string from reviewJoinTeam, cut apart by fixed splits in the handler rather than
	 * parsed as an object.
	 */
	private String reviewTeamResult;// 团队审核的返回结果
	private Handler mHandler;
	private InputMethodManager imm;
	private ActionTest action;
	/**
	 * Written on a worker thread and read afterwards in the matching handler once the message
	 * arrives.
	 */
	private Entity visitResult;
	private Entity reviewActionResult;
	private ImageView imReviewAction, imReviewUser;
	private ImageView imBack;
	/**
	 * Null until a loader succeeds, which is why the head picture click checks it before opening
	 * the image dialog.
	 */
	private com.zalvolia.app.bean.UserInfo user;

	// 审核参团
	private LinearLayout reviewTeamAndActionLayout;
	private RadioButton rdoAgreeYes, rdoUnAgreeNo;
	private EditText aSuggest;
	// 会员详细信息
	private TextView txtName, txtSex, txtLocation, txtAddress, txtPhone,
			txtEmail, txtCreateTime, txtServerTime, txtProfessionTech,txtServiceRank ;
	private TextView txtApplyActivity, txtApplyTeam, txtReviewedApplyIdea,
			txtReviewedStatus;
	private LinearLayout applyActivityLinearLayout, applyTeamLinearLayout,
			review_layout, reviewed_applyidea_Layout,
			reviewed_status_result_Layout, usersex_layout;
	private LinearLayout user_location_layout;// 定位信息是不是显示
	private ImageView imgUserHeadPic, imgUserGenderPic, imgVisit;
	/**
	 * Stays "false" unless the intent supplies a value. When it is not "false", a successful
	 * review does not set a result for the caller.
	 */
	private String isPushMsg;// 是不是从消息过来查看的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_detail);
		userId = getIntent().getIntExtra("id", 361);
		type = getIntent().getStringExtra("type");
		auditCode = getIntent().getIntExtra("auditCode", 0);
		isPushMsg = getIntent().getStringExtra("isPushMsg");
		if (isPushMsg == null)
			isPushMsg = "false";// 不是
		// An absent or empty type becomes "test", so initView loads by user ID through
		// getUseerInfo and the visit button is shown.
		if (type == null || type.equals(""))
			type = "test";
		// 申请加入团队
		imgVisit = (ImageView) findViewById(R.id.action_detail_visit);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imReviewUser = (ImageView) findViewById(R.id.team_join_review_submit);
		imReviewAction = (ImageView) findViewById(R.id.action_join_review_submit);
		aSuggest = (EditText) findViewById(R.id.review_actionandteam_applyidea);

		imgUserHeadPic = (ImageView) findViewById(R.id.user_detail_head_pic);
		imgUserGenderPic = (ImageView) findViewById(R.id.user_detail_gender_pic);
		// 审核
		rdoAgreeYes = (RadioButton) findViewById(R.id.review_rdoprojecttype_yes);
		rdoUnAgreeNo = (RadioButton) findViewById(R.id.review_rdoprojecttype_no);
		reviewTeamAndActionLayout = (LinearLayout) findViewById(R.id.team_and_action_review_layout);
		txtProfessionTech = (TextView) findViewById(R.id.txt_user_profession_tech);
		txtApplyActivity = (TextView) findViewById(R.id.txt_user_apply_activity);
		txtApplyTeam = (TextView) findViewById(R.id.txt_user_apply_team);
		usersex_layout = (LinearLayout) findViewById(R.id.usersex_layout);

		applyActivityLinearLayout = (LinearLayout) findViewById(R.id.user_apply_activity_layout);
		applyTeamLinearLayout = (LinearLayout) findViewById(R.id.user_apply_team_layout);
		review_layout = (LinearLayout) findViewById(R.id.reviewing_layout);
		reviewed_applyidea_Layout = (LinearLayout) findViewById(R.id.reviewed_applyidea_layout);
		reviewed_status_result_Layout = (LinearLayout) findViewById(R.id.reviewed_reslut_layout);
		txtReviewedApplyIdea = (TextView) findViewById(R.id.reviewed_applyidea);
		txtReviewedStatus = (TextView) findViewById(R.id.txt_reviewed_status_result);

		// 是否有定位信息
		user_location_layout = (LinearLayout) findViewById(R.id.user_location_layout);

		txtName = (TextView) findViewById(R.id.txt_user_name);
		txtSex = (TextView) findViewById(R.id.txt_user_sex);
		txtLocation = (TextView) findViewById(R.id.txt_user_location);
		txtAddress = (TextView) findViewById(R.id.txt_user_full_address);
		txtPhone = (TextView) findViewById(R.id.txt_user_detail_phone);
		txtEmail = (TextView) findViewById(R.id.txt_user_email);
		txtCreateTime = (TextView) findViewById(R.id.txt_user_createtime);
		txtServerTime = (TextView) findViewById(R.id.txt_user_servicetime);
		txtServiceRank = (TextView) findViewById(R.id.txt_user_servicetime_rank);
		// The first expression evaluates to "A3" and the second to "A3audit". Both activity review
		// types show the activity submit button and the review panel, and hide the sex row.
		if (type.trim().equals("A3".trim().replace("\"", ""))
				|| type.trim()
						.equals("A3".trim().replace("\"", "") + "audit".trim().replace("\"", ""))) {
			imgVisit.setVisibility(View.GONE);
			imReviewUser.setVisibility(View.GONE);
			imReviewAction.setVisibility(View.VISIBLE);
			reviewTeamAndActionLayout.setVisibility(View.VISIBLE);
			applyActivityLinearLayout.setVisibility(View.VISIBLE);
			usersex_layout.setVisibility(View.GONE);
			
		} else if (type.trim().equals("T3".trim().replace("\"", ""))) {
			imgVisit.setVisibility(View.GONE);
			imReviewUser.setVisibility(View.VISIBLE);
			applyTeamLinearLayout.setVisibility(View.VISIBLE);
			imReviewAction.setVisibility(View.GONE);
			reviewTeamAndActionLayout.setVisibility(View.VISIBLE);
		} else {
			// Any other type, including "test" and "search", shows the visit button and hides the
			// review panel.
			imgVisit.setVisibility(View.VISIBLE);
			imReviewUser.setVisibility(View.GONE);
			imReviewAction.setVisibility(View.GONE);
			reviewTeamAndActionLayout.setVisibility(View.GONE);
			usersex_layout.setVisibility(View.VISIBLE);
		}

		// 从搜索结果进入
		if (type.trim().equals("search")) {
			imgVisit.setVisibility(View.GONE);
		}
		appContext = (AppContext) getApplication();
		// endsWith means only a type ending in "A3audit" returns result 1001 on back. Plain "A3"
		// and every other type simply close the screen.
		if (type.endsWith("A3audit")) {
			imBack.setOnClickListener(new OnClickListener() {// 返回活动审核界面
				@Override
				public void onClick(View v) {
					setResult(1001, new Intent(UserInfoDetail.this, Review.class));
					UserInfoDetail.this.finish();
				}
			});
		} else {
			imBack.setOnClickListener(UIHelper.finish(this));// 关闭当前界面
		}
		// 监听团队审核
		if (rdoAgreeYes.isChecked()) {// 同意
			// Both codes start from the radio state, paired as the listeners below pair them.
			reviewStatus = "1";// 1:同意，2：拒绝
			reviewJoinTeamStatus = "2";
		} else {
			reviewStatus = "2";// 1:同意，2：拒绝
			reviewJoinTeamStatus = "3";
		}
		// Runs after the views are found and type is settled. An AppException is only logged, and
		// the screen stays up with its fields unfilled.
		try {
			initView();
		} catch (AppException e) {
			e.printStackTrace();
		}
		// 同意
		rdoAgreeYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 同意
				if (rdoAgreeYes.isChecked()) {
					reviewStatus = "1";
					reviewJoinTeamStatus = "2";
				} else {// 不同意
					reviewStatus = "2";
					reviewJoinTeamStatus = "3";
				}
			}
		});
		// 不同意
		rdoUnAgreeNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 不同意
				if (rdoUnAgreeNo.isChecked()) {
					reviewStatus = "2";
					reviewJoinTeamStatus = "3";
				} else {// 同意
					reviewStatus = "1";
					reviewJoinTeamStatus = "2";
				}
			}
		});

		// 监听用户头像
		imgUserHeadPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null)// 还没有用户信息时不显示
					UIHelper.showImageDialog(v.getContext(), user.getHeadpic());
			}
		});
		// 申请加入团队
		imgVisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// 判断是否登录，是否已经加入队伍
					if (!"0".equals(appContext.getUserTeamId())
							&& (appContext.getLoginUid() != 0)) {
						visitAction();
					}
				} catch (Exception e) {

				}
			}
		});

		// 监听团队审核提交
		imReviewUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 团队审核
				if (type.trim().equals("T3".trim().replace("\"", ""))
						&& appContext.getLoginUid() != 0) {
					reviewTeamAction();
				}
			}
		});

		// 监听活动审核提交
		imReviewAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用户活动审核
				if ((type.trim().equals("A3".trim().replace("\"", ""))
						|| type.trim()
								.equals("A3".trim().replace("\"", "") +"audit".trim().replace("\"", ""))) && 
								appContext.getLoginUid() != 0) {
					reviewActionAction();
				}
			}
		});
	}

	/**
	 * 初始化个人信息
	 * 
	 * @throws AppException
	 */
	private void initView() throws AppException {
		// 审核团队
		if (type.trim().equals("T3".trim().replace("\"", ""))) {
			// T3 loads by record ID through getUserByRecodeID; A3audit and A3 both use the
			// unaudited activity-join lookup; test and search load by user ID. Any other type
			// loads nothing.
			getUseerInfoByID();
		} else if (type.trim().equals("A3".trim().replace("\"", "") + "audit".trim().replace("\"", ""))) {
			getUnreviewActionUseerInfo();
		} else if (type.trim().equals("A3".trim().replace("\"", ""))) {
			// 审核活动参与者
			getUnreviewActionUseerInfo();
		} else if (type.equals("test") || type.equals("search")) {
			getUseerInfo();
		}
	}

	/**
	 * 调用加入团队接口并提示结果
	 */
	private void visitAction() {
		// This local Handler hides the mHandler field. It is created on the UI thread, so
		// handleMessage runs there and may touch views.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both replies toast the server's message; with no reply the failure is shown.
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserInfoDetail.this, visitResult
							.getMessage().toString());
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UserInfoDetail.this, visitResult
							.getMessage().toString());
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// 向团队申请加入请求
					visitResult = ApiClient.JoinTeam(String.valueOf(appContext
							.getUserTeamId()), String.valueOf(userId));
				} catch (AppException e) {
					e.printStackTrace();
					visitResult = null;
					msg.obj = e;
				}
				// An error result posts 0 and no result -1; only isError "false" posts 1.
				if (visitResult != null) {
					if (visitResult.getIsError().equals("false")) {
						msg.what = 1;
						msg.obj = visitResult;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 团队审核申请：申请请求
	 */
	private void reviewTeamAction() {
		// Result 1000 marks a team review, while the activity review path uses 1001, so the caller
		// can tell the two apart.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Takes the second comma-separated piece, then the text after its first colon,
					// then strips braces and quotes. For example, {"a":"x","msg":"ok"} gives
					// "msg":"ok"}, then "ok"}, then ok.
					UIHelper.ToastMessage(UserInfoDetail.this, reviewTeamResult
							.split(",")[1].split(":")[1].replace("}", "")
							.replace("\"", ""));
					// When opened from a push message there is no caller waiting for a result, so
					// it goes to the home screen instead.
					if (isPushMsg.equals("false")) {
						Intent intent = new Intent(UserInfoDetail.this,
								Review.class);
						setResult(1000,
								intent);// 将会返回到进行调用的页面
						UserInfoDetail.this.finish();
					} else {
						UIHelper.showHome(UserInfoDetail.this);
					}
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Sends the login uid, userId (here a record ID), the suggestion text and
					// reviewJoinTeamStatus, in that order.
					reviewTeamResult = appContext.reviewJoinTeam(
							String.valueOf(appContext.getLoginUid()),
							String.valueOf(userId), String.valueOf(aSuggest
									.getText().toString()),
							reviewJoinTeamStatus);
				} catch (AppException e) {
					e.printStackTrace();
					reviewTeamResult = null;
					msg.obj = e;
				}
				// A null or empty reply posts 0. If an AppException was thrown, msg.obj still
				// holds it and the handler toasts it; an empty reply with no exception shows
				// nothing.
				if (reviewTeamResult != null && !reviewTeamResult.equals("")) {
					msg.what = 1;
					msg.obj = reviewTeamResult;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 审核活动
	 */
	private void reviewActionAction() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(UserInfoDetail.this, reviewActionResult
							.getMessage().toString());
					// Result 1001 goes back to the caller unless the screen was opened from a push
					// message, which just closes the screen.
					if (isPushMsg.equals("false")) {
						Intent intent = new Intent(UserInfoDetail.this,
								Review.class);
						setResult(1001,
								intent);// 将会返回到进行调用的页面
						UserInfoDetail.this.finish();
					} else {
						UserInfoDetail.this.finish();
					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UserInfoDetail.this, reviewActionResult
							.getMessage().toString());
				} else if (msg.obj != null) {
					((AppException) msg.obj).makeToast(UserInfoDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// 活动提交审核
					reviewActionResult = ApiClient.ReviewJoinAction(String
							.valueOf(userId), String.valueOf(aSuggest.getText()
							.toString()), reviewStatus, String
							.valueOf(appContext.getLoginUid()));
				} catch (AppException e) {
					e.printStackTrace();
					reviewActionResult = null;
					msg.obj = e;
				}
				if (reviewActionResult != null) {
					if (reviewActionResult.getIsError().equals("false")) {
						msg.what = 1;
						msg.obj = reviewActionResult;
					} else {
						msg.what = 0;
					}
				} else {
					// -1 marks no reply at all. The handler shows the failure, and the screen
					// stays open.
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示会员信息
	 */
	  
	private void getUseerInfo() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The user is taken again from msg.obj on the UI thread before any view is
					// filled.
					user = (com.zalvolia.app.bean.UserInfo) msg.obj;
					// 用户头像
					String headPic = user.getHeadpic();
					if (headPic != null && !headPic.equals(""))
						UIHelper.showLoadImage(imgUserHeadPic, headPic, "加载头像异常");

					// 用户性别
					if (user.getGender() == 0) {
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}
					// 用户名称
					txtName.setText(user.getName() != null ? user.getName()
							: user.getUsername() != null ? user.getUsername()
									: "");
					// 地区信息
					txtLocation
							.setText(user.getAreaname() != null ? user
									.getAreaname() : "");
					// 详细地址
					txtAddress
							.setText(user.getFull_address() != null ? user
									.getFull_address() : "");
					// 电话
					txtPhone.setText(user.getPhone() != null ? user.getPhone()
							: "");

					// 邮箱
					txtEmail.setText(user.getEmail() != null ? user.getEmail()
							: "");
					// 注册时间
					txtCreateTime.setText(user.getCreatetime());
					// 报名的活动信息
					txtApplyActivity
							.setText(user.getActname() != null ? user
									.getActname() : "");
					// 申请加入的团队信息
					txtApplyTeam.setText(user.getTeamname() != null ? user
							.getTeamname() : "");
					// 服务时间
					txtServerTime
							.setText(user.getServertime() != null ? user
									.getServertime()
									: user.getServetime() != null ? user
											.getServetime() : "");
					// 排行榜
					if (user.getRk() == null || user.getRk().trim().equals("")) {
						txtServiceRank.setText("暂无排名信息");
					} else {
						txtServiceRank.setText(user.getRk());
					}
					
				} else if (msg.what == 0) {
					Toast.makeText(getApplicationContext(), "暂无用户信息。。。",
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// On AppException user keeps its earlier value. On the first load that value
					// is null, so 0 is posted and the toast is shown.
					user = appContext.getUserById(userId, false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示会员信息(审核活动参与：true)
	 */
	private void getUnreviewActionUseerInfo() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only success is handled here. When nothing is found no message appears, and for
				// this audit view the rank row is hidden.
				if (msg.what == 1) {
					user = (com.zalvolia.app.bean.UserInfo) msg.obj;
					// 用户头像
					String headPic = user.getHeadpic();
					if (headPic != null && !headPic.equals(""))
						UIHelper.showLoadImage(imgUserHeadPic, headPic, "加载头像异常");

					// 用户性别
					if (user.getGender() == 0) {
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}

					// 用户名称
					txtName.setText(user.getName() != null ? user.getName()
							: user.getUsername() != null ? user.getUsername()
									: "");
					// 地区信息
					txtLocation
							.setText(user.getAreaname() != null ? user
									.getAreaname() : "");
					// 详细地址
					txtAddress
							.setText(user.getFull_address() != null ? user
									.getFull_address() : "");
					// 电话
					txtPhone.setText(user.getPhone() != null ? user.getPhone()
							: "");

					// 邮箱
					txtEmail.setText(user.getEmail() != null ? user.getEmail()
							: "");
					// 注册时间
					txtCreateTime.setText(user.getCreatetime());
					// 报名的活动信息
					txtApplyActivity
							.setText(user.getActname() != null ? user
									.getActname() : "");
					// 申请加入的团队信息
					txtApplyTeam.setText(user.getTeamname() != null ? user
							.getTeamname() : "");

					// 服务时间
					txtServerTime
							.setText(user.getServertime() != null ? user
									.getServertime()
									: user.getServetime() != null ? user
											.getServetime() : "");
					// 排行榜不显示
					txtServiceRank.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// userId is a join record ID here, not a member ID, as the trailing comment on
					// the call notes.
					user = appContext.getUnAudit_JoinAct_ByRecodeID(userId,
							false);// 查看活动的用户，参数为RecodeID
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示会员信息(审核团队：true)
	 */
	private void getUseerInfoByID() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					user = (com.zalvolia.app.bean.UserInfo) msg.obj;
					// 地理位置取消显示
					user_location_layout.setVisibility(View.GONE);

					// 用户头像
					String headPic = user.getHeadpic();
					if (headPic != null && !headPic.equals(""))
						UIHelper.showLoadImage(imgUserHeadPic, headPic, "加载头像异常");

					// 用户性别
					if (user.getGender() == 0) {
						txtSex.setText("男");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic
								.setImageResource(R.drawable.widget_gender_woman);
					}

					// 用户名称
					txtName.setText(user.getName() != null ? user.getName()
							: user.getUsername() != null ? user.getUsername()
									: "");
					// 地区信息
					txtLocation
							.setText(user.getAreaname() != null ? user
									.getAreaname() : "");
					// 详细地址
					txtAddress
							.setText(user.getFull_address() != null ? user
									.getFull_address() : "");
					// 电话
					txtPhone.setText(user.getPhone() != null ? user.getPhone()
							: "");

					// 邮箱
					txtEmail.setText(user.getEmail() != null ? user.getEmail()
							: "");
					// 注册时间
					txtCreateTime.setText(user.getCreatetime());
					// 报名的活动信息
					txtApplyActivity
							.setText(user.getActname() != null ? user
									.getActname() : "");
					// 申请加入的团队信息
					txtApplyTeam.setText(user.getTeamname() != null ? user
							.getTeamname() : "");

					// 服务时间
					txtServerTime
							.setText(user.getServertime() != null ? user
									.getServertime()
									: user.getServetime() != null ? user
											.getServetime() : "");
					// 排行榜不显示
					txtServiceRank.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Looks the member up by record ID, matching the T3 case chosen in initView.
					user = appContext.getUserByRecodeID(userId, false);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
