import java.util.Timer;

/**
 * Countdowns in whole seconds, advanced by a CountdownTask every tick on its own timer: 0 is the
 * level time, 1 the force field.
 */
public class TimerState {

    boolean countdownActive;
    boolean isPaused;
    int countdownIndex;
    int countdownCount;
    final int tick;
    final int[] remaining;
    final int[] elapsed;
    private Timer timer;

    public TimerState(int tickMillis, int count) {
        tick = tickMillis;
        countdownCount = count;
        remaining = new int[count];
        elapsed = new int[count];
        countdownActive = true;
        timer = new Timer();
        timer.schedule(new CountdownTask(this), tickMillis, tickMillis);
    }

    /** Starts countdown index at seconds and runs the countdowns. */
    public synchronized void start(int index, int seconds) {
        remaining[index] = seconds;
        elapsed[index] = 0;
        isPaused = false;
    }

    public synchronized int getValue(int index) {
        return remaining[index];
    }

    /** Clears countdown index. */
    public synchronized void setValue(int index) {
        remaining[index] = 0;
        elapsed[index] = 0;
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    /** Clears every countdown. */
    public synchronized void reset() {
        for (int i = 0; i < countdownCount; i++) {
            remaining[i] = 0;
            elapsed[i] = 0;
        }
    }

    /** Ends the timer for good. */
    public void stop() {
        countdownActive = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
