/*
 * Shows the logged-in user's service hours, rank and recent activities. initView binds the views,
 * shows a LoadingDialog and starts getUserServerTimeInfoThread. That method fetches the user
 * record on a worker thread and posts the outcome to a Handler on the UI thread. The handler
 * dismisses the dialog in both outcomes. On success it fills the header and builds the activity
 * list from the record's recent field.
 */
package com.zalvolia.app.ui.pointrank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolia.app.adapter.ListViewUserActionsAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.widget.LoadingDialog;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.volunteermobile.R;

import java.util.List;

public class PersonalServerTimeActivity extends BaseActivity{

	private ImageView picImageView;
	private ImageView genderImageView;
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView rankTextView;
	private ImageView backImageView;
	private UserInfo userInfo;
	private ListView actionListView;
	private List<UserInfo> actionsList;
	private ListViewUserActionsAdapter adapter;
	private AppContext appContext;
	private LoadingDialog loading;
	private TextView nullTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_servertime_layout);
		initView();
	}
	
	private void initView(){
		
		appContext = (AppContext) getApplication();
		
		picImageView = (ImageView) findViewById(R.id.user_info_userface);
		
		genderImageView = (ImageView) findViewById(R.id.user_info_gender);
		
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		
		backImageView.setOnClickListener(UIHelper.finish(this));
		
		nameTextView =  (TextView) findViewById(R.id.user_info_username);
		
		timeTextView = (TextView) findViewById(R.id.server_time);
		
		
		rankTextView = (TextView) findViewById(R.id.server_rank);
		
		nullTextView = (TextView) findViewById(R.id.action_null);
		
		// Stays hidden until the fetched list turns out to be empty.
		nullTextView.setVisibility(View.GONE);
		
		actionListView = (ListView) findViewById(R.id.server_actions);
		
		// Shown before the fetch starts; both handler branches dismiss it.
		loading = new LoadingDialog(this);
		loading.show();
		
		
		getUserServerTimeInfoThread();
		
	}
	
	
	private void getUserServerTimeInfoThread(){
		

		// Runs on the UI thread. It reads the userInfo field, which the worker writes before
		// sendMessage.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					loading.dismiss();
					String userPic = userInfo.getHeadpic();
					UIHelper.showUserFace(picImageView, userPic);
					nameTextView.setText(userInfo.getVname());
					// Gender 0 is shown as male and any other value as female.
					if(userInfo.getGender() == 0){
						genderImageView.setImageResource(R.drawable.widget_gender_man);

					}else{
						genderImageView.setImageResource(R.drawable.widget_gender_woman);
					}
					// Adds unit suffixes, so 12 becomes 12小时 and a rank of 3 becomes 3名.
					timeTextView.setText(userInfo.getServertime()+"小时");
					rankTextView.setText(userInfo.getRanking()+"名");
					// The recent field is turned into a string and reparsed with fastjson into
					// UserInfo items.
					actionsList = JSON.parseArray(userInfo.getRecent().toString(), UserInfo.class);
					// An empty list still gets an adapter; the only addition is the placeholder
					// text.
					if(actionsList.size() <=0){
						nullTextView.setVisibility(View.VISIBLE);
					}
					adapter = new ListViewUserActionsAdapter(PersonalServerTimeActivity.this, actionsList,
							R.layout.server_action_item);

					actionListView.setAdapter(adapter);
				} else if (msg.what == 0) {
					loading.dismiss();
				}
			}
		};


		new Thread() { // 匿名内部类
			public void run() {
				Message msg = new Message();
				// The uid is sent as a string, and a null reply counts as failure.
				userInfo = ApiClient.getUserServerTime(String.valueOf(appContext.getLoginUid()));
				
				if (userInfo != null) {
					msg.what = 1;// 成功
					msg.obj = userInfo;
				} else {
					msg.what = 0;// 失败
					msg.obj = getString(R.string.http_exception_error);
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
