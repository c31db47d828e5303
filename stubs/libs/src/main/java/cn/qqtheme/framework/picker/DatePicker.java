// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker, obfuscated members kept): an
// AlertDialog around the platform date picker, limited to a range, calling the listener on OK.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.GregorianCalendar;

public class DatePicker {
    private final Activity activity;
    private int startYear, year, month, day, padding; // month and day count from 1
    private long min, max;
    private d onDatePickListener;
    private OnWheelListener onWheelListener;
    private AlertDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /** Hears year, month and day text (two-digit month and day) when the user confirms. */
    public abstract static class d {
        public abstract void a(String year, String month, String day);
    }

    /** Hears each changed field; index counts from the range's first year, or from 0. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public void setOnDatePickListener(d listener) {
        onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    /** Wheel looping: the platform picker has no such mode. */
    public void k(boolean cycle) {
    }

    /** Layout weights: the platform picker lays itself out. */
    public void a(boolean useWeight) {
    }

    /** Reset while wheeling: the platform picker keeps the other fields itself. */
    public void b(boolean resetWhileWheel) {
    }

    /** Padding in px. */
    public void s(int padding) {
        this.padding = padding;
    }

    /** Latest date. */
    public void d(int year, int month, int day) {
        max = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** Earliest date. */
    public void c(int year, int month, int day) {
        startYear = year;
        min = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** Selected date. */
    public void e(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String a() {
        return String.valueOf(year);
    }

    public String b() {
        return two(month);
    }

    public String c() {
        return two(day);
    }

    /** The title. */
    public void c(String title) {
        if (dialog != null) dialog.setTitle(title);
    }

    /** Shows the picker. */
    public void t() {
        android.widget.DatePicker view = new android.widget.DatePicker(activity);
        view.setPadding(padding, padding, padding, padding);
        view.setMinDate(min);
        view.setMaxDate(max);
        view.init(year, month - 1, day, (v, y, m, dd) -> changed(y, m + 1, dd));
        e(view.getYear(), view.getMonth() + 1, view.getDayOfMonth()); // as the picker shows it
        dialog = new AlertDialog.Builder(activity).setTitle(a() + "-" + b() + "-" + c()).setView(view)
                .setPositiveButton(android.R.string.ok, (di, which) -> onDatePickListener.a(a(), b(), c()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void changed(int y, int m, int dd) {
        boolean years = y != year, months = m != month, days = dd != day;
        e(y, m, dd);
        if (onWheelListener == null) return;
        if (years) onWheelListener.onYearWheeled(y - startYear, a());
        if (months) onWheelListener.onMonthWheeled(m - 1, b());
        if (days) onWheelListener.onDayWheeled(dd - 1, c());
    }

    private static String two(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
