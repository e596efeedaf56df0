// Small replacement for the jzxiang pickerview's OnDateSetListener (not served by any registry): the chosen time, or -1 for no choice.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
	void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
