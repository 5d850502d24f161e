/*
 * Collects registration fields, checks them in order, and sends them to the server on a background
 * thread; a Handler created on the UI thread receives the reply and updates the screen. The input
 * is kept in fields so that login() can reuse account and pwd to sign in and, when a nonzero user
 * id comes back, open that user's server info screen.
 */
package com.zalvolia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

public class Register extends BaseActivity{
	private EditText edtPwd;
	private EditText edtValidatePwd;
	private EditText mAccount;
	private EditText mIDCardno;
	private EditText mTel;
	private EditText mRealName;
	private ImageView ibtRegister;
	private ImageView ibtnBack;
	private LinearLayout userRegisterLoading;
	private InputMethodManager imm;
	private AppContext appContext;
	private String account;
	private String pwd;
	private String validatePwd;
	private String idCardno;
	private String tel;
	private String realName;
	private UserInfo user;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		appContext = (AppContext)getApplication();
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mAccount = (EditText) findViewById(R.id.login_account);
		edtPwd = (EditText) findViewById(R.id.login_password);
		edtValidatePwd = (EditText)findViewById(R.id.login_validate_password);
		mRealName = (EditText)findViewById(R.id.truename);
		mTel = (EditText)findViewById(R.id.mTelphone);
		mIDCardno = (EditText) findViewById(R.id.idcardno);
		ibtRegister = (ImageView) findViewById(R.id.register_button);
		ibtnBack = (ImageView) findViewById(R.id.head_ic_back);
		userRegisterLoading = (LinearLayout)findViewById(R.id.user_register_loading_layout);
		ibtnBack.setOnClickListener(UIHelper.finish(this));
		ibtRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 对输入的用户信息过滤
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Values are read into fields once per tap. The checks below show a toast for the
				// first one that fails, in this order: account, password, ID card number, password
				// match after trimming, the account passing the isChineseCharacter check, phone,
				// and real name.
				account = mAccount .getText().toString();
				pwd = edtPwd.getText().toString();
				validatePwd  = edtValidatePwd.getText().toString();
				idCardno = mIDCardno.getText().toString();
				tel = mTel.getText().toString();
				realName = mRealName.getText().toString();
				//用户名称不能为空
				if(StringUtils.isEmpty(account)){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_account_null));
				}else if(StringUtils.isEmpty(pwd)){
				//密码不能为空
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_pwd_null));
				}else if(StringUtils.isEmpty(idCardno)){
				//身份证号不能为空
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_idcardno_null));
				}else if(pwd!=null&&validatePwd!=null&&!(pwd.trim().equals(validatePwd.trim()))){
					//两次输入的密码不相同时
					UIHelper.ToastMessage(v.getContext(), "您输入的密码不一致，请重新输入");
				}else if(StringUtils.isChineseCharacter(account)){
					//用户名不能含有汉字
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_account_not_chinase));
				}else if(StringUtils.isEmpty(tel)){
					//手机号码不能为空
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_tel_null));
				}else if(StringUtils.isEmpty(realName)){
					//真实姓名不能为空
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_register_realname_null));
				}
				else{
					// Stays visible until the handler gets a reply; each branch of the handler
					// hides it again.
					userRegisterLoading.setVisibility(View.VISIBLE);
					// Created inside the click on the UI thread, so handleMessage runs there.
					// Message 1 holds the server text; any other message holds the AppException.
					final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							String result = msg.obj.toString();
							// The reply is cut at commas and colons, and braces and quotes are
							// stripped. For a reply like {"ok":"true","msg":"done"}, the first
							// value is true and the second, done, is shown as the toast.
							if(result.split(",")[0].split(":")[1].replace("}", "").replace("\"", "").equals("true")){
								UIHelper.ToastMessage(Register.this, result.split(",")[1].split(":")[1].replace("}", "").replace("\"", ""));
								userRegisterLoading.setVisibility(View.GONE);
							}else{
								UIHelper.ToastMessage(Register.this, result.split(",")[1].split(":")[1].replace("}", "").replace("\"", ""));
								userRegisterLoading.setVisibility(View.GONE);
								login();
							}
						} else {
							userRegisterLoading.setVisibility(View.GONE);
							((AppException) msg.obj).makeToast(Register.this);
						}
					}

				};
				new Thread() {
					public void run() {			
						Message msg = new Message();
						try {
							// pwd, as typed in the password field, is sent as the password; the
							// confirmation matched it only after trimming.
							String result = appContext.register(account, pwd, idCardno,realName, null, tel, null);
							msg.what =1;
							msg.obj = result;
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
		});
	}
	/**
	 * Signs in off the UI thread with the typed account and password. An id of 0 counts as a
	 * failed sign-in and posts 0; a success saves the login info and posts 1.
	 */
	private void login() {
		// 用户登陆
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only message 1 acts, opening the server info screen for the signed-in user's id;
				// 0 and -1 are dropped.
				if (msg.what == 1) {
					if (user != null) {
						UIHelper.showServerInfo(Register.this, user.getId());
					}
				}
			}

		};

		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					user = appContext.loginVerify(account, pwd, 0);
					if (user.getId() != 0) {
						appContext.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = null;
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
