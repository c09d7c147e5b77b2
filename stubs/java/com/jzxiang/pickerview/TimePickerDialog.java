// Stand-in for the jzxiang pickerview library (not served by a reachable registry): a dialog with
// wheels for year, month, day, hour and minute between a minimum and a maximum time; its sure button
// hands the picked time to the OnDateSetListener, its cancel button closes it.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder b;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (b == null) b = new Builder();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(b.themeColor);
        TextView cancel = text(b.cancel, Color.WHITE), title = text(b.title, Color.WHITE), sure = text(b.sure, Color.WHITE);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        Calendar min = calendar(b.min), max = calendar(b.max), now = calendar(Math.max(b.min, Math.min(b.max, b.current)));
        String[] units = {b.year, b.month, b.day, b.hour, b.minute};
        int[] from = {min.get(Calendar.YEAR), 1, 1, 0, 0}, to = {max.get(Calendar.YEAR), 12, 31, 23, 59};
        for (int i = 0; i < 5; i++) {
            NumberPicker wheel = new NumberPicker(getContext());
            wheel.setMinValue(from[i]);
            wheel.setMaxValue(to[i]);
            wheel.setValue(now.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheel.setWrapSelectorWheel(b.cyclic);
            wheel.setTextColor(b.selectorColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize, getResources().getDisplayMetrics()));
            if (i < 2) wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fitDays());
            wheels[i] = wheel;
            TextView unit = text(units[i], b.normalColor);
            unit.setPadding(0, 0, 8, 0);
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(unit);
        }
        fitDays();
        root.addView(row);
        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> {
            if (b.listener != null) b.listener.onDateSet(this, picked());
            dismiss();
        });
        return root;
    }

    private TextView text(String s, int color) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        t.setPadding(24, 24, 24, 24);
        return t;
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' time, kept between the minimum and the maximum. */
    private long picked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(), wheels[3].getValue(), wheels[4].getValue());
        // In the library the wheels only offer values inside the minimum and maximum, but here the
        // month, day, hour and minute wheels always span their full ranges and an out-of-range
        // pick is clamped instead. For example, a minute before the minimum returns the minimum
        // itself.
        return Math.max(b.min, Math.min(b.max, c.getTimeInMillis()));
    }

    public static class Builder {
        private OnDateSetListener listener;
        private String cancel = "Cancel", sure = "OK", title = "", year = "", month = "", day = "", hour = "", minute = "";
        private boolean cyclic = true;
        private long min = 0, max = Long.MAX_VALUE / 2, current = System.currentTimeMillis();
        private int themeColor = Color.DKGRAY, normalColor = Color.GRAY, selectorColor = Color.BLACK, textSize = 12;
        private Type type = Type.ALL;

        public Builder setCallBack(OnDateSetListener listener) { this.listener = listener; return this; }
        public Builder setCancelStringId(String s) { cancel = s; return this; }
        public Builder setSureStringId(String s) { sure = s; return this; }
        public Builder setTitleStringId(String s) { title = s; return this; }
        public Builder setYearText(String s) { year = s; return this; }
        public Builder setMonthText(String s) { month = s; return this; }
        public Builder setDayText(String s) { day = s; return this; }
        public Builder setHourText(String s) { hour = s; return this; }
        public Builder setMinuteText(String s) { minute = s; return this; }
        public Builder setCyclic(boolean cyclic) { this.cyclic = cyclic; return this; }
        public Builder setMinMillseconds(long millis) { min = millis; return this; }
        public Builder setMaxMillseconds(long millis) { max = millis; return this; }
        public Builder setCurrentMillseconds(long millis) { current = millis; return this; }
        public Builder setThemeColor(int color) { themeColor = color; return this; }
        /**
         * The type is stored but never read, so this stub always shows all five wheels, where the
         * library shows only the wheels that the type names.
         */
        public Builder setType(Type type) { this.type = type; return this; }
        public Builder setWheelItemTextNormalColor(int color) { normalColor = color; return this; }
        public Builder setWheelItemTextSelectorColor(int color) { selectorColor = color; return this; }
        public Builder setWheelItemTextSize(int size) { textSize = size; return this; }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.b = this;
            return dialog;
        }
    }
}
