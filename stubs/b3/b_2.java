// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package b3;

/**
 * Native-ad options, made by their builder.
 */
public class b_2 {
    public static class a_2 {
        public b_2 a() {
            return new b_2();
        }
    }
}
