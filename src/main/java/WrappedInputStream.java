import java.io.IOException;
import java.io.InputStream;

/**
 * Hands reads on to a socket's stream; closing it closes the socket's stream too.
 */
public final class WrappedInputStream extends InputStream {

    private final InputStream in;

    public WrappedInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
