import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas framework. It runs runTick once a tick and paints with paintState after it, maps
 * keys to the codes 0 to 41 with a pressed and a held state, and reports system events to
 * onSystemEvent: 0 build, 1 interrupt, 2 resume, 3 exit, 4 size changed, 5 resume audio.
 */
public abstract class Platform extends Canvas implements Runnable, Engine {

    protected final MIDlet midlet;
    private final EventForwarder forwarder = new EventForwarder(this);
    private final boolean[] pressed = new boolean[42];
    private final boolean[] held = new boolean[42];
    /**
     * A pressed key read by isKeyDown is dropped at the next clearInput, so a press acts one tick.
     */
    private final boolean[] seen = new boolean[42];
    private int tickRate = 70;
    private int canvasWidth;
    private int canvasHeight;
    private Thread loop;
    private boolean built;
    private boolean paused;
    private volatile boolean running;

    protected Platform(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /** The update of one tick. */
    public abstract void runTick();

    /** The paint of one frame. */
    public abstract void paintState(Graphics graphics);

    public void onSystemEvent(int event) {
        if (event == 3) {
            running = false;
        }
    }

    /**
     * The first showing builds the game (event 0) and starts the tick loop; a showing after
     * hideNotify resumes it (events 2 and 5).
     */
    public void showNotify() {
        if (loop == null) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            onSystemEvent(0);
            built = true;
            running = true;
            loop = new Thread(this);
            loop.start();
        } else if (paused) {
            paused = false;
            onSystemEvent(2);
            onSystemEvent(5);
        }
    }

    public void hideNotify() {
        if (built && !paused) {
            paused = true;
            onSystemEvent(1);
        }
    }

    protected void sizeChanged(int width, int height) {
        if (built) {
            onSystemEvent(4);
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // A tick and a paint never run at once.
            synchronized (this) {
                runTick();
            }
            repaint();
            serviceRepaints();
            long wait = tickRate - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    protected void paint(Graphics graphics) {
        if (built) {
            synchronized (this) {
                paintState(graphics);
            }
        }
    }

    /** 3 stops the tick loop with the exit event. */
    public void setState(int state) {
        if (state == 3 && running) {
            onSystemEvent(3);
        }
    }

    /** Switches to the state and, for 3, ends the MIDlet. */
    public void launch(int state) {
        setState(state);
        if (state == 3) {
            midlet.notifyDestroyed();
        }
    }

    /** Hands the URL to the device (a browser); false where it can't. */
    public boolean launchUrl(String url) {
        try {
            midlet.platformRequest(url);
            return true;
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }

    public void setTickRate(int millis) {
        tickRate = millis;
    }

    /** The time of a tick in ms, which animations advance by. */
    public int getTickTime() {
        return tickRate;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getWindowWidth() {
        return getWidth();
    }

    public int getWindowHeight() {
        return getHeight();
    }

    protected void keyPressed(int keyCode) {
        forwarder.handleEvent(new Event(0, keyCode));
    }

    protected void keyReleased(int keyCode) {
        forwarder.handleEvent(new Event(1, keyCode));
    }

    /** Type 0 presses the key, type 1 releases it. */
    public void onEvent(int type, int keyCode) {
        int code = mapKey(keyCode);
        if (code >= 0) {
            if (type == 0) {
                pressed[code] = true;
                held[code] = true;
            } else {
                held[code] = false;
            }
        }
    }

    /**
     * Digits 0 to 9 give 16 to 25, '*' 26, '#' 35, the soft keys 27 (left) and 29 (right), clear 3
     * and backspace 4; other keys give their game action (1 up, 2 left, 5 right, 6 down, 8 fire).
     */
    int mapKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 + keyCode - KEY_NUM0;
        }
        switch (keyCode) {
        case KEY_STAR:
            return 26;
        case KEY_POUND:
            return 35;
        case -6:
            return 27;
        case -7:
            return 29;
        case -8:
            return 3;
        case 8:
            return 4;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        return action > 0 && action < 42 ? action : -1;
    }

    /** Drops the presses already read. */
    public void clearInput() {
        for (int i = 0; i < 42; i++) {
            if (seen[i]) {
                seen[i] = false;
                pressed[i] = false;
            }
        }
    }

    public boolean anyKeyDown() {
        for (int i = 0; i < 42; i++) {
            if (pressed[i]) {
                return true;
            }
        }
        return false;
    }

    /** Pressed since it was last dropped. */
    public boolean isKeyDown(byte code) {
        if (pressed[code]) {
            seen[code] = true;
            return true;
        }
        return false;
    }

    /** Held down now. */
    public boolean isKeyHeld(byte code) {
        return held[code];
    }

    public void resetPressed() {
        for (int i = 0; i < 42; i++) {
            pressed[i] = false;
            seen[i] = false;
        }
    }
}
