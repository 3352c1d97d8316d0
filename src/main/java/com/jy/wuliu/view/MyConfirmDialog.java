/*
 * Two-button confirm dialog with a caller-supplied title and labels; it forwards taps to
 * ClickListenerInterface and does not dismiss itself on a button tap.
 */
package com.jy.wuliu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jy.wuliu.R;

/**
 * 两个选项的确认框，点击后由调用方决定何时关闭
 */
public class MyConfirmDialog extends Dialog {

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	private ClickListenerInterface clickListenerInterface;

	public MyConfirmDialog(Context context, String title, String confirmText, String cancelText) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_confirm);
		// Four fifths of the screen width: a 1080-pixel-wide screen gives 864.
		getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Tapping outside closes the dialog without calling doCancel, so doCancel does not cover
		// every way it can close.
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.confirm_title)).setText(title);
		TextView ok = (TextView) findViewById(R.id.confirm_ok);
		TextView cancel = (TextView) findViewById(R.id.confirm_cancel);
		ok.setText(confirmText);
		cancel.setText(cancelText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the buttons do nothing.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
