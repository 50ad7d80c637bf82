// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package x2;

import android.app.Activity;
import android.content.Context;

/**
 * An interstitial ad. A load never gives one: the callback gets the no-ad error.
 */
public abstract class a_2 {
    public static void b(Context context, String unitId, l2.g_2 request, b_2 callback) {
        callback.a(new l2.l_2());
    }

    public abstract void c(l2.k_2 callback);

    public abstract void e(Activity activity);
}
