/*
 * Rejects typed input when the field's current text does not match a pattern built from two digit
 * limits.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuantityDecimalInputFilter implements InputFilter {

    Pattern pattern;

    public QuantityDecimalInputFilter(int maxDigitsBeforePoint, int maxDigitsAfterPoint) {
        // Each limit is lowered by one in its quantifier: (5, 2) builds [0-9]{0,4} before the
        // point and [0-9]{0,1} after it.
        pattern = Pattern.compile("-*[0-9]{0," + (maxDigitsBeforePoint - 1) + "}+((\\.[0-9]{0,"
                + (maxDigitsAfterPoint - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // Tests dest, the text before this edit; "" drops the incoming characters and null keeps
        // them as typed.
        Matcher matcher = pattern.matcher(dest);
        if (!matcher.matches())
            return "";

        return null;
    }
}
