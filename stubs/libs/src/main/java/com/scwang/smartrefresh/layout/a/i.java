// Stand-in for SmartRefreshLayout's refresh-header interface (obfuscated `i`), implemented by a View;
// state: 0 pull, 1 release, 2 refreshing.
package com.scwang.smartrefresh.layout.a;

public interface i {
    void onStateChanged(int state);
}
