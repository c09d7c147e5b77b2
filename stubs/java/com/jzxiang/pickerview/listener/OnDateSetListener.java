// Stand-in for the jzxiang pickerview library (not served by a reachable registry): receives the
// time picked in a TimePickerDialog, in milliseconds.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
