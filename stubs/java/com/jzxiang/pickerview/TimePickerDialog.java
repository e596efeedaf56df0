// Small replacement for the jzxiang pickerview's TimePickerDialog (not served by any registry): a day list and Android's TimePicker in a dialog.
package com.jzxiang.pickerview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class TimePickerDialog extends DialogFragment {

	private OnDateSetListener callBack;
	private long minMillseconds, maxMillseconds, currentMillseconds;
	private String title, cancel, sure;
	private boolean cyclic;
	private int themeColor;

	private NumberPicker dayPicker;
	private TimePicker timePicker;
	// Start of each day that can be chosen, from the day of minMillseconds to the day of maxMillseconds.
	private List<Long> days;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		days = new ArrayList<Long>();
		List<String> labels = new ArrayList<String>();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(minMillseconds);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		int current = 0;
		do {
			if (currentMillseconds >= day.getTimeInMillis()) {
				current = days.size();
			}
			days.add(day.getTimeInMillis());
			labels.add(format.format(new Date(day.getTimeInMillis())));
			day.add(Calendar.DAY_OF_MONTH, 1);
		} while (day.getTimeInMillis() <= maxMillseconds);

		dayPicker = new NumberPicker(getActivity());
		dayPicker.setMinValue(0);
		dayPicker.setMaxValue(days.size() - 1);
		dayPicker.setDisplayedValues(labels.toArray(new String[labels.size()]));
		dayPicker.setWrapSelectorWheel(cyclic);
		dayPicker.setValue(current);

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentMillseconds);
		timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(true);
		timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(now.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(dayPicker);
		layout.addView(timePicker);

		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setView(layout)
				.setPositiveButton(sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onDateSet(TimePickerDialog.this, getChosen());
					}
				})
				// "No choice" reaches the listener as -1.
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onDateSet(TimePickerDialog.this, -1);
					}
				}).create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
	}

	// The chosen day and time, kept within the bounds.
	private long getChosen() {
		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(days.get(dayPicker.getValue()));
		chosen.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
		chosen.set(Calendar.MINUTE, timePicker.getMinute());
		return Math.min(Math.max(chosen.getTimeInMillis(), minMillseconds),
				maxMillseconds);
	}

	public static class Builder {
		private TimePickerDialog dialog = new TimePickerDialog();

		// The only type the app asks for, DAY_HOUR_MIN, is what this dialog shows.
		public Builder setType(Type type) {
			return this;
		}

		public Builder setCallBack(OnDateSetListener callBack) {
			dialog.callBack = callBack;
			return this;
		}

		public Builder setMinMillseconds(long millseconds) {
			dialog.minMillseconds = millseconds;
			return this;
		}

		public Builder setMaxMillseconds(long millseconds) {
			dialog.maxMillseconds = millseconds;
			return this;
		}

		public Builder setCurrentMillseconds(long millseconds) {
			dialog.currentMillseconds = millseconds;
			return this;
		}

		public Builder setTitleStringId(String title) {
			dialog.title = title;
			return this;
		}

		public Builder setCancelStringId(String cancel) {
			dialog.cancel = cancel;
			return this;
		}

		public Builder setSureStringId(String sure) {
			dialog.sure = sure;
			return this;
		}

		public Builder setCyclic(boolean cyclic) {
			dialog.cyclic = cyclic;
			return this;
		}

		public Builder setThemeColor(int color) {
			dialog.themeColor = color;
			return this;
		}

		// Android's pickers draw their own wheels, so the wheel colours and text size are not used.
		public Builder setWheelItemTextNormalColor(int color) {
			return this;
		}

		public Builder setWheelItemTextSelectorColor(int color) {
			return this;
		}

		public Builder setWheelItemTextSize(int size) {
			return this;
		}

		public TimePickerDialog build() {
			return dialog;
		}
	}
}
