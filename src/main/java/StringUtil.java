/**
 * String helpers that CLDC's String lacks.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : b != null && a.toLowerCase().equals(b.toLowerCase());
    }

    /**
     * The last index of ch between from and to inclusive, or -1.
     */
    public static int lastIndexOf(String text, char ch, int from, int to) {
        for (int i = to; i >= from; i--) {
            if (text.charAt(i) == ch) {
                return i;
            }
        }
        return -1;
    }
}
