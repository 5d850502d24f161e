/*
 * Shows one user's profile details. onCreate reads the user id from the launching intent, initView
 * binds the views and stores the application context, and getUseerInfo loads the user on a worker
 * thread. The worker posts the result to a Handler created on the main thread, which fills the
 * text and image views. The user field is written first by the worker thread and then again by the
 * handler, so its final value is the one the handler receives.
 */
package com.zalvolia.app.ui.pointrank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 榜单数据：展示用户信息
 * 
 */
public class PointPersonalDetail extends BaseActivity {

	private TextView txtName;// 昵称
	private TextView txtSex;// 性别
	private TextView txtLocation;// 城市
	private TextView txtAddress;// 地址
	private TextView txtPhone;// 电话
	private TextView txtEmail;// 邮箱
	private TextView txtCreateTime;// 注册时间
	private TextView txtApplyActivity;// 报名活动
	private TextView txtApplyTeam;// 报名结队
	private TextView txtServerTime;//服务时间
	private TextView txtRank;//排名
	private TextView txtProfessionTech;//特殊技能
	private TextView txtReviewedApplyIdea;//审核理由
	private TextView txtReviewedStatus;//审核状态
	private ImageView imgVisit;// 访问按钮
	private ImageView imgUserHeadPic;// 用户头像
	private ImageView imgUserGenderPic;// 用户性别图标
	private ImageView imBack;//后退按钮
	private LinearLayout user_location_layout;//用户地址
	private LinearLayout applyActivityLinearLayout;//用户申请活动layout
	private LinearLayout applyTeamLinearLayout;//用户申请结队layout
	private LinearLayout review_layout, usersex_layout,reviewed_applyidea_Layout,reviewed_status_result_Layout,reviewTeamAndActionLayout;//审核区域布局,性别布局,审核理由布局,审核状态布局,结队和活动审核布局
	private EditText aSuggest;//审核理由
	private ImageButton imgFaviorite;// 收藏按钮
	private int userId;// 用户ID
	private UserInfo user;// 用户实例
	private String type = "";
	private AppContext appContext;// 全局Context
	private ImageView imReviewUser,imReviewAction;//审核按钮
	private String isPushMsg;
	private RadioButton rdoAgreeYes;//审核同意
	private RadioButton rdoUnAgreeNo;//审核不同意
	private int auditCode;//审核类型
	private String resultStr;//审核状态结果
	private Handler mHandler;//处理异步请求
	private InputMethodManager imm;// 隐藏软件盘
	private String reviewJoinTeamStatus;
	private String reviewStatus = "2";
	private String visitResult,reviewTeamResult,reviewActionResult;//回访结果,回访结队结果,回访活动结果
	private ActionTest action;//活动实体
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_detail);
		// The ranking list's item click puts the chosen user's id under "id"; if the extra is
		// absent, the default given here is used.
		userId = this.getIntent().getIntExtra("id", 361);
		// initView has to run before getUseerInfo, because the worker thread reads appContext and
		// the handler writes into the views that initView binds.
		initView();
		getUseerInfo();
	}
	private void initView(){
		imBack = (ImageView) findViewById(R.id.head_ic_back);
		imReviewUser = (ImageView) findViewById(R.id.team_join_review_submit);
		imReviewAction = (ImageView) findViewById(R.id.action_join_review_submit);
		aSuggest = (EditText) findViewById(R.id.review_actionandteam_applyidea);
		imgVisit = (ImageView) findViewById(R.id.action_detail_visit);//访问
		imgUserHeadPic = (ImageView) findViewById(R.id.user_detail_head_pic);
		imgUserGenderPic = (ImageView) findViewById(R.id.user_detail_gender_pic);
		rdoAgreeYes = (RadioButton) findViewById(R.id.review_rdoprojecttype_yes);
		rdoUnAgreeNo = (RadioButton) findViewById(R.id.review_rdoprojecttype_no);
		reviewTeamAndActionLayout = (LinearLayout) findViewById(R.id.team_and_action_review_layout);
		txtProfessionTech = (TextView) findViewById(R.id.txt_user_profession_tech);
		txtApplyActivity = (TextView) findViewById(R.id.txt_user_apply_activity);
		txtApplyTeam = (TextView) findViewById(R.id.txt_user_apply_team);
		txtRank = (TextView) findViewById(R.id.txt_user_servicetime_rank);
		usersex_layout = (LinearLayout) findViewById(R.id.usersex_layout);
		applyActivityLinearLayout = (LinearLayout) findViewById(R.id.user_apply_activity_layout);
		applyTeamLinearLayout = (LinearLayout) findViewById(R.id.user_apply_team_layout);
		review_layout = (LinearLayout) findViewById(R.id.reviewing_layout);
		reviewed_applyidea_Layout = (LinearLayout) findViewById(R.id.reviewed_applyidea_layout);
		reviewed_status_result_Layout = (LinearLayout) findViewById(R.id.reviewed_reslut_layout);
		txtReviewedApplyIdea = (TextView) findViewById(R.id.reviewed_applyidea);
		txtReviewedStatus = (TextView) findViewById(R.id.txt_reviewed_status_result);
		user_location_layout = (LinearLayout) findViewById(R.id.user_location_layout);
		txtName = (TextView) findViewById(R.id.txt_user_name);
		txtSex = (TextView) findViewById(R.id.txt_user_sex);
		txtLocation = (TextView) findViewById(R.id.txt_user_location);
		txtAddress = (TextView) findViewById(R.id.txt_user_full_address);
		txtPhone = (TextView) findViewById(R.id.txt_user_detail_phone);
		txtEmail = (TextView) findViewById(R.id.txt_user_email);
		txtCreateTime = (TextView) findViewById(R.id.txt_user_createtime);
		txtServerTime = (TextView) findViewById(R.id.txt_user_servicetime);
		imgFaviorite = (ImageButton) findViewById(R.id.imbtn_head_favorite);
		// The worker thread in getUseerInfo calls this context to fetch the user, so it must be
		// assigned before any load starts.
		this.appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));
		// The favorite and visit buttons are hidden, so this screen only displays data.
		imgFaviorite.setVisibility(View.GONE);
		imgVisit.setVisibility(View.GONE);
	}
	private void getUseerInfo(){
		// This local handler shadows the mHandler field and is created on the main thread, so
		// handleMessage runs there and may touch views. The field stays unassigned.
		final Handler mHandler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
				
				// Only a successful load (what == 1) fills the views; on what == 0 they keep their
				// layout defaults, and what == -1 shows the error.
				if (msg.what == 1) {
					
					user = (UserInfo) msg.obj;
					// 显示用户头像
					String headPic = user.getHeadpic();
					// A null or empty picture path skips loading, so the layout's default head
					// image stays.
					if (headPic != null && headPic.length() > 0) {
						UIHelper.showLoadImage(imgUserHeadPic, headPic,"加载头像异常");
					}
					// 设置用户性别
					if (user.getGender() == 0) {
						txtSex.setText("男");
						imgUserGenderPic.setImageResource(R.drawable.widget_gender_man);
					} else {
						txtSex.setText("女");
						imgUserGenderPic.setImageResource(R.drawable.widget_gender_woman);
					}
					// Each null field shows as an empty string. The creation time below is passed
					// through without this check.
					txtName.setText(user.getUsername()!=null?user.getUsername():"");
					txtLocation.setText(user.getAreaname()!=null?user.getAreaname():"");
					txtAddress.setText(user.getFull_address()!=null? user.getFull_address():"");
					txtPhone.setText(user.getPhone()!=null? user.getPhone():"");
					txtEmail.setText(user.getEmail()!=null? user.getEmail():"");
					txtCreateTime.setText(user.getCreatetime());
					txtApplyActivity.setText(user.getActname()!=null?user.getActname():"");
					txtApplyTeam.setText(user.getTeamname()!=null?user.getTeamname():"");
					// Prefers getServertime and falls back to getServetime, appending the hours
					// unit. For example, "12" becomes "12小时", and if both are null the text is
					// empty.
					txtServerTime.setText(user.getServertime()!=null?user.getServertime()+ "小时":(user.getServetime()!=null?user.getServetime()+"小时":""));
					// A missing rank shows a placeholder message instead of a number.
					txtRank.setText(user.getRk()!=null?user.getRk():"暂无排名信息");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PointPersonalDetail.this);
				}
                super.handleMessage(msg);
            }
   
        };
        new Thread() {
            @Override
			public void run() {
                super.run();
                // Exactly one message is sent per load: what is 1 with the user on success, 0 if
                // the lookup returned null, and -1 with the exception.
                Message msg = new Message();
        		try {
        			// Runs off the main thread. If it throws, the error goes to the handler, which
        			// shows it.
        			user = appContext.getUserById(userId, false);
        		} catch (AppException e) {
        			e.printStackTrace();
        			msg.what = -1;
        			msg.obj = e;
        			// The return stops the success path from sending a second message after the
        			// error has been posted.
        			mHandler.sendMessage(msg);
        			return;
        		}
        		if (user != null) {
        			msg.what = 1;// 成功
                    msg.obj = user;
                } else {
                    msg.what = 0;//失败
                }
                mHandler.sendMessage(msg);
            }
        }.start();
	}
}
