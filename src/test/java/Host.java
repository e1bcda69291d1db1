import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host with game.jad (plus extra properties) and
 * plays the part of the display: the headless host paints nothing, so frames are painted here.
 */
final class Host {

    final MIDlet midlet;
    final GameCanvas canvas;
    private final Graphics graphics;

    private Host(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        graphics = Image.createImage(240, 320).getGraphics();
    }

    /** Starts the game; extra lines such as "Locale: multi" override game.jad. */
    static Host start(String... extraJadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder();
        for (String line : java.nio.file.Files.readAllLines(new File("game.jad").toPath())) {
            String key = line.substring(0, line.indexOf(':') + 1);
            boolean overridden = false;
            for (String extra : extraJadLines) {
                overridden |= extra.startsWith(key);
            }
            if (!overridden) {
                text.append(line).append('\n');
            }
        }
        for (String extra : extraJadLines) {
            text.append(extra).append('\n');
        }
        try (FileWriter out = new FileWriter(jad)) {
            out.write(text.toString());
        }
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(),
                "BorderWar_DefencePatrolMIDlet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        GameCanvas canvas = null;
        for (int i = 0; i < 100 && canvas == null; i++) {
            Object current = Display.getDisplay(midlet).getCurrent();
            if (current instanceof GameCanvas && ((GameCanvas) current).screenRenderer != null) {
                canvas = (GameCanvas) current;
            } else {
                Thread.sleep(50);
            }
        }
        return new Host(midlet, canvas);
    }

    /**
     * One tick and its paint, as the platform's loop runs them; the loop's own ticks go on beside.
     */
    void frame() throws InterruptedException {
        Thread.sleep(20);
        synchronized (canvas) {
            canvas.runTick();
            canvas.paint(graphics);
        }
    }

    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Paints until the screen state is reached; false after max frames. */
    boolean waitState(int state, int max) throws InterruptedException {
        for (int i = 0; i < max && canvas.state != state; i++) {
            frame();
        }
        return canvas.state == state;
    }

    /** One press and release of a key, with a frame while it is down and one after. */
    void press(int keyCode) throws InterruptedException {
        synchronized (canvas) {
            canvas.keyPressed(keyCode);
            frame();
            canvas.keyReleased(keyCode);
        }
        frame();
    }

    /** Closes a level overlay, which takes keys only after it has shown a few frames. */
    void closeOverlay() throws InterruptedException {
        frames(LevelHelper.OVERLAY_FRAMES);
        press(FIRE);
    }

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /** From the start to the title screen, answering the sound question. */
    void toTitle(boolean sound) throws InterruptedException {
        waitState(18, 200);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitState(1, 20);
    }

    /** From the title to the main menu. */
    void toMenu() throws InterruptedException {
        toTitle(false);
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        waitState(2, 20);
    }
}
