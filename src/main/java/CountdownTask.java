/*
 * Counts down slots held in a shared TimerState. Each run, while the countdown is active and
 * unpaused, every slot with seconds left gains tick in elapsed, and elapsed reaching 1000 takes
 * one second off remaining. Slots at zero are skipped, and at most one second is taken per slot
 * per run.
 */
import java.util.TimerTask;

class CountdownTask extends TimerTask {

    final TimerState owner;

    CountdownTask(TimerState owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.countdownActive && !this.owner.isPaused) {
            this.owner.countdownIndex = 0;
            while (this.owner.countdownIndex < this.owner.countdownCount) {
                if (this.owner.remaining[this.owner.countdownIndex] > 0) {
                    this.owner.elapsed[this.owner.countdownIndex] += this.owner.tick;
                }
                // A full second has passed: carry it over into the remaining count.
                if ((this.owner.remaining[this.owner.countdownIndex] > 0) && (this.owner.elapsed[this.owner.countdownIndex] >= 1000)) {
                    this.owner.elapsed[this.owner.countdownIndex] -= 1000;
                    this.owner.remaining[this.owner.countdownIndex]--;
                }
                this.owner.countdownIndex++;
            }
        }

    }
}
