/*
 * Shows one push message fetched by id through AppContext on a worker thread. The main-thread
 * handler gets what 1 with the PushInfo, 0 when nothing came back, or -1 with an AppException.
 * showMessage then fills the text views, and order fields appear only for order messages.
 */
package com.zalvolia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalvolia.app.bean.PushInfo;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 推送消息详情：点击通知栏的消息（C2、SA2）打开，按 extra "id" 从服务器读取这条消息；
 * 订单消息另显示订单的商品、数量、快递、收货人和积分
 */
public class MessageDetail extends BaseActivity {

	/** 订单内容的各行 */
	private static final int[] ORDER_ROWS = { R.id.push_order_name_layout, R.id.push_order_amount_layout,
			R.id.push_order_expresscompany, R.id.push_order_expressnumber_layout, R.id.push_order_receiver_layout,
			R.id.push_order_score_layout };

	private AppContext appContext;
	private int messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetail);
		appContext = (AppContext) getApplication();
		// Defaults to 0 when the extra is missing; the request is still made with that value.
		messageId = getIntent().getIntExtra("id", 0);
		findViewById(R.id.head_ic_back).setOnClickListener(UIHelper.finish(this));
		loadMessage();
	}

	/**
	 * 在工作线程读取消息详情，读到后显示
	 */
	private void loadMessage() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Runs on the main thread, where showMessage may touch views.
					showMessage((PushInfo) msg.obj);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MessageDetail.this, getString(R.string.msg_read_detail_fail));
				} else {
					((AppException) msg.obj).makeToast(MessageDetail.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					PushInfo info = appContext.getMessageDetail(messageId, true);
					// A null detail is reported with the fail string rather than as an error.
					msg.what = info == null ? 0 : 1;
					msg.obj = info;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showMessage(PushInfo info) {
		setText(R.id.txt_message_title, info.getTitle());
		setText(R.id.txt_message_date, info.getTime());
		setText(R.id.txt_message_content, info.getContent());
		// A non-null order name marks an order message; all ORDER_ROWS rows are set visible or
		// gone together from this one test.
		boolean isOrder = info.getOrdername() != null;
		for (int row : ORDER_ROWS)
			findViewById(row).setVisibility(isOrder ? View.VISIBLE : View.GONE);
		if (isOrder) {
			setText(R.id.txt_order_name, info.getOrdername());
			setText(R.id.txt_order_amount, info.getAmount());
			setText(R.id.txt_order_expresscompany, info.getExpresscompany());
			setText(R.id.txt_order_expressnumber, info.getExpressnumber());
			setText(R.id.txt_order_receiver, info.getReceiver());
			setText(R.id.txt_order_score, info.getScore());
		}
	}

	/**
	 * Maps null to an empty string, so a missing field shows as blank.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}
}
