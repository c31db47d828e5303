// Stand-in for SmartRefreshLayout's refresh-header interface, implemented by a View;
// state: 0 pull, 1 release, 2 refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    void onStateChanged(int state);
}
