/*
 * Turns typed quantity text into an int, falling back to 0 so callers never see
 * NumberFormatException.
 */
package com.prilevio.compracomigo.util;

public class QuantityParser {

    /**
     * Reads a typed quantity. Text that is not a whole int, such as an empty field, reads as 0,
     * so "" gives 0 and "4" gives 4.
     */
    public static int parseQuantity(CharSequence text) {
        try {
            // A sign is read, so "-3" gives -3, while " 4" or "99999999999" fail and give 0; a
            // null text throws before the try can help.
            return Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
