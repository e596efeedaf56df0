// Small replacement for the jzxiang pickerview's Type (not served by any registry): which fields the picker offers.
package com.jzxiang.pickerview.data;

public enum Type {
	// a day between the bounds, then hour and minute
	DAY_HOUR_MIN
}
