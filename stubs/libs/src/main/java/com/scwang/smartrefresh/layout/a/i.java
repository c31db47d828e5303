// Stand-in for SmartRefreshLayout's refresh-header interface (obfuscated name `i`): a view shown
// above the content while pulling down / refreshing.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface i {
    /** The view the layout shows as header. */
    View getView();

    /** One of SmartRefreshLayout.STATE_PULL, STATE_RELEASE, STATE_ACTIVE. */
    void onStateChanged(int state);
}
