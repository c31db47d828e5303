// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker): an
// AlertDialog around the platform date picker, limited to a range, calling the listener on OK.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.GregorianCalendar;

public class DatePicker {
    private final Activity activity;
    private int startYear, year, month, day, topPadding; // month and day count from 1
    private long min, max;
    private boolean canceledOnTouchOutside;
    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;
    private AlertDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /** Hears year, month and day text (two-digit month and day) when the user confirms. */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** Hears each changed field; index counts from the range's first year, or from 0. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    /** Layout weights: the platform picker lays itself out. */
    public void setUseWeight(boolean useWeight) {
    }

    /** Reset while wheeling: the platform picker keeps the other fields itself. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
    }

    /** Top padding in px. */
    public void setTopPadding(int padding) {
        topPadding = padding;
    }

    /** Latest date. */
    public void setRangeEnd(int year, int month, int day) {
        max = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** Earliest date. */
    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        min = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    /** Selected date. */
    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getSelectedYear() {
        return String.valueOf(year);
    }

    public String getSelectedMonth() {
        return two(month);
    }

    public String getSelectedDay() {
        return two(day);
    }

    /** The title. */
    public void setTitleText(String title) {
        // A title set before show() is dropped here, and show() titles the dialog with the date.
        // AndroidPicker keeps the title for its header.
        if (dialog != null) dialog.setTitle(title);
    }

    /** Shows the picker. */
    public void show() {
        android.widget.DatePicker view = new android.widget.DatePicker(activity);
        view.setPadding(0, topPadding, 0, 0);
        view.setMinDate(min);
        view.setMaxDate(max);
        view.init(year, month - 1, day, (v, y, m, dd) -> changed(y, m + 1, dd));
        setSelectedItem(view.getYear(), view.getMonth() + 1, view.getDayOfMonth()); // as the picker shows it
        dialog = new AlertDialog.Builder(activity).setTitle(getSelectedYear() + "-" + getSelectedMonth() + "-" + getSelectedDay()).setView(view)
                .setPositiveButton(android.R.string.ok, (di, which) -> onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay()))
                .setNegativeButton(android.R.string.cancel, null).show();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void changed(int y, int m, int dd) {
        boolean years = y != year, months = m != month, days = dd != day;
        setSelectedItem(y, m, dd);
        if (onWheelListener == null) return;
        if (years) onWheelListener.onYearWheeled(y - startYear, getSelectedYear());
        if (months) onWheelListener.onMonthWheeled(m - 1, getSelectedMonth());
        if (days) onWheelListener.onDayWheeled(dd - 1, getSelectedDay());
    }

    private static String two(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
