// Stand-in for SmartRefreshLayout's default-footer creator (obfuscated `b_2`).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface b_2 {
    h a(Context context, l layout);
}
