/*
 * Pads numbers below ten with a leading zero for date display.
 */
package app.score;

public class DateFormatUtils {
    /** 3 gives "03", 12 gives "12". */
    public static String formatTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
