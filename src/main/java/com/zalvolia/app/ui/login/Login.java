/*
 * Signs the user in: it checks that both fields are not blank, then verifies the account through
 * AppContext on a worker thread and reports back on the main thread. On success the login info is
 * saved, a success toast shows, result code 100 is set and the screen closes. A reply with id 0
 * shows the server's message, and an AppException shows its own toast.
 */
package com.zalvolia.app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.app.common.StringUtils;
import com.zalvolia.app.common.UIHelper;
import com.zalvolia.app.ui.BaseActivity;
import com.zalvolia.app.ui.Register;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.appconfig.AppException;
import com.zalvolia.volunteermobile.R;

/**
 * 用户登录
 */
public class Login extends BaseActivity {

	private EditText mAccount;
	private EditText mPwd;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		appContext = (AppContext) getApplication();
		mAccount = (EditText) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				// Blank means null, empty or spaces only, so a password made of spaces is rejected
				// too.
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_accountname_null));
				} else if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				} else {
					login(account, pwd);
				}
			}
		});
		// 没有账号时打开注册
		findViewById(R.id.txt_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Register.class));
			}
		});
	}

	private void login(final String account, final String pwd) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(Login.this, R.string.msg_login_success);
					// Result 100 tells a caller that used startActivityForResult that login
					// succeeded.
					setResult(100);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(Login.this, ((UserInfo) msg.obj).getMessage());
				} else {
					((AppException) msg.obj).makeToast(Login.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					UserInfo user = appContext.loginVerify(account, pwd, 0);
					// A user id of 0 is how a rejected login comes back, and its message explains
					// why.
					if (user.getId() != 0) {
						// Saved on the worker thread before the message is sent, so the success
						// path sees the new login state.
						appContext.saveLoginInfo(user);
						msg.what = 1;
					} else {
						msg.what = 0;
					}
					msg.obj = user;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
