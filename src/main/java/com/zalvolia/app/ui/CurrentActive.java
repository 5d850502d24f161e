/*
 * Lists the current actions the logged-in user is responsible for and acts on the tapped one
 * according to the admin extra: open Setadmin, sign in, or open the scanner. ApiClient fetches the
 * list on a worker thread into the list field. The main-thread handler builds the adapter from
 * that same list, so item positions map straight to list entries.
 */
package com.zalvolia.app.ui;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewAdminActiveAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.setadmin.Setadmin;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 我负责的当前活动：按 extra "admin" 选择活动后，"setadmin" 设置活动负责人，"sign" 签到，否则扫一扫
 */
public class CurrentActive extends BaseActivity {
	private ListView listActive;
	private TextView txtDisplayMessage;
	private List<SearchMessage> list;
	private AppContext appContext;
	/**
	 * Mode comes from the intent extra admin; null or any other value means scan.
	 */
	private String admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_active);
		appContext = (AppContext) getApplication();
		admin = getIntent().getStringExtra("admin");
		listActive = (ListView) findViewById(R.id.listCurrentActive);
		txtDisplayMessage = (TextView) findViewById(R.id.txtdisplayMessage);
		findViewById(R.id.mine_back).setOnClickListener(UIHelper.finish(this));
		listActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items can only be tapped after the adapter is set, by which time list has been
				// filled.
				String actId = list.get(position).getAct_id();
				if ("setadmin".equals(admin)) {
					Intent intent = new Intent(CurrentActive.this, Setadmin.class);
					intent.putExtra("actionid", actId);
					startActivity(intent);
				} else if ("sign".equals(admin)) {
					sign(actId);
				} else {
					UIHelper.showScan(CurrentActive.this, actId);
				}
			}
		});
		getCurrentActive();
	}

	/**
	 * 加载我负责的当前活动，没有时显示提示
	 */
	private void getCurrentActive() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					listActive.setAdapter(new ListViewAdminActiveAdapter(CurrentActive.this, list,
							R.layout.current_active_item));
				} else {
					// Shown both when the server gives no list (what 0) and on an error (what -1);
					// only the error also shows a toast.
					txtDisplayMessage.setVisibility(View.VISIBLE);
					if (msg.what == -1)
						((AppException) msg.obj).makeToast(CurrentActive.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Written from the worker thread; the handler reads it only after the message
					// arrives.
					list = ApiClient.getActiveListByUserId(String.valueOf(appContext.getLoginUid()));
					msg.what = list != null ? 1 : 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 签到：未签到时签到，并显示服务器的消息
	 */
	private void sign(final String actId) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					UIHelper.ToastMessage(CurrentActive.this, ((Entity) msg.obj).getMessage());
				else
					((AppException) msg.obj).makeToast(CurrentActive.this);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				String uid = String.valueOf(appContext.getLoginUid());
				try {
					Entity entity = ApiClient.isSign(actId, uid);
					// When isSign returns isError false, the real sign call is made and its result
					// replaces it; otherwise the isSign reply's message is shown as it is.
					if ("false".equals(entity.getIsError()))
						entity = ApiClient.sign(actId, uid);
					msg.what = 1;
					msg.obj = entity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
