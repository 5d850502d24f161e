/*
 * Shows the records of one plan, whose id comes from the "planId" extra, and lets the user add a
 * note to it. Loading and adding both call ApiClient on a new Thread. Each passes the result or
 * the AppException back through a Handler made on the main thread, with what 1 for success and -1
 * for failure. A successful add clears the input and calls loadRecords again, so the list always
 * comes fresh from the server rather than being patched on the device.
 */
package com.zalvolia.app.ui.update;

import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvolia.app.adapter.ListViewPlanAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.Entity;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 项目记录：列出项目（extra "planId"）的记录，并为项目添加一条记录
 */
public class MyAction extends BaseActivity {
	private ListView listRecord;
	private EditText edtNote;
	private AppContext appContext;
	private String planId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaction);
		appContext = (AppContext) getApplication();
		planId = getIntent().getStringExtra("planId");
		findViewById(R.id.mine_back).setOnClickListener(UIHelper.finish(this));
		listRecord = (ListView) findViewById(R.id.frame_listview_myaction);
		edtNote = (EditText) findViewById(R.id.edt_commit_project_content);
		findViewById(R.id.commit_project_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is sent exactly as typed; empty text is not stopped here.
				uploadNote(edtNote.getText().toString());
			}
		});
		loadRecords();
	}

	/**
	 * 加载项目的记录
	 */
	private void loadRecords() {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// The cast relies on getActionRecordList returning a List of SearchMessage; each
				// load replaces the adapter.
				if (msg.what == 1)
					listRecord.setAdapter(new ListViewPlanAdapter(MyAction.this,
							(List<SearchMessage>) msg.obj, R.layout.action_listitem));
				else
					((AppException) msg.obj).makeToast(MyAction.this);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = ApiClient.getActionRecordList(planId);
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 添加记录，显示服务器的消息；成功后清空输入并重新加载记录
	 */
	private void uploadNote(final String note) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Entity entity = (Entity) msg.obj;
					UIHelper.ToastMessage(MyAction.this, entity.getMessage());
					// Only the string "false" counts as success. A null or any other value keeps
					// the typed text for another try, while the server's message is still shown.
					if ("false".equals(entity.getIsError())) {
						edtNote.setText("");
						loadRecords();
					}
				} else {
					((AppException) msg.obj).makeToast(MyAction.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Uploads under the logged-in uid, which is 0 when nobody is logged in.
					msg.obj = ApiClient.uploadActionNote(planId, String.valueOf(appContext.getLoginUid()), note);
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
