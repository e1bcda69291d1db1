/*
 * A fresh host starts in state 6, reaches state 18 with action 0 whose text 53 is the English
 * sound question, and accepting with LEFT_SOFT leads to state 1 with sound on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: loading, the sound question in the language's text, then the title. */
public class StartTest {

    @Test
    public void loadsAsksForSoundAndShowsTheTitle() throws Exception {
        Host host = Host.start();
        assertEquals(6, host.canvas.state);
        assertTrue(host.waitState(18, 200));
        assertEquals(0, host.canvas.actionIndex);
        assertEquals("Enable sound?", host.canvas.texts.getString(53));
        host.press(Host.LEFT_SOFT);
        assertTrue(host.waitState(1, 20));
        assertTrue(host.canvas.tones.soundEnabled);
        assertEquals("PRESS 5", host.canvas.texts.getString(1));
    }
}
