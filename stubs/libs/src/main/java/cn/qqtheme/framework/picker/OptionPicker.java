// Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework.picker): an AlertDialog listing the
// options; tapping one calls the listener with its index and text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import java.util.List;

public class OptionPicker {
    private final AlertDialog dialog;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, List<String> options) {
        // Reports on tap; AndroidPicker's wheel picker reports only on confirm.
        dialog = new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), (d, which) -> listener.onOptionPicked(which, options.get(which)))
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    /** The dialog's window. */
    public Window getWindow() {
        return dialog.getWindow();
    }

    /** Shows the picker. */
    public void show() {
        dialog.show();
    }
}
