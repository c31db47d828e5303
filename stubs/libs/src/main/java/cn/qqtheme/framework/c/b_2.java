// Stand-in for AndroidPicker (cn.qqtheme.framework, obfuscated util class c.b_2):
// converts density-independent pixels to pixels.
package cn.qqtheme.framework.c;

import android.content.Context;

public class b_2 {
    /** dp to px, rounded. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
