/*
 * Shows a dialog pairing a DatePicker with a 24-hour TimePicker, preset from the initial text, and
 * writes the confirmed choice into the given EditText in the same pattern. Cancel leaves the field
 * unchanged.
 */
package com.jy.wuliu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.jy.wuliu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，结果以 yyyy-MM-dd HH:mm 写入输入框
 */
public class DateTimePickDialogUtil {

	/**
	 * Parses initDateTime and also formats the result, so the initial text is only picked up if it
	 * matches this pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		// Empty or unparseable initial text leaves the calendar at the current time, so the
		// pickers open on now.
		if (FormatUtil.isNoEmpty(initDateTime)) {
			try {
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
			}
		}
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_date_time_pick, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dtp_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.dtp_time);
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged; no change listener is needed because the values are read on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds keep the current clock value, but the pattern drops them, so
						// hour 14 and minute 5 end the text as 14:05.
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(format.format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
