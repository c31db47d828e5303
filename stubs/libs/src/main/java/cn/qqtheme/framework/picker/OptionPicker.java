// Stand-in for AndroidPicker (cn.qqtheme.framework.picker.OptionPicker): the option picker dialog
// (see a.h) with a named listener interface.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import cn.qqtheme.framework.a.h;

import java.util.List;

public class OptionPicker extends h {

    public OptionPicker(Activity activity, List<String> options) {
        super(activity, options);
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public void setOnOptionPickListener(final OnOptionPickListener listener) {
        setOnOptionPickListener(new h.a() {
            @Override
            public void a(int index, String item) {
                listener.onOptionPicked(index, item);
            }
        });
    }
}
