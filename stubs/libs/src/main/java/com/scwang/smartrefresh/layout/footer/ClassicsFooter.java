// Stand-in for SmartRefreshLayout's ClassicsFooter: a centred text line telling the pull-up state;
// c(size) sets its text size in sp.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.h;

public class ClassicsFooter extends TextView implements h {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ClassicsFooter c(float sizeSp) {
        setTextSize(sizeSp);
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        setText(new String[]{"上拉加载更多", "释放立即加载", "正在加载..."}[state]);
    }
}
