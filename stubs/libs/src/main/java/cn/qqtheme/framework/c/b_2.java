// Stand-in for AndroidPicker's util class (cn.qqtheme.framework, obfuscated c.b_2).
package cn.qqtheme.framework.c;

import android.content.Context;

public class b_2 {
    /** dp to px, rounded. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
