import javax.microedition.midlet.MIDlet;

/**
 * The canvas base of GameCanvas, with the number helpers used on resource paths and saved records.
 */
public abstract class NumberWriter extends Platform {

    protected NumberWriter(MIDlet midlet) {
        super(midlet);
    }

    /** Appends the decimal digits of value without building a String. */
    public static void append(StringBuffer buffer, int value) {
        if (value < 0) {
            buffer.append('-');
            value = -value;
        }
        int start = buffer.length();
        do {
            buffer.insert(start, (char) ('0' + value % 10));
            value /= 10;
        } while (value > 0);
    }

    /** The int in text, or fallback when text is not one. */
    public static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
