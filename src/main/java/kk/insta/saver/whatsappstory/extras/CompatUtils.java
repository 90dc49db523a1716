/*
 * Converts dp to pixels by display density, rounding to nearest: 10 dp at density 2.75 gives 28
 * px.
 */
package kk.insta.saver.whatsappstory.extras;

import android.content.Context;

public class CompatUtils{
    public static int dp2px(Context ctx, float dpValue)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale+0.5f);
    }
}
