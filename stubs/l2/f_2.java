// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package l2;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Native-ad loader: every load fails with no ad available.
 */
public class f_2 {
    private final d_2 listener;

    f_2(d_2 listener) {
        this.listener = listener;
    }

    public void a(g_2 request) {
        listener.e(new l_2());
    }

    public static class a_2 {
        private d_2 listener;

        public a_2(Context context, String unitId) {
        }

        public a_2 b(NativeAd.OnNativeAdLoadedListener loadedListener) {
            return this;
        }

        public a_2 c(d_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 d(b3.b_2 options) {
            return this;
        }

        public f_2 a() {
            return new f_2(listener);
        }
    }
}
