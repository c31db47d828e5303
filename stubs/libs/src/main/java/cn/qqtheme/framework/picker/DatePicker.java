// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.DatePicker, obfuscated members kept):
// an AlertDialog around the platform date picker, limited to a range, calling the listener on OK.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    private final Activity activity;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year, month, day; // selection; month and day count from 1
    private boolean cycle, useWeight, resetWhileWheel = true;
    private int padding;
    private d onDatePickListener;
    private OnWheelListener onWheelListener;
    private AlertDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    /** Called with year, month and day text (month and day two digits) when the user confirms. */
    public abstract static class d {
        public abstract void a(String year, String month, String day);
    }

    /** Called as each field of the date changes; index counts from the range start (year) or from 0. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public void setOnDatePickListener(d listener) {
        this.onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.onWheelListener = listener;
    }

    /** Wheel looping flag: kept, the platform picker has no such mode. */
    public void k(boolean cycle) {
        this.cycle = cycle;
    }

    /** Layout weight flag: kept, the platform picker lays itself out. */
    public void a(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** Reset-while-wheeling flag: kept, the platform picker keeps the other fields itself. */
    public void b(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /** Padding in px around the date view. */
    public void s(int padding) {
        this.padding = padding;
    }

    /** Latest date that can be chosen (month from 1). */
    public void d(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** Earliest date that can be chosen (month from 1). */
    public void c(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    /** Selected date (month from 1); clamped into the range when shown. */
    public void e(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Selected year text. */
    public String a() {
        return String.valueOf(year);
    }

    /** Selected month text, two digits. */
    public String b() {
        return two(month);
    }

    /** Selected day text, two digits. */
    public String c() {
        return two(day);
    }

    /** Sets the title text. */
    public void c(String title) {
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    /** Shows the picker. */
    public void t() {
        long min = millis(startYear, startMonth, startDay);
        long max = millis(endYear, endMonth, endDay);
        long selected = Math.max(min, Math.min(max, millis(year, month, day)));
        Calendar sel = Calendar.getInstance();
        sel.setTimeInMillis(selected);
        year = sel.get(Calendar.YEAR);
        month = sel.get(Calendar.MONTH) + 1;
        day = sel.get(Calendar.DAY_OF_MONTH);

        android.widget.DatePicker view = new android.widget.DatePicker(activity);
        view.setPadding(padding, padding, padding, padding);
        view.setMinDate(min);
        view.setMaxDate(max);
        view.init(year, month - 1, day, (v, y, m0, dd) -> onChanged(y, m0 + 1, dd));
        dialog = new AlertDialog.Builder(activity)
                .setTitle(a() + "-" + b() + "-" + c())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (DialogInterface di, int which) -> {
                    if (onDatePickListener != null) {
                        onDatePickListener.a(a(), b(), c());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void onChanged(int y, int m, int dd) {
        boolean yearChanged = y != year, monthChanged = m != month, dayChanged = dd != day;
        year = y;
        month = m;
        day = dd;
        if (onWheelListener == null) {
            return;
        }
        if (yearChanged) {
            onWheelListener.onYearWheeled(y - startYear, a());
        }
        if (monthChanged) {
            onWheelListener.onMonthWheeled(m - 1, b());
        }
        if (dayChanged) {
            onWheelListener.onDayWheeled(dd - 1, c());
        }
    }

    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
