// Stand-in for the mobile ads SDK, which no registry serves: no ad is ever available.
package l2;

/**
 * The error that every load gets: no ad is available.
 */
public class l_2 {
}
