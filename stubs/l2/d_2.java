// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package l2;

/**
 * Ad listener: told when a load fails.
 */
public interface d_2 {
    void e(l_2 error);
}
