/**
 * A null-safe equalsIgnoreCase that compares the two strings' lower-case forms.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : b != null && a.toLowerCase().equals(b.toLowerCase());
    }
}
