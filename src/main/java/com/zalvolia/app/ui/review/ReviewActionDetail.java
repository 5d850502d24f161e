/*
 * Shows one activity to a reviewer and, in review mode, submits an agree or disagree decision for
 * it. onCreate reads the id, type, audit code and push flag from the Intent and uses the type to
 * choose which controls are visible. It then calls initView, which starts a background load; that
 * load's Handler fills the text views on the UI thread. The submit button hides the keyboard and
 * calls reviewAction, which posts the idea text and reviewStatus from a worker thread and reports
 * back through its own Handler. Worker threads and handlers share the action and reviewResult
 * fields. Most exits return result code 1002, but a successful review opened from a push message
 * finishes without setting a result.
 */
package com.zalvolia.app.ui.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.List;

/**
 * 这是活动审核详情页面(负责人) 1.活动审核中状态的详情页面 2.活动已经审核的详情页面:审核成功or审核失败 3.报名申请待审核状态的详情页面
 * */
public class ReviewActionDetail extends BaseActivity {
	/**
	 * Id of the activity shown and reviewed; passed to both loads and, as a string, to the submit
	 * call.
	 */
	private int actionId;
	/**
	 * Screen mode from the Intent: "A1" shows the review controls, and so does any unknown value,
	 * including the "test" default. "A2" and "A4" show the finished result instead.
	 */
	private String type;
	/**
	 * Only compared with 1000: an equal value shows the success image in modes A2 and A4, and
	 * anything else, including the default 0, shows the error image.
	 */
	private int auditCode;
	/**
	 * Kept as a string and compared with "false"; a missing extra becomes "false", so a successful
	 * review then returns result 1002.
	 */
	private String isPushMsg;

	/**
	 * Loaded activity, written by the worker threads and read back by the handlers from their
	 * messages.
	 */
	private ActionTest action;
	private InputMethodManager imm;
	private ImageView imBack;
	private ImageView imgCancle;
	private ImageView imgReviewAction;// 审核按钮
	private ImageView imgDetailOrReview;// 审核之后两个不同的标志
	private TextView txtTitle, txtActionTitle, txtActionType,
			txtLocationCity, txtActionStatus, txtStartTime, txtEndTime,
			txtContactTitle, txtContactTel, txtActionCount;
	private TextView txtReviewedApplyIdea;// 已审核申请说明
	private TextView txtReviewedStatus;// 已审核结果

	private LinearLayout review_layout;// 审核动作前的布局
	private LinearLayout reviewed_status_result_Layout;// 审核动作后显示审核状态的布局
	private LinearLayout reviewed_applyidea_Layout;// 审核动作后显示 申请说明的布局

	private EditText aSuggest;// 申请说明输入框
	private RadioButton rdoAgreeYes;// 同意单选按钮
	private RadioButton rdoUnAgreeNo;// 不同意单选按钮

	private Handler mHandler;
	private AppContext appContext;
	/**
	 * Response of the last submit; set to null when the call throws, so the worker reports what
	 * -1.
	 */
	private Entity reviewResult;
	/**
	 * 默认设置2 同意 3 不同意
	 */
	private String reviewStatus = "2";// 默认设置同意

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_detail);
		// When the extra is missing, a fixed default id is used.
		actionId = getIntent().getIntExtra("id", 361);
		type = getIntent().getStringExtra("type");
		auditCode = getIntent().getIntExtra("auditCode", 0);
		isPushMsg = getIntent().getStringExtra("isPushMsg");
		if (isPushMsg == null) {
			isPushMsg = "false";

		}
		// A missing type becomes "test", which matches none of the modes and so takes the else
		// branches below and in initView.
		if (type == null) {
			type = "test";
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imgReviewAction = (ImageView) findViewById(R.id.btn_reviewacton_submit);
		imBack = (ImageView) findViewById(R.id.mine_back);
		imgCancle = (ImageView) findViewById(R.id.btn_reviewacton_cancle);
		imgDetailOrReview = (ImageView) findViewById(R.id.reviewaction_detail_review_title);

		txtActionTitle = (TextView) findViewById(R.id.txt_action_title);
		txtActionType = (TextView) findViewById(R.id.txt_action_type);
		txtLocationCity = (TextView) findViewById(R.id.txt_action_location_title);
		txtActionStatus = (TextView) findViewById(R.id.txt_action_status);
		txtStartTime = (TextView) findViewById(R.id.txt_action_start_time);
		txtEndTime = (TextView) findViewById(R.id.txt_action_end_time);
		txtContactTitle = (TextView) findViewById(R.id.txt_action_contacts_name);
		txtContactTel = (TextView) findViewById(R.id.txt_action_contacts_tel);
		txtActionCount = (TextView) findViewById(R.id.txt_action_person_count);

		aSuggest = (EditText) findViewById(R.id.review_applyidea);// 审核意见的输入框
		rdoAgreeYes = (RadioButton) findViewById(R.id.rdoprojecttype_yes);// 同意
		rdoUnAgreeNo = (RadioButton) findViewById(R.id.rdoprojecttype_no);// 不同意

		review_layout = (LinearLayout) findViewById(R.id.reviewing_layout);
		reviewed_applyidea_Layout = (LinearLayout) findViewById(R.id.reviewed_applyidea_layout);// 审核完成后申请说明栏目
		reviewed_status_result_Layout = (LinearLayout) findViewById(R.id.reviewed_reslut_layout);// 审核完成后审核结果栏目

		txtReviewedApplyIdea = (TextView) findViewById(R.id.reviewed_applyidea);// 审核完成后申请说明显示框
		txtReviewedStatus = (TextView) findViewById(R.id.txt_reviewed_status_result);// 审核完成后审核结果显示框

		txtTitle = (TextView) findViewById(R.id.main_head_title);
		// 点击标题返回
		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewActionDetail.this,
						Review.class);

				// Result code 1002 is set on each plain exit: the title, back icon, cancel button
				// and back key.
				setResult(1002, intent);
				finish();
			}
		});

		// Reads the layout's initial check state before the listeners below are attached; with
		// neither button checked, reviewStatus stays at the default "2".
		if (rdoAgreeYes.isChecked())
			reviewStatus = "2";
		else if (rdoUnAgreeNo.isChecked()) {
			reviewStatus = "3";
		}
		// 审核完成后进入审核 type是a2 点击活动显示审核结果
		if (type.trim().equals("A2".trim().replace(
				"\"", ""))) {
			// Mode A2 is a decided review: the idea box is read-only, submit and cancel are
			// hidden, and the result layouts replace the review layout. Stripping quotes from the
			// literal leaves "A2" unchanged, so this is an exact match on the trimmed type.
			aSuggest.setEnabled(false);
			imgReviewAction.setVisibility(View.GONE);
			imgCancle.setVisibility(View.GONE);
			if (auditCode == 1000) {
				imgDetailOrReview.setImageResource(R.drawable.review_success);
			} else {
				imgDetailOrReview.setImageResource(R.drawable.review_error);
			}
			review_layout.setVisibility(View.GONE);// 审核之前的Layout设置为不可见
			reviewed_applyidea_Layout.setVisibility(View.VISIBLE);// 审核超过后申请说明栏目可见
			reviewed_status_result_Layout.setVisibility(View.VISIBLE);// 审核完成后审核结果栏目可见
			aSuggest.setHint("");
		}
		// type是a1 显示审核按钮
		else if (type.trim().equals(
				"A1".trim().replace("\"", ""))) {
			// Mode A1 keeps the review controls and removes the result image.
			aSuggest.setEnabled(true);
			imgReviewAction.setVisibility(View.VISIBLE);
			imgCancle.setVisibility(View.VISIBLE);
			imgDetailOrReview.setVisibility(View.GONE);
		}
		// 审核申请待审批中
		else if (type.trim().equals(
				"A4".trim().replace("\"", ""))) {
			// Mode A4 shows the same read-only result view as A2, including the image chosen from
			// auditCode.
			imgReviewAction.setVisibility(View.GONE);
			imgCancle.setVisibility(View.GONE);
			if (auditCode == 1000) {
				imgDetailOrReview.setImageResource(R.drawable.review_success);
			} else {
				imgDetailOrReview.setImageResource(R.drawable.review_error);
			}
			review_layout.setVisibility(View.GONE);// 审核之前的Layout设置为不可见
			reviewed_applyidea_Layout.setVisibility(View.VISIBLE);// 审核超过后申请说明栏目可见
			reviewed_status_result_Layout.setVisibility(View.VISIBLE);// 审核完成后审核结果栏目可见
			aSuggest.setHint("");
			aSuggest.setEnabled(false);
		} else {
			// Any other type is handled like A1.
			aSuggest.setEnabled(true);
			imgReviewAction.setVisibility(View.VISIBLE);
			imgCancle.setVisibility(View.VISIBLE);
			imgDetailOrReview.setVisibility(View.GONE);
		}

		// Set before initView, whose worker threads call appContext; reviewAction uses it too.
		appContext = (AppContext) getApplication();

		// 返回监听
		imBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewActionDetail.this,
						Review.class);

				setResult(1002, intent);
				finish();
			}
		});

		// 取消按钮
		imgCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewActionDetail.this,
						Review.class);

				setResult(1002, intent);
				finish();
			}

		});

		// 初始化视图
		try {
			// Only starts a worker thread; the views are filled later, when its message arrives.
			// An AppException here is only printed.
			initView();
		} catch (AppException e) {
			e.printStackTrace();
		}

		// Each listener derives reviewStatus only from its own button: Agree checked gives "2" and
		// unchecked gives "3"; Disagree checked gives "3" and unchecked gives "2".
		rdoAgreeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (rdoAgreeYes.isChecked()) {
					reviewStatus = "2";
				} else {
					reviewStatus = "3";
				}
			}
		});

		rdoUnAgreeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (rdoUnAgreeNo.isChecked()) {
					reviewStatus = "3";
				} else {
					reviewStatus = "2";
				}
			}
		});

		// 提交按钮
		imgReviewAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Hides the keyboard left open by the idea box before submitting; any
					// exception from either call is dropped without a message.
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);// 强制隐藏键盘
					reviewAction();
				} catch (Exception e) {

				}

			}
		});

	}

	// 初始化视图
	private void initView() throws AppException {
		// "A2" and "A4" load through getReviewedForJoinActionDetail, and any other type
		// through getActionDetailById.
		if (type.trim().equals(
				"A1".trim().replace("\"", ""))) {
			getActionDetailById();
		} else if (type.trim().equals(
				"A4".trim().replace("\"", ""))) {
			getReviewedForJoinActionDetail();
		} else if (type.trim().equals(
				"A2".trim().replace("\"", ""))) {
			getReviewedForJoinActionDetail();
		} else {
			getActionDetailById();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, sets result 1002 and finishes, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(ReviewActionDetail.this, Review.class);

			setResult(1002, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 审核活动
	private void reviewAction() {
		// Built on the UI thread, so handleMessage runs there and can show toasts and close the
		// screen. what 1 means the server accepted (isError "false"), 0 means a server-side error,
		// and -1 means an AppException thrown by the call and carried in obj.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(ReviewActionDetail.this,
							reviewResult.getMessage().toString());
					// A normal open returns 1002 to the caller; an open from a push message just
					// closes.
					if (isPushMsg.equals("false")) {
						Intent intent = new Intent(ReviewActionDetail.this,
								Review.class);
						setResult(1002, intent);
						finish();
					} else {
						finish();
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ReviewActionDetail.this,
							reviewResult.getMessage().toString());
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(ReviewActionDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		// The network call runs off the UI thread, and its outcome reaches the screen only through
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Sends the current text of the idea box and reviewStatus ("2" agree, "3"
					// disagree) for the action this screen was opened for, under the logged-in user.
					reviewResult = ApiClient.ReviewAction(
							String.valueOf(actionId),
							aSuggest.getText().toString(),// 申请说明
							reviewStatus, // 表示同意状态2同意 3 不同意
							String.valueOf(appContext.getLoginUid()));
				} catch (AppException e) {
					e.printStackTrace();
					reviewResult = null;
					msg.obj = e;
				}
				// For example, a response with isError "true" gives what 0 and a toast of its
				// message; a thrown exception leaves reviewResult null and gives what -1.
				if (reviewResult != null) {
					if (reviewResult.getIsError().equals("false")) {
						msg.what = 1;
						msg.obj = reviewResult;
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

	// 通过ID获取活动详细信息
	private void getActionDetailById() {
		// Fills each field from the loaded activity, using an empty string for null values. The
		// personlimit check always yields the limit itself, so a limit of 0 shows as "0" and 12
		// shows as "12".
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					action = (ActionTest) msg.obj;

					txtActionTitle
							.setText(action.getName() != null ? action.getName()
									: "");
					txtActionType
							.setText(action.getType() != null ? action.getType()
									: "");
					txtLocationCity
							.setText(action.getArea() != null ? action
									.getArea() : "");
					txtActionStatus
							.setText(action.getStatus() != null ? action
									.getStatus() : "");
					txtStartTime.setText(action.getStarttime() != null ? action
							.getStarttime() : "");
					txtEndTime
							.setText(action.getEndtime() != null ? action
									.getEndtime() : "");
					txtContactTitle
							.setText(action.getLinkman() != null ? action
									.getLinkman() : "");
					txtContactTel
							.setText(action.getPhone() != null ? action
									.getPhone() : "");
					// 申请说明
					aSuggest.setText(action.getApplyidea() != null ? action
							.getApplyidea() : "");
					txtActionCount.setText(String
							.valueOf((action.getPersonlimit() != 0 ? action
									.getPersonlimit() : 0)));
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ReviewActionDetail.this);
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
					// 通过actionID 调用接口那里的actionlist，没有这个活动时为空
					List<ActionTest> list = appContext.getReviewList(
							0,
							0,
							false,
							0,
							0,
							actionId).getActionslist();
					// If the query returns several entries, only the first is used.
					action = list.isEmpty() ? null : list.get(0);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				// If the lookup throws, the handler shows the failure; a null action leaves what
				// at 0 and an id of 0 is treated as not found, and in both cases the handler
				// updates nothing.
				if (action != null) {
					if (action.getId() != 0) {
						msg.what = 1;
						msg.obj = action;
					} else {
						msg.what = 0;
					}
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 获取已审核或申请待审核的活动详情
	private void getReviewedForJoinActionDetail() {

		// Fills the same fields as the list lookup and also copies the status into the
		// reviewed-result box, which only modes A2 and A4 make visible.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					action = (ActionTest) msg.obj;

					txtActionTitle
							.setText(action.getName() != null ? action.getName()
									: "");
					txtActionType
							.setText(action.getType() != null ? action.getType()
									: "");
					txtLocationCity
							.setText(action.getArea() != null ? action
									.getArea() : "");
					txtActionStatus
							.setText(action.getStatus() != null ? action
									.getStatus() : "");
					txtStartTime.setText(action.getStarttime() != null ? action
							.getStarttime() : "");
					txtEndTime
							.setText(action.getEndtime() != null ? action
									.getEndtime() : "");
					txtContactTitle
							.setText(action.getLinkman() != null ? action
									.getLinkman() : "");
					txtContactTel
							.setText(action.getPhone() != null ? action
									.getPhone() : "");
					// 审核完成后审核结果显示框
					txtReviewedStatus.setText(action.getStatus() != null ? action
							.getStatus() : "");
					// 申请说明
					aSuggest.setText(action.getApplyidea() != null ? action
							.getApplyidea() : "");
					txtActionCount.setText(String
							.valueOf((action.getPersonlimit() != 0 ? action
									.getPersonlimit() : 0)));
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ReviewActionDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		// Runs on a worker thread and overwrites the shared action field before the handler reads
		// the activity back from the message.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// 通过actionID 获取活动详情
					action = appContext
							.getReviewedForJoinActionDetail(actionId, false);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				// Same rule as the list lookup: a failure is shown, null or id 0 leaves the screen
				// unchanged.
				if (action != null) {
					if (action.getId() != 0) {
						msg.what = 1;
						msg.obj = action;
					} else {
						msg.what = 0;
					}
				}
				mHandler.sendMessage(msg);
			}
		}.start();

	}

}
