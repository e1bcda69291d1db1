import java.util.TimerTask;

/**
 * Each run advances every countdown of the owner. It does nothing while the owner is inactive or
 * paused.
 */
class CountdownTask extends TimerTask {

    final TimerState owner;

    CountdownTask(TimerState owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.countdownActive && !this.owner.isPaused) {
            this.owner.countdownIndex = 0;
            while (this.owner.countdownIndex < this.owner.countdownCount) {
                if (TimerState.remainingSeconds(this.owner)[this.owner.countdownIndex] > 0) {
                    TimerState.elapsedMillis(this.owner)[this.owner.countdownIndex] += TimerState.tickMillis(this.owner);
                }
                // A full second has passed: carry it over into the remaining count.
                if ((TimerState.remainingSeconds(this.owner)[this.owner.countdownIndex] > 0) && (TimerState.elapsedMillis(this.owner)[this.owner.countdownIndex] >= 1000)) {
                    // At most one second is carried per tick, and leftover milliseconds wait for
                    // the next. A countdown at zero stops gaining time.
                    TimerState.elapsedMillis(this.owner)[this.owner.countdownIndex] -= 1000;
                    TimerState.remainingSeconds(this.owner)[this.owner.countdownIndex]--;
                }
                this.owner.countdownIndex++;
            }
        }

    }
}
