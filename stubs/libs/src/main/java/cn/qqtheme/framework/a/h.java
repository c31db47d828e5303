// Stand-in for AndroidPicker (cn.qqtheme.framework, obfuscated option picker a.h): an AlertDialog
// listing the options; tapping one calls the listener with its index and text.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final Activity activity;
    private final List<String> options;
    private a listener;
    private AlertDialog dialog;

    public h(Activity activity, List<String> options) {
        this.activity = activity;
        this.options = new ArrayList<>(options);
    }

    /** The option-picked listener. */
    public abstract static class a {
        public abstract void a(int index, String item);
    }

    public void setOnOptionPickListener(a listener) {
        this.listener = listener;
    }

    /** The dialog's window (for gravity and the like); set it up before t(). */
    public Window z() {
        return dialog().getWindow();
    }

    /** Shows the picker. */
    public void t() {
        dialog().show();
    }

    private AlertDialog dialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setItems(options.toArray(new String[0]), (d, which) -> {
                        if (listener != null) {
                            listener.a(which, options.get(which));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        return dialog;
    }
}
