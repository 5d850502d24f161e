/*
 * Shows one team's details for the id passed in the launching intent's "id" extra. onCreate binds
 * the views, hides the join and favorite buttons and wires back to finish, then calls
 * getTeamDetailById. That method fetches the team on a worker thread and posts the outcome to a
 * main-thread handler, which fills the text fields or shows the error. The team field is written
 * by the worker and again by the handler from the message.
 */
package com.zalvolia.app.ui.pointrank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolia.app.bean.Team;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class PointTeamDetail extends BaseActivity {
	private ImageView imgDetailOrReview_title;
	private ImageView imBack;
	private TextView txtTeamName;
	private TextView txtUserName;
	private TextView txtLocation;
	private TextView txtCreateTime;
	private TextView txtPhone;
	private TextView txtRank;
	private TextView txtTeamCreatePenson;
	private ImageView imgTeamHeadPic;

	private AppContext appContext;
	private Team team;
	private String teamId;
	private String typeCode = null;
	private String joinResult;
	private Handler mHandler;
	private ImageView imgVisit;
	private ImageButton imgFaviorite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail);
		// May be null when the extra is absent; it is passed unchanged to getTeamById.
		teamId = getIntent().getStringExtra("id");
		imgVisit=(ImageView)findViewById(R.id.btn_user_join);
		imBack = (ImageView) findViewById(R.id.mine_back);
		imgDetailOrReview_title=(ImageView)findViewById(R.id.team_detailorreview_title_info);
		txtTeamName = (TextView) findViewById(R.id.txt_teamdetail_name);
		txtUserName = (TextView) findViewById(R.id.txt_teamdetail_username);
		txtLocation = (TextView) findViewById(R.id.txt_team_location);
		txtCreateTime = (TextView) findViewById(R.id.txt_team_detail_createtime);
		txtPhone = (TextView) findViewById(R.id.txt_team_detail_phone);
		txtRank = (TextView) findViewById(R.id.txt_team_detail_rank);
		imgFaviorite=(ImageButton)findViewById(R.id.imbtn_head_favorite);		
		txtTeamCreatePenson = (TextView) findViewById(R.id.txt_teamdetail_createperson);
		imgTeamHeadPic=(ImageView)findViewById(R.id.team_detail_head_pic);
		// The join and favorite buttons from the shared team_detail layout stay hidden on this
		// screen.
		imgVisit.setVisibility(View.GONE);
		imgFaviorite.setVisibility(View.GONE);
		appContext = (AppContext) getApplication();
		imBack.setOnClickListener(UIHelper.finish(this));	
		// Called last because the worker it starts reads appContext and its handler writes to the
		// views bound above.
		getTeamDetailById();
	}
	private void getTeamDetailById() {
		// Built on the main thread, so its messages run there and may touch views. A message with
		// what 1 carries the Team; what 0 leaves the layout's default texts; what -1 shows the error.
		final Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					team=(Team)msg.obj;
					String teamPic=team.getTeampic();
					// No image request is made when the team has no picture, so the view keeps its
					// layout default.
					if(teamPic!=null){
						UIHelper.showLoadImage(imgTeamHeadPic, teamPic, "加载头像异常");
					}
					txtTeamName.setText(team.getName());
					// A null admin name, creator name or phone becomes an empty string, while a
					// null rank shows a fallback message instead.
					txtUserName.setText(team.getAdminname()!=null?team.getAdminname():"");
					txtLocation.setText(team.getAreaname());
					txtCreateTime.setText(team.getCreatetime());
					txtTeamCreatePenson.setText(team.getUsername()!=null?team.getUsername():"");
					txtPhone.setText(team.getPhone()!=null?team.getPhone():"");
					txtRank.setText(team.getRk()!=null?team.getRk():"暂无排名信息");
		
				}else if(msg.what==-1){
					((AppException)msg.obj).makeToast(PointTeamDetail.this);
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				super.run();
				Message msg=new Message();			
				try {
					// Runs off the main thread. On AppException the error goes to the handler,
					// which shows it.
					team= appContext.getTeamById(teamId, false);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
					mHandler.sendMessage(msg);
					// Returns here so only the error message is sent, not a second one from the
					// code below.
					return;
				}
				if(team!=null){
					msg.what=1;
					msg.obj=team;
				}else{
					msg.what=0;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
}
