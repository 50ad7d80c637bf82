// Stand-in for the colour-picker library that SettingActivity calls, which no registry serves.
package u1;

import android.content.DialogInterface;

/**
 * Told of the chosen colour when OK is pressed.
 */
public interface a_2 {
    void a(DialogInterface dialog, int color, Integer[] colors);
}
