package common;

/**
 * String checks: isEmpty for null or "", isBlank for empty or whitespace only.
 */
public class StringEmptyUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
