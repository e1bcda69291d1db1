import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu, options, help, about, the scores choice and exit, by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start();
        // toMenu answers the sound question with the right soft key, so sound starts off and test
        // b's first FIRE turns it on.
        host.toMenu();
    }

    @Test
    public void a_mainMenuWrapsAndAKeyActsOnce() throws Exception {
        MenuView menu = host.canvas.menu;
        assertEquals(5, menu.count);
        assertEquals(2, menu.getItemId(0));
        // UP from row 0 wraps to the last row, count - 1 = 4.
        host.press(Host.UP);
        assertEquals(menu.count - 1, menu.cursor);
        host.press(Host.DOWN);
        assertEquals(0, menu.cursor);
        host.press(Host.DOWN);
        // Three more frames after the release must leave the cursor on row 1, so a key is acted on
        // only once per press.
        host.frames(3);
        assertEquals("one press moves one row", 1, menu.cursor);
    }

    @Test
    public void b_optionsToggleSoundAndVibrationExclusively() throws Exception {
        // From test a's cursor 1, DOWN reaches row 2, which opens state 15.
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals(15, host.canvas.state);
        ToneController tones = host.canvas.tones;
        host.press(Host.FIRE);
        assertTrue(tones.soundEnabled);
        host.press(Host.DOWN);
        // Row 1 turns vibration on and sound off together, and the next FIRE turns vibration off
        // again.
        host.press(Host.FIRE);
        assertTrue(tones.vibrateEnabled);
        assertFalse(tones.soundEnabled);
        host.press(Host.FIRE);
        assertFalse(tones.vibrateEnabled);
        assertEquals("reset data is struck through without a save", 2, host.canvas.menu.getItemType(2));
        // From row 1, DOWN skips the struck row 2 and wraps to row 0, so row 2 is the last row.
        host.press(Host.DOWN);
        assertEquals("the struck row is skipped", 0, host.canvas.menu.cursor);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
    }

    @Test
    public void c_resetDataAsksAndClearsBothSlots() throws Exception {
        // Filling both slots makes the reset row selectable, and UP from row 0 then wraps onto it.
        host.canvas.saves.write(0, "ACE,100");
        host.canvas.saves.write(1, "0,0,200,2,0");
        host.press(Host.FIRE);
        assertEquals(15, host.canvas.state);
        host.press(Host.UP);
        assertEquals(2, host.canvas.menu.cursor);
        host.press(Host.FIRE);
        assertEquals(18, host.canvas.state);
        assertEquals(5, host.canvas.actionIndex);
        // The left soft key confirms, which deletes both slot stores, so both read back "NULL".
        host.press(Host.LEFT_SOFT);
        assertEquals(15, host.canvas.state);
        assertEquals("NULL", host.canvas.saves.read(0));
        assertEquals("NULL", host.canvas.saves.read(1));
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
    }

    @Test
    public void d_helpAndAboutOpenAndGoBack() throws Exception {
        host.canvas.menu.cursor = 3;
        host.press(Host.FIRE);
        assertEquals(3, host.canvas.state);
        assertTrue(host.canvas.textRenderer.getLineCount() > 3);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
        host.canvas.menu.cursor = 4;
        host.press(Host.FIRE);
        assertEquals(7, host.canvas.state);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
    }

    @Test
    public void e_scoresChoiceAndEmptyLocalList() throws Exception {
        host.canvas.menu.cursor = 1;
        host.press(Host.FIRE);
        assertEquals(16, host.canvas.state);
        assertEquals(63, host.canvas.menu.getItemId(1));
        // Test c cleared slot 0, so the score list opens with no scores.
        host.press(Host.FIRE);
        assertEquals(19, host.canvas.state);
        assertFalse(host.canvas.screenRenderer.hasScores);
        host.press(Host.RIGHT_SOFT);
        assertEquals(16, host.canvas.state);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
    }

    @Test
    public void f_exitAsksNoReturnsYesEnds() throws Exception {
        host.press(Host.RIGHT_SOFT);
        assertEquals(18, host.canvas.state);
        assertEquals(6, host.canvas.actionIndex);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, host.canvas.state);
        // Asking again and confirming with the left soft key stops the countdown timer.
        host.press(Host.RIGHT_SOFT);
        host.press(Host.LEFT_SOFT);
        assertFalse(host.canvas.countdowns.countdownActive);
    }
}
