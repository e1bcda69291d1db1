import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs one HTTP request at a time off the paint thread, over SimpleHttpConnection. The screen polls
 * done and then reads response ("" when the request failed).
 */
public class MenuHandler implements Runnable {

    GameCanvas canvas;
    public volatile boolean done = true;
    public volatile String response = "";
    private String url;

    public MenuHandler(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Sends a GET of url; the callers pass no body and method 0. */
    public void request(String url, byte[] body, int method) {
        this.url = url;
        done = false;
        response = "";
        new Thread(this).start();
    }

    public void run() {
        String reply = "";
        SimpleHttpConnection connection = null;
        try {
            connection = new SimpleHttpConnection(url);
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            reply = new String(bytes.toByteArray(), "UTF-8");
        } catch (Throwable e) {
            GameCanvas.log("HTTP " + url + ": " + e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        response = reply;
        done = true;
    }
}
