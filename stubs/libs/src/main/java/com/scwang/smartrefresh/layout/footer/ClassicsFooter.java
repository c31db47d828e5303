// Stand-in for SmartRefreshLayout's ClassicsFooter: a plain centred text line telling the
// pull-up / release / loading state; c(size) sets its text size in sp.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;

public class ClassicsFooter extends TextView implements h {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        onStateChanged(SmartRefreshLayout.STATE_PULL);
    }

    /** Text size in sp; returns this for chaining. */
    public ClassicsFooter c(float sizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case SmartRefreshLayout.STATE_RELEASE:
                setText("释放立即加载");
                break;
            case SmartRefreshLayout.STATE_ACTIVE:
                setText("正在加载...");
                break;
            default:
                setText("上拉加载更多");
        }
    }
}
