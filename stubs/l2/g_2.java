// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package l2;

/**
 * An ad request, made by its builder.
 */
public class g_2 {
    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
