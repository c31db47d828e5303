// Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework.picker): the option picker (a.h)
// with a named listener interface.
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

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        setOnOptionPickListener(new h.a() {
            @Override
            public void a(int index, String item) {
                listener.onOptionPicked(index, item);
            }
        });
    }
}
