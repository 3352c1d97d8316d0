/*
 * Login dialog with username and password fields whose buttons only forward to the
 * ClickListenerInterface set by the caller, which reads the fields through the getters and decides
 * when to dismiss.
 */
package com.jy.wuliu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jy.wuliu.R;

/**
 * 登录框：用户名、密码、登录、注册、关闭
 */
public class LoginDialog extends Dialog {

	public interface ClickListenerInterface {
		void doRegister();

		void doLogin();

		void doclose();
	}

	private ClickListenerInterface clickListenerInterface;
	private EditText username;
	private EditText password;

	public LoginDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_login);
		// 17/20 of the screen width: on a 1080-pixel-wide screen the dialog is 918 pixels wide.
		getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 17 / 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before a listener is set are ignored.
				if (clickListenerInterface == null) {
					return;
				}
				if (v.getId() == R.id.login_login) {
					clickListenerInterface.doLogin();
				} else if (v.getId() == R.id.login_register) {
					clickListenerInterface.doRegister();
				} else {
					clickListenerInterface.doclose();
				}
			}
		};
		findViewById(R.id.login_login).setOnClickListener(click);
		findViewById(R.id.login_register).setOnClickListener(click);
		findViewById(R.id.login_close).setOnClickListener(click);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public String getUsername() {
		// The username is trimmed; the password is returned as typed, so leading or trailing
		// spaces stay part of it.
		return username.getText().toString().trim();
	}

	public String getPassword() {
		return password.getText().toString();
	}
}
