/*
 * Maps ASCII digits to the digits of the stored app language, for the clock's date and time text.
 */
package util;

import android.content.Context;

import com.prilavex.dradevan.R;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextFormatter {

    /**
     * Writes each digit of the text in the digits of the stored app language; all else stays.
     */
    public static String format(Context context, String text) {
        int language = PreferenceStore.getInstance().get(context.getString(R.string.prefKeyAppLanguage), 0);
        String code = context.getResources().getStringArray(R.array.language_codes)[language];
        char zero = DecimalFormatSymbols.getInstance(new Locale(code)).getZeroDigit();
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (c >= '0' && c <= '9') {
                // The language index picks a code from language_codes, and that locale's zero
                // digit anchors the shift: with a zero of U+0660, '5' becomes U+0665, while a zero
                // of '0' leaves the text unchanged.
                builder.setCharAt(i, (char) (zero + c - '0'));
            }
        }
        return builder.toString();
    }
}
