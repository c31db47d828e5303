// Stand-in for SmartRefreshLayout's refresh-footer interface (obfuscated `h`), implemented by a View;
// state: 0 pull, 1 release, 2 loading.
package com.scwang.smartrefresh.layout.a;

public interface h {
    void onStateChanged(int state);
}
