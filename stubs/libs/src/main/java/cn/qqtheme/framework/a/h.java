// Stand-in for AndroidPicker's option picker (cn.qqtheme.framework, obfuscated a.h): an AlertDialog
// listing the options; tapping one calls the listener with its index and text.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import java.util.List;

public class h {
    private final AlertDialog dialog;
    private a listener;

    public h(Activity activity, List<String> options) {
        dialog = new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), (d, which) -> listener.a(which, options.get(which)))
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public abstract static class a {
        public abstract void a(int index, String item);
    }

    public void setOnOptionPickListener(a listener) {
        this.listener = listener;
    }

    /** The dialog's window. */
    public Window z() {
        return dialog.getWindow();
    }

    /** Shows the picker. */
    public void t() {
        dialog.show();
    }
}
