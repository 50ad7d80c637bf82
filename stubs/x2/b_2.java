// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package x2;

/**
 * Interstitial load callback: b with the ad, a with the error.
 */
public interface b_2 {
    void b(Object interstitialAd);

    void a(l2.l_2 error);
}
