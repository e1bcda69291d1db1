/*
 * Checks the saved game and interruptions on one shared host, the tests running in name order and
 * each continuing from the previous screen. A save in slot 1 is a comma-separated string whose
 * fields, as the checks show, are the finished level, lives, energy, an unchecked field and the
 * force-field flag. "2,1,150,1,1" therefore continues on level 3 with one life, 150 energy and the
 * force field on. Pause is reached three ways: RIGHT_SOFT in play, hideNotify, or a display size
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The saved game, the pause menu, interruptions and the screen size. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    static Host host;
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start();
        game = host.canvas;
        host.toMenu();
    }

    /**
     * Waits for state 10, closes the level's opening overlay and runs two frames, leaving play at
     * subState 2.
     */
    static void play() throws Exception {
        assertTrue(host.waitState(10, 80));
        host.closeOverlay();
        assertEquals(2, game.subState);
        host.frames(2);
    }

    @Test
    public void a_declinedSaveStartsAtLevelZeroAndDeletesIt() throws Exception {
        // Declining the prompt with RIGHT_SOFT deletes the save, so play starts on level 0 with
        // 200 energy.
        game.saves.write(1, "2,1,150,1,1");
        host.press(Host.FIRE);
        assertEquals(18, game.state);
        assertEquals(1, game.actionIndex);
        host.press(Host.RIGHT_SOFT);
        assertEquals("NULL", game.saves.read(1));
        play();
        assertEquals(0, game.savedLevel);
        assertEquals("not the save's 150", 200, game.savedState.currentEnergy);
    }

    @Test
    public void b_pauseMenuResumesWithTheCountdown() throws Exception {
        host.press(Host.RIGHT_SOFT);
        assertEquals(8, game.state);
        int left = game.countdowns.getValue(0);
        // The countdown is compared across a real 1.5 second wait, as it follows wall-clock time;
        // after resuming, the same wait and one frame must lower it.
        Thread.sleep(1500);
        assertEquals("paused countdowns stand still", left, game.countdowns.getValue(0));
        assertEquals(13, game.menu.getItemId(0));
        host.press(Host.FIRE);
        assertEquals(10, game.state);
        assertEquals(2, game.subState);
        Thread.sleep(1500);
        host.frame();
        assertTrue(game.countdowns.getValue(0) < left);
    }

    @Test
    public void c_restartReplaysTheLevelWithItsStartEnergy() throws Exception {
        game.savedState.currentEnergy = 40;
        // DOWN then FIRE picks the second pause item, asking with action 8; accepting restarts
        // level 0 at subState 1 with energy back to its start value and the full level duration.
        host.press(Host.RIGHT_SOFT);
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals(18, game.state);
        assertEquals(8, game.actionIndex);
        host.press(Host.LEFT_SOFT);
        assertEquals(10, game.state);
        assertEquals(1, game.subState);
        assertEquals(game.savedState.energy, game.savedState.currentEnergy);
        host.closeOverlay();
        host.frames(2);
        assertEquals(GameConstants.levelDurations[0][0], game.levelTimeLeft);
    }

    @Test
    public void d_hideNotifyPausesAndShowNotifyResumes() throws Exception {
        // Each notification takes effect on the next frame; after showNotify the game stays paused
        // until FIRE.
        game.hideNotify();
        host.frame();
        assertEquals(8, game.state);
        assertTrue(game.countdowns.isPaused);
        game.showNotify();
        host.frame();
        assertFalse(game.interrupted);
        host.press(Host.FIRE);
        assertEquals(10, game.state);
        assertFalse(game.countdowns.isPaused);
    }

    @Test
    public void e_anotherScreenSizeShowsTheNoticeUntilItIsBack() throws Exception {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle full = display.getDisplayRectangle();
        // 176 by 208 differs from the device's own rectangle, which is kept to restore it; each
        // change is announced through sizeChanged.
        display.setDisplayRectangle(new Rectangle(0, 0, 176, 208));
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        host.frame();
        assertEquals(9, game.state);
        assertEquals(10, game.stateBeforeResize);
        display.setDisplayRectangle(full);
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        host.frame();
        // The state 10 held in stateBeforeResize is not returned to directly; play comes back
        // paused.
        assertEquals("play comes back on the pause menu", 8, game.state);
    }

    @Test
    public void f_continueLoadsTheSavedLevelLivesAndEnergy() throws Exception {
        // Five DOWN presses move the cursor to item 18; FIRE then LEFT_SOFT lead back to state 2.
        host.press(Host.DOWN);
        host.press(Host.DOWN);
        host.press(Host.DOWN);
        host.press(Host.DOWN);
        host.press(Host.DOWN);
        assertEquals(18, game.menu.getItemId(game.menu.cursor));
        host.press(Host.FIRE);
        host.press(Host.LEFT_SOFT);
        assertEquals(2, game.state);
        // With a save written, the first item and LEFT_SOFT at the prompt continue it.
        game.saves.write(1, "2,1,150,1,1");
        game.menu.cursor = 0;
        host.press(Host.FIRE);
        host.press(Host.LEFT_SOFT);
        play();
        assertEquals(3, game.savedLevel);
        assertEquals(1, game.savedState.lives);
        assertEquals(150, game.savedState.currentEnergy);
        assertTrue(game.savedState.forceField);
    }

    @Test
    public void g_aSavedLevelOfTwelveOrMoreIsDiscarded() throws Exception {
        game.saves.write(1, "11,2,150,1,0");
        // 11 would load level 12; loadSavedGame drops it, clears hasSavedGame and deletes the
        // stored save.
        game.loadSavedGame();
        assertEquals(0, game.savedLevel);
        assertFalse(game.hasSavedGame);
        assertEquals("NULL", game.saves.read(1));
    }
}
