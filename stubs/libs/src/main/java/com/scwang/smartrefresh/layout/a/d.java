// Stand-in for SmartRefreshLayout's default-header creator (obfuscated `d`).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface d {
    i a(Context context, l layout);
}
