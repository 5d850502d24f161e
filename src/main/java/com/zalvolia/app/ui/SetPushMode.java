/*
 * Shows and saves the push settings for the logged-in uid: four checkboxes, plus an email address
 * and a phone number entered through a dialog. initData reads the stored settings and sets the
 * boxes and tip texts before changeSwitchStatus attaches the listeners. Because of this order,
 * those setChecked calls do not run the listeners, so initData shows the email and SMS rows
 * itself. The save button turns the boxes into 0/1 flags and sends them together with the two tip
 * texts.
 */
package com.zalvolia.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolia.app.bean.PushMsgMode;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class SetPushMode extends BaseActivity {

	private CheckBox switchPhone;
	private CheckBox switchEmail;
	private CheckBox switchDesktop;
	private CheckBox switchSMS;
	private EditText edtPhonenum;
	private ImageView imgBack;
	private LinearLayout setPushModeEmailLayout;
	private LinearLayout setPushModeSMSLayout;
	private TextView editEmailTips;
	private TextView editSMSTips;
	private ImageView imgbtnSetPush;
	private AppContext appContext;
	private int pc_push;
	private int email_push;
	private int mobile_push;
	private int phone_push;
	private PushMsgMode push;
	private int typeCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pushmessage_mode);
		initView();
		// Assigned after initView; the listeners set there read it only when clicked, and by then
		// it is set.
		appContext = (AppContext)getApplication();
		initData();
		changeSwitchStatus();
	}

	private void initView() {
		switchPhone = (CheckBox) findViewById(R.id.switch_phone);
		switchDesktop = (CheckBox) findViewById(R.id.switch_desktop);
		switchEmail = (CheckBox) findViewById(R.id.switch_email);
		switchSMS = (CheckBox) findViewById(R.id.switch_sms);
		imgBack = (ImageView) findViewById(R.id.mine_back);
		imgBack.setOnClickListener(UIHelper.finish(this));
		setPushModeEmailLayout = (LinearLayout) findViewById(R.id.set_push_mode_email_layout);
		setPushModeSMSLayout = (LinearLayout) findViewById(R.id.set_push_mode_sms_layout);
		editEmailTips  = (TextView) findViewById(R.id.set_push_mode_email_tips);
		editSMSTips = (TextView) findViewById(R.id.set_push_mode_sms_tips);
		imgbtnSetPush = (ImageView) findViewById(R.id.btn_set_pushmode);
		// Each box maps to one flag: desktop to pc_push, email to email_push, SMS to phone_push
		// and the phone box to mobile_push. initData reads the settings back with the same
		// mapping.
		imgbtnSetPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//上传参数
				if(switchDesktop.isChecked()){
					pc_push = 1;
				}else{
					pc_push = 0;
				}
				if(switchEmail.isChecked()){
					email_push =1;
				}else{
					email_push = 0;
				}
				if(switchSMS.isChecked()){
					phone_push = 1;
				}else{
					phone_push = 0;
				}
				if(switchPhone.isChecked()){
					mobile_push = 1;
				}else{
					mobile_push = 0;
				}
				try {
					// Saves on the UI thread. The tip texts are sent as shown, including the
					// placeholder prompt if no address was entered. The second comma field of the
					// reply is shown as the toast. A failure, or a reply that cannot be cut so,
					// shows its error.
					String result = AppContext.setPushMsgMode(appContext.getLoginUid(),
							email_push, mobile_push, pc_push, phone_push, String.valueOf(editEmailTips.getText()), String.valueOf(editSMSTips.getText()));
					UIHelper.ToastMessage(v.getContext(), result.split(",")[1].split(":")[1].replace("}", "").replace("\"", ""));
				} catch (AppException e) {
					e.printStackTrace();
					e.makeToast(v.getContext());
				} catch (ArrayIndexOutOfBoundsException e) {
					AppException.data(e).makeToast(v.getContext());
				}
			}
		});
		setPushModeEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_Layout(SetPushMode.this,1);
			}
		});
		setPushModeSMSLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog_Layout(SetPushMode.this,0);
			}
		});
	}
	
/**
 * Type 0 edits the phone number shown in editSMSTips, and any other type edits the email address
 * in editEmailTips. The type is kept in typeCode, which the confirm button reads when it is
 * tapped.
 */
private void showDialog_Layout(Context context,int type) {
	typeCode = type;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.set_push_alterdialog, null);
		final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtphonenum);
		AlertDialog.Builder ad1 = new AlertDialog.Builder(context);
		// The dialog cannot be cancelled, so it closes only through a button. Confirm copies the
		// input into the tip text that a save sends, and cancel leaves that text unchanged.
		ad1.setCancelable(false);
		if (typeCode==0) {
			ad1.setTitle("请输入手机号码");// 设置对话框提示信息
		} else {
			ad1.setTitle("请输入邮件地址");// 设置对话框提示信息
		}
		ad1.setView(textEntryView);
		ad1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (typeCode == 0) {
					editSMSTips.setText(edtInput.getText());
				} else {
					editEmailTips.setText(edtInput.getText());
				}
			}
		});
		ad1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 点击取消按钮后响应事件
			}
		});
		ad1.show();
	}

	/**
	 * 判断checkbox按钮状态作为提示
	 */
	private void changeSwitchStatus(){
		// Checking email or SMS shows the row for entering its address, and unchecking hides that
		// row.
		switchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setPushModeEmailLayout.setVisibility(View.VISIBLE);
				}else{
					setPushModeEmailLayout.setVisibility(View.GONE);
				}
			}
		});
		
		switchDesktop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		switchPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setPushModeSMSLayout.setVisibility(View.VISIBLE);
				}else{
					setPushModeSMSLayout.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		try {
			// A null result leaves every box as the layout sets it. A failed read is shown as a
			// toast and also leaves the boxes unchanged.
			push = appContext.getPushMsgMode(appContext.getLoginUid(), false);
			if (push != null) {
				// A stored address is shown only when its channel is enabled; otherwise the tip
				// text keeps its layout value.
				if(push.getEmail_push()==1){
					switchEmail.setChecked(true);
					setPushModeEmailLayout.setVisibility(View.VISIBLE);
					editEmailTips.setText(push.getEamil_num()!=null?push.getEamil_num():"请填写邮件地址");
				}else{
					switchEmail.setChecked(false);
				}
				if(push.getPc_push()==1){
					switchDesktop.setChecked(true);
				}else{
					switchDesktop.setChecked(false);
				}
				if(push.getPhone_push()==1){
					switchSMS.setChecked(true);
					setPushModeSMSLayout.setVisibility(View.VISIBLE);
					editSMSTips.setText(push.getPhone_num()!=null?push.getPhone_num():"请填写手机号码");
				}else{
					switchSMS.setChecked(false);
				}
				if(push.getMobile_push()==1){
					switchPhone.setChecked(true);
				}else{
					switchPhone.setChecked(false);
				}
			}
		} catch (AppException e) {
			e.printStackTrace();
			e.makeToast(this);
		}
	}
}
