import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One event of a type with a value, and the lookups SimpleHttpConnection uses on its header lists.
 */
public final class Event {

    public final int type;
    public final int value;

    public Event(int type, int value) {
        this.type = type;
        this.value = value;
    }

    /**
     * pairs holds a name at each even index and its value at the next; names match ignoring case.
     * Null when the name is absent.
     */
    public static String findValue(String name, Vector pairs) {
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            if (StringUtil.equalsIgnoreCase((String) pairs.elementAt(i), name)) {
                return (String) pairs.elementAt(i + 1);
            }
        }
        return null;
    }

    private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";

    /**
     * Parses an HTTP date such as "Sun, 06 Nov 1994 08:49:37 GMT" to milliseconds since 1970 (UTC).
     * Anything else throws.
     */
    public static long parseDate(String text) {
        String s = text.trim();
        s = s.substring(s.indexOf(' ') + 1).trim();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(0, 2)));
        int month = MONTHS.indexOf(s.substring(3, 6));
        if (month < 0 || month % 3 != 0) {
            throw new IllegalArgumentException(text);
        }
        c.set(Calendar.MONTH, month / 3);
        c.set(Calendar.YEAR, Integer.parseInt(s.substring(7, 11)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(12, 14)));
        c.set(Calendar.MINUTE, Integer.parseInt(s.substring(15, 17)));
        c.set(Calendar.SECOND, Integer.parseInt(s.substring(18, 20)));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime();
    }
}
