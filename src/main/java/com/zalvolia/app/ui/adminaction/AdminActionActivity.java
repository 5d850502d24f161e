/*
 * Lists the activities tied to the logged-in user and opens the scan screen for the one tapped.
 * getCurrentActive fetches the list with ApiClient on a worker thread and posts a message to a
 * main-thread handler. A message with what 1 carries the list and builds the adapter; any other
 * value (0 for no list, -1 for an AppException) only reveals txtDisplayMessage.
 */
package com.zalvolia.app.ui.adminaction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolia.app.adapter.ListViewAdminActiveAdapter;
import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

import java.util.List;

public class AdminActionActivity extends BaseActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getApplication();
		setContentView(R.layout.current_active);
		initView();
		getCurrentActive();
	}

	private ListView listActive;
	private ImageView imgBack;
	private ListViewAdminActiveAdapter adapter;
	private TextView txtDisplayMessage;
	private List<SearchMessage> list;
	private AppContext ac;

	/**
	 * 初始化UI组件
	 */
	private void initView() {
		listActive = (ListView) findViewById(R.id.listCurrentActive);
		txtDisplayMessage = (TextView) findViewById(R.id.txtdisplayMessage);
		imgBack = (ImageView) findViewById(R.id.mine_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		// The row position indexes list directly; rows exist only after the handler has set the
		// adapter from a non-null list, so list is filled before any click.
		listActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						UIHelper.showScan(ac,String.valueOf(list.get(position).getAct_id()));
					}
				});
	}

	private void getCurrentActive() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					list = (List<SearchMessage>) msg.obj;
					adapter = new ListViewAdminActiveAdapter(ac, list,
							R.layout.list_action_item_index);
					listActive.setAdapter(adapter);
				} else {
					txtDisplayMessage.setVisibility(View.VISIBLE);
				}

			}
		};
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The worker writes list itself; the handler then assigns the same object
					// again from msg.obj on the main thread.
					list = ApiClient.getActiveListByUserId(String.valueOf(ac.getLoginInfo().getId()));
					if (list != null) {
						msg.what = 1;			
						msg.obj = list;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent in every case, so the UI learns of success, empty result and
				// failure alike.
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

}
