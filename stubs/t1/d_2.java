// Stand-in for the colour-picker library that SettingActivity calls, which no registry serves.
package t1;

/**
 * Told of each colour picked on the wheel.
 */
public interface d_2 {
    void a(int color);
}
