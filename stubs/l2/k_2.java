// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package l2;

/**
 * Full-screen ad callbacks.
 */
public interface k_2 {
    void a();

    void b();

    void d();

    void e();
}
