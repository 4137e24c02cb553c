package textutil.strings.concat.helper;

/**
 * String joins used by the widget and summary code.
 */
public final class StringHelper {
    private StringHelper() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatInt(String text, int number) {
        return text + number;
    }
}
