/*
 * Shows the logged-in user's service hours, points and ranking, fetched in the background on
 * create and again each time the refresh icon is tapped. The picture, gender, level and name come
 * from the cached login info. getScoreThread pairs a new main-thread Handler with a worker thread
 * that posts the score (what 1), a null result (0) or the AppException (-1). Tapping the
 * all-scores area opens AllScoreListActivity.
 */
package com.zalvolia.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.bean.Score;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class MyScoreDetail extends BaseActivity {
	private AppContext appContext;
	private ImageView back;
	private ImageView refresh;
	private ImageView face;
	private ImageView gender;
	private ImageView myLev;
	private TextView userName;
	private TextView servertime;
	private TextView point;
	private TextView ranking;
	private LinearLayout allScoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myscore);
		appContext = (AppContext) getApplication();
		initView();
		initData();
		allScoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyScoreDetail.this, AllScoreListActivity.class));
				
			}
		});
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.user_info_back);
		back.setOnClickListener(UIHelper.finish(this));
		refresh = (ImageView) findViewById(R.id.user_info_refresh);
		face = (ImageView) findViewById(R.id.user_info_userface);
		gender = (ImageView) findViewById(R.id.user_info_gender);
		myLev = (ImageView) findViewById(R.id.user_info_lev);
		userName = (TextView) findViewById(R.id.txt_myscore_username);
		servertime = (TextView) findViewById(R.id.txt_myscore_servertime);
		ranking = (TextView) findViewById(R.id.txt_myscore_rank);
		point = (TextView) findViewById(R.id.txt_myscore_score);
		allScoreLayout = (LinearLayout) findViewById(R.id.user_info_all_score);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScoreThread();

			}
		});
	}

	private void initData() {
		getScoreThread();
	}

	private void getScoreThread() {
		// Created on the calling thread, which is the main thread both from onCreate and from the
		// click listener, so handleMessage can update views. Each call makes its own handler and
		// thread, so overlapping refreshes each update the views when their own reply arrives.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what = 1 updates the screen. A null score (0) or an error (-1) leaves the
				// views as they were; an error is shown as a toast.
				if (msg.what == 1){
					Score score = (Score) msg.obj;
					String userHeadPic = appContext.getLoginInfo().getHeadpic();
					if(userHeadPic != null && !userHeadPic.isEmpty()){
						UIHelper.showLoadImage(face,userHeadPic,"加载用户头像异常");
					}
					// Gender 0 selects the male icon; any other value selects the female one.
					if(appContext.getLoginInfo().getGender() == 0){
						gender.setImageResource(R.drawable.widget_gender_man);
					}else{
						gender.setImageResource(R.drawable.widget_gender_woman);
					}
					// Level 0 leaves the level icon as the layout set it, 1 to 4 map to their own
					// icons, and any other value, including 6 or a negative one, uses the level 5
					// icon.
					switch (appContext.getLoginInfo().getLev()) {
					case 0:
						break;
					case 1:
						myLev.setImageResource(R.drawable.my_level_1);
						break;
					case 2:
						myLev.setImageResource(R.drawable.my_level_2);
						break;
					case 3:
						myLev.setImageResource(R.drawable.my_level_3);
						break;
					case 4:
						myLev.setImageResource(R.drawable.my_level_4);
						break;
					default:
						myLev.setImageResource(R.drawable.my_level_5);
						break;
					}
					userName.setText(appContext.getLoginInfo().getName());
					// Hours arrive as a string, so null is shown as 0 hours; a ranking of 12 is
					// wrapped as 第12名.
					servertime.setText(score.getServertime()==null?"0小时":score.getServertime()+"小时");
					point.setText(score.getPoint()==0?"0分":score.getPoint()+"分");
					ranking.setText(score.getRanking()==0?"第0名":"第"+score.getRanking()+"名");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MyScoreDetail.this);
				}
			}
		};

		// 开一个线程发送请求
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Looks the score up by the logged-in uid as a string. An AppException becomes
					// what -1 with the exception in obj so the handler can toast it.
					Score score = appContext.getMyScoreByUserId(String
							.valueOf(appContext.getLoginUid()));

					if (score != null) {
						msg.what = 1;
						msg.obj = score;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
