/*
 * Lets the user pick members of an activity and submit them as its admins. The activity id comes
 * from the "actionid" intent extra, and initView starts a background fetch of the member list.
 * When the list arrives, the fetch handler attaches a checkbox adapter. Row clicks toggle a
 * checkbox and keep memberList in step with the checked ids. The submit button joins those ids
 * with commas and sends them through setActAdmin, whose handler opens MainActivity on success.
 */
package com.zalvolia.app.ui.setadmin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvolia.app.adapter.ListViewCheckBoxTeamMemberAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.ToastUtil;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.ArrayList;
import java.util.List;

public class Setadmin extends BaseActivity {
	private ListView listView;
	private ListViewCheckBoxTeamMemberAdapter boxactMemberAdapter;
	/**
	 * Rows shown in the list; click positions index into it, so it must be the same list the
	 * adapter was built from.
	 */
	private List<UserInfo> actMemberList = new ArrayList<UserInfo>();
	/**
	 * Ids of checked members as strings, in the order they were checked; unchecking removes the
	 * matching id.
	 */
	private List<String> memberList = new ArrayList<String>();
	private String memberId;
	private Button submitButton ;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_act_admin_layout);
		initView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter stores each row's ViewHolder as the view tag; the new checkbox state
				// is also recorded under the row position in the adapter's shared selection map.
				ListViewCheckBoxTeamMemberAdapter.ViewHolder holder = (ListViewCheckBoxTeamMemberAdapter.ViewHolder) arg1.getTag();
				holder.checkBox.toggle();
				ListViewCheckBoxTeamMemberAdapter.getIsSelected().put(arg2,
						holder.checkBox.isChecked());
				
				// Checking adds the id and unchecking removes one equal id string, so each check
				// and uncheck pair leaves memberList as it was.
				if (holder.checkBox.isChecked() == true) {
					memberId = String.valueOf(actMemberList.get(arg2).getId());
					memberList.add(memberId);
				} else {
					memberList.remove(String.valueOf(actMemberList.get(arg2).getId()));
				}

			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String member = "";
				// With nothing checked no request is sent. Otherwise ids are joined with a
				// trailing comma that is then cut off, e.g. ["3","7"] gives "3,7," and then "3,7".
				if (memberList.size() > 0) {
					for (int i = 0; i < memberList.size(); i++) {
						member += memberList.get(i) + ",";
					}
					member = member.subSequence(0, member.length() - 1)
							.toString();
					setActAdmin(getIntent().getStringExtra("actionid"), member);
				}
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.set_act_admin_list);
		submitButton = (Button) findViewById(R.id.set_act_admin_sure);
		backImageView = (ImageView) findViewById(R.id.user_info_back);
		backImageView.setOnClickListener(UIHelper.finish(this));
		getActList(getIntent().getStringExtra("actionid"));
	}

	private void getActList(final String id) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 1 carries the fetched list; what 0 (a null result) changes nothing on
				// screen, and -1 carries an AppException to toast.
				if (msg.what == 1) {
					boxactMemberAdapter = new ListViewCheckBoxTeamMemberAdapter(
							actMemberList, Setadmin.this);

					listView.setAdapter(boxactMemberAdapter);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Setadmin.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					
					// The field is replaced from the worker thread, and the adapter is built from
					// this same list, so click positions index the rows that are shown. A null
					// result or an AppException leaves the list empty; the AppException is shown.
					actMemberList = ApiClient.getActMemberList(id);

					if (actMemberList != null) {
						msg.what = 1;
						msg.obj = actMemberList;

					} else {
						msg.what = 0;
					}

					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void setActAdmin(final String actid, final String userids) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ToastUtil.show(Setadmin.this, "添加成功！！");
					startActivity(new Intent(Setadmin.this, MainActivity.class));
					// On success the screen opens MainActivity and closes itself, so the selection
					// is not kept.
					finish();
				} else if (msg.what == 0) {
					Entity entity = (Entity) msg.obj;
					ToastUtil.show(Setadmin.this, entity.getMessage()
							.toString());
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Setadmin.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {

					Entity entity = ApiClient.setActAdmin(actid, userids);
					// Success is recognised only when the server message matches this exact text;
					// any other message is sent as what 0 and shown as a toast.
					if (entity.getMessage().equals("添加成功!")) {
						msg.what = 1;
						msg.obj = entity;

					} else {
						msg.what = 0;
						msg.obj = entity;
					}

					handler.sendMessage(msg);
				} catch (AppException e) {
					// An AppException is sent on for the handler to show.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

}
