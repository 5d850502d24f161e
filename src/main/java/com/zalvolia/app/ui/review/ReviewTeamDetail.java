/*
 * Shows one team's details, loaded in the background, and in the pending mode lets a logged-in
 * user approve or reject the team. onCreate reads the intent extras and shows or hides parts of
 * the layout by the type string. T1 enables editing and the submit button, while T2 and T4 are
 * read-only and pick a success or error header from auditCode. initView then picks one of two
 * loaders. Each loader, and the submit action, runs an AppContext call on a worker thread and
 * posts a Message with what 1 or 0 to a Handler made on the UI thread, which fills the views or
 * finishes.
 */
package com.zalvolia.app.ui.review;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class ReviewTeamDetail extends BaseActivity{

	/**
	 * Read from the "auditCode" extra with default 0; in the T2 and T4 modes, 1000 selects the
	 * success header.
	 */
	private int auditCode;
	private EditText aSuggest;
	private ImageView imBack;
	private ImageView imCancle;
	private RadioButton rdoAgreeYes; //同意
	private RadioButton rdoUnAgreeNo; //不同意
	private ImageView imgReview;
	private TextView txtTitle;
	private TextView txtTeamName;
	private TextView txtUserName;
	private TextView txtTeamAdminOrTeamApplyName; //创始人/申请人
	private TextView txtLocation;
	private TextView txtCreateTime;
	private TextView txtTeamRemark;
	private TextView txtFullAddress;
	private LinearLayout review_applyidea_edit_layout;
	private TextView txtReviewedApplyIdea;
	private TextView txtReviewedStatus;
	private LinearLayout review_layout;
	private LinearLayout reviewed_applyidea_Layout;
	private LinearLayout reviewed_status_result_Layout;
	private AppContext appContext;
	private Handler mHandler;
	private Team team;
	/**
	 * Decision sent on submit, "0" or "2"; it starts as "0", so a submit with neither radio button
	 * touched sends "0".
	 */
	private String reviewStatus="0";
	/**
	 * Raw reply of reviewTeam, written by the worker thread and parsed by the handler.
	 */
	private String reviewTeamResult;
	private String teamId;
	private String type;   //当type=="T1"，为待审核，需添加操作。当type=="T2"，为已审核，仅显示内容。
	/**
	 * Holds "true" or "false" after onCreate; "true" makes a successful review go home instead of
	 * back to Review.
	 */
	private String isPushMsg;
	private InputMethodManager imm; //键盘管理
	private ImageView imgDetailOrReview_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_team_detail);
		// When the "isPushMsg" extra is present, the id is read again as an int extra (default 0)
		// and turned into text, so an int 42 becomes "42".
		teamId=getIntent().getStringExtra("id"); 
		type=getIntent().getStringExtra("type");
		auditCode=getIntent().getIntExtra("auditCode", 0);
	    isPushMsg=getIntent().getStringExtra("isPushMsg");
		if(isPushMsg==null)
			isPushMsg="false";
		else
			teamId=String.valueOf(getIntent().getIntExtra("id", 0));
		
		// A missing type becomes "test", which matches none of the branches below, so the layout
		// stays as inflated and initView uses the unreviewed-team loader.
		if(type==null)
			type="test";
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		aSuggest=(EditText)findViewById(R.id.review_applyidea);	
		aSuggest.clearFocus();  //清除焦点   
		imm.hideSoftInputFromWindow(aSuggest.getWindowToken(), 0);   //隐藏软键盘 
		imgReview=(ImageView)findViewById(R.id.btn_reviewteam_submit);
		imBack=(ImageView)findViewById(R.id.ic_head_back);
		imgDetailOrReview_title=(ImageView)findViewById(R.id.team_detailorreview_title_info);
		imCancle=(ImageView)findViewById(R.id.btn_reviewteam_cancle);
		txtTeamName=(TextView)findViewById(R.id.txt_teamdetail_name);
		txtUserName=(TextView)findViewById(R.id.txt_teamdetail_username);
		txtLocation=(TextView)findViewById(R.id.txt_team_location);
		txtCreateTime=(TextView)findViewById(R.id.txt_team_detail_createtime);
		txtTeamRemark=(TextView)findViewById(R.id.txt_team_detail_remark);
		txtFullAddress=(TextView)findViewById(R.id.txt_team_detail_fulladdress);
		txtTeamAdminOrTeamApplyName=(TextView)findViewById(R.id.team_detail_admin_or_applyname);
		txtTitle=(TextView)findViewById(R.id.main_head_title);	
		rdoAgreeYes=(RadioButton)findViewById(R.id.rdoprojecttype_yes);
		rdoUnAgreeNo=(RadioButton)findViewById(R.id.rdoprojecttype_no);	
		review_layout=(LinearLayout)findViewById(R.id.reviewing_layout);
		reviewed_applyidea_Layout=(LinearLayout)findViewById(R.id.reviewed_applyidea_layout);
		reviewed_status_result_Layout=(LinearLayout)findViewById(R.id.reviewed_reslut_layout);
		review_applyidea_edit_layout=(LinearLayout)findViewById(R.id.review_applyidea_edit_layout);
		txtReviewedApplyIdea=(TextView)findViewById(R.id.reviewed_applyidea);
		txtReviewedStatus=(TextView)findViewById(R.id.txt_reviewed_status_result);
		// The T2 and T4 tests trim type before comparing; this T1 test compares it as given.
		if(type.equals("T1".trim().replace("\"", ""))){
			imgReview.setVisibility(View.VISIBLE);
			aSuggest.setEnabled(true);
			imCancle.setVisibility(View.VISIBLE);
			rdoAgreeYes.setEnabled(true);
			rdoUnAgreeNo.setEnabled(true);
		}else if(type.trim().equals("T2".trim().replace("\"", ""))){
			imgReview.setVisibility(View.GONE);
			aSuggest.setEnabled(false);
			// An auditCode of 1000 gives the success image; any other value, including the default
			// 0, gives the error image.
			if(auditCode==1000){
				imgDetailOrReview_title.setImageResource(R.drawable.review_success);
			}else{
				imgDetailOrReview_title.setImageResource(R.drawable.review_error);
			}
			imCancle.setVisibility(View.GONE);
			review_layout.setVisibility(View.GONE);
			reviewed_applyidea_Layout.setVisibility(View.GONE);
			review_applyidea_edit_layout.setVisibility(View.GONE);
			reviewed_status_result_Layout.setVisibility(View.VISIBLE);
			aSuggest.setHint("");
		}else if(type.trim().equals("T4".trim().replace("\"", ""))){
			imgReview.setVisibility(View.GONE);
			aSuggest.setHint("");
			aSuggest.setEnabled(false);
			if(auditCode==1000){
				imgDetailOrReview_title.setImageResource(R.drawable.review_success);
			}else{
				imgDetailOrReview_title.setImageResource(R.drawable.review_error);
			}
			imCancle.setVisibility(View.GONE);
			review_layout.setVisibility(View.GONE);
			reviewed_applyidea_Layout.setVisibility(View.VISIBLE);
			reviewed_status_result_Layout.setVisibility(View.VISIBLE);
		}
		// Reads the checked state the layout starts with, before the listeners are attached; if
		// neither button is checked, reviewStatus keeps "0".
		if(rdoAgreeYes.isChecked()){
			//0：通过  2：不通过
			reviewStatus="0"; //默认为通过
		}else if(rdoUnAgreeNo.isChecked()){
			reviewStatus="2";
		}
		appContext=(AppContext)getApplication();
		// The back arrow, the title, the cancel button and the hardware back key all set result
		// code 1003 with an intent naming Review, then finish.
		imBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1003,new Intent(ReviewTeamDetail.this, Review.class));
				finish();
			}
		});
		txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1003,new Intent(ReviewTeamDetail.this, Review.class));
				finish();
				
			}
		});
		imCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(1003,new Intent(ReviewTeamDetail.this, Review.class));
				finish();
			}
		});
		// A failure here is only printed, and the screen keeps its layout defaults.
		try {
			initView();
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		// Each radio listener derives reviewStatus from its own button, so yes checked gives "0"
		// and no checked gives "2", whichever listener fires.
		rdoAgreeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rdoAgreeYes.isChecked()){
					reviewStatus="0";
				}else{
					reviewStatus="2";
				}
			}
		});
		rdoUnAgreeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(rdoUnAgreeNo.isChecked()){
					reviewStatus="2";
				}else{
					reviewStatus="0";
				}
				
			}
		});
		imgReview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);  //隐藏键盘
					// A login uid of 0 opens the login dialog instead of submitting; any exception
					// thrown here is dropped with no message.
					int id=appContext.getLoginUid();
					Log.i("ID************",""+id);
					if(appContext.getLoginUid()!=0)
					{
						reviewTeamAction();
					} 
					
                 else                                   
                 {    
                        //弹出提示框让用户选择登录或注册
                	     UIHelper.showLoginDialog(v.getContext());                	   
                 }
					
					           
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Only T4 loads by record id; every other type, including T1, T2 and "test", loads the
	 * unreviewed detail.
	 */
	private void initView() throws AppException {
		if(type.trim().equals("T4".trim().replace("\"", ""))){
			getTeamDetailById();
		}else{
			getUnReviewTeamDetail();
		}
	}
	
	/**
	 * The back key sets 1003 and finishes before the event is passed to super; other keys go only
	 * to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { //通过点击手机的back键返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1003,new Intent(ReviewTeamDetail.this, Review.class));
			finish();		
		}
			
		return super.onKeyDown(keyCode, event);
		}
	
	private void reviewTeamAction(){
		// Created on the UI thread, so handleMessage runs there and may touch views.
		final Handler mHandler= new Handler(){
			public void handleMessage(Message msg){
				
				if(msg.what==1){ 
					// The toast text is the second comma-separated part of the reply, after its
					// first colon, with braces and quotes removed: for {"code":1,"msg":"ok"}, the
					// part "msg":"ok"} becomes "ok"} and then ok.
					UIHelper.ToastMessage(ReviewTeamDetail.this, reviewTeamResult.split(",")[1].split(":")[1].replace("}", "").replace("\"", ""));
					if(isPushMsg.equals("true")){

						UIHelper.showHome(ReviewTeamDetail.this);	
					}else{
						Intent intent=new Intent(ReviewTeamDetail.this,Review.class);
						setResult(1003,intent);
						finish();
					}						
				}else if(msg.obj!=null){
					((AppException)msg.obj).makeToast(ReviewTeamDetail.this);
				}
			super.handleMessage(msg);
			}
		};		
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// On AppException the field is cleared and message 0 carries the failure, which
					// the handler shows.
					reviewTeamResult=appContext.reviewTeam(String.valueOf(teamId),String.valueOf(appContext.getLoginUid()),reviewStatus);
					
				} catch (AppException e) {
					e.printStackTrace();
					reviewTeamResult=null;
					msg.obj=e;
				}
				// An empty reply counts as a failure, the same as null.
				if (reviewTeamResult!=null && !reviewTeamResult.equals("")) {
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
	 * Loads a team by record id with false as the second argument, then fills name, user, area,
	 * time, intro and the stored apply idea into the suggestion box.
	 */
	private void getTeamDetailById(){
		final Handler mHandler= new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					team=(Team) msg.obj;
					txtTeamName.setText(team.getName());
					txtUserName.setText(team.getUsername());
					txtLocation.setText(team.getAreaname());
					txtCreateTime.setText(team.getCreatetime());
					txtTeamRemark.setText(team.getIntro()); //项目备注
					aSuggest.setText(team.getApplyidea());
					// Status "2" shows the passed text, "3" the not-passed text, and anything else
					// the not-reviewed text.
					if(team.getStatus().equals("2")){
						txtReviewedStatus.setText("通过");
					}else if(team.getStatus().equals("3")){
						txtReviewedStatus.setText("未通过");
					}else{
						txtReviewedStatus.setText("未审核");
					}
					
				}else if(msg.what==0){
					Toast.makeText(getApplicationContext(), "该团队暂无信息。。。", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// On AppException the exception is only printed and team keeps its earlier
					// value, which is null on the first load, so what 0 is sent and the no-info
					// toast shows.
					team = appContext.getTeamDetailByRecodeID(teamId, false);
					
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (team != null &&!team.equals("")) {
					msg.what = 1;
					msg.obj = team;     
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Loads a team awaiting review and shows the team name from getTeamname plus the full address.
	 */
	private void getUnReviewTeamDetail(){
		final Handler mHandler= new Handler(){
			public void handleMessage(Message msg){
				if(msg.what==1){
					team=(Team) msg.obj;
					txtTeamName.setText(team.getTeamname());
						// When an applicant name exists, the label becomes the applicant label and
						// that name is shown; otherwise the team admin is shown under the layout's
						// own label.
						if(team.getApplyname()!=null){
							txtTeamAdminOrTeamApplyName.setText("申请人:");
							txtUserName.setText(team.getApplyname());
						}else{
							txtUserName.setText(team.getTeamadmin());
						}		
				    txtLocation.setText(team.getAreaname());
				    txtCreateTime.setText(team.getCreatetime());
				    txtTeamRemark.setText(team.getIntro());
					txtFullAddress.setText(team.getTeamaddress());	
					// This loader maps "0" to passed and "2" to not passed; any other status
					// leaves the text as it was.
					if(txtReviewedStatus!=null){
						if(team.getStatus().equals("0")){
							txtReviewedStatus.setText("通过");
						}else if(team.getStatus().equals("2")){
							txtReviewedStatus.setText("未通过");
						}
					}				    
					
				}else if(msg.what==0){
					Toast.makeText(getApplicationContext(), "该团队暂无信息。。。", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// As in the other loader, an AppException leaves team unchanged and is only
					// printed.
					team = appContext.getUnReviewTeamDetail(teamId, false);
					
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (team != null &&!team.equals("")) {
					msg.what = 1;
					msg.obj = team;     
				} else {
					msg.what = 0;
				}
				// The message goes to the Handler made on the UI thread, which fills the views for
				// what 1 or shows the no-info toast for what 0.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
