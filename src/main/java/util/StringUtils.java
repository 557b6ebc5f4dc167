package util;

public class StringUtils {
    /**
     * The text of s, or "" for null.
     */
    public static String toSafeString(CharSequence s) {
        return s == null ? "" : s.toString();
    }
}
