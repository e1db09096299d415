package app.media;

/** String joins the add-on panel uses. */
public final class StringUtils {
    private StringUtils() {}

    public static String joinParts(String a, String b, String c) {
        return a + b + c;
    }

    public static String format(String prefix, String value) {
        return prefix + value;
    }

    public static String suffix(String value, String suffix) {
        return value + suffix;
    }
}
