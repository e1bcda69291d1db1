/*
 * Starts one headless game with JAD lines for a start note, a language choice, the logo, swapped
 * soft keys, a more-games row and the cheat. It then walks the start-up screens and menus in
 * test-name order a to f, and each test goes on from the screen the one before left. stage reaches
 * through ToneController's private stages field to its Stage, so tests can check which sound slots
 * hold a player and which one last started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The JAD's start-up options: the start note, the language choice, the logo, swapped soft keys,
 * more games, the cheat; and the sounds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    static Host host;
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start("Start-Note: true", "Start-Note-Text: Hello there", "Locale: multi", "Zapak-Logo-Enabled: true", "Upsell-Enabled: true",
                "More-Game-Name: more fun", "Moto-Keys: true", "Cheat-Enabled: true");
        game = host.canvas;
    }

    static Stage stage() throws Exception {
        Field field = ToneController.class.getDeclaredField("stages");
        field.setAccessible(true);
        return ((StageController) field.get(game.tones)).stage;
    }

    @Test
    public void a_startNoteThenLanguageChoice() throws Exception {
        // The start note, state 23, comes first, and FIRE moves on to the language menu, state 21.
        assertTrue(host.waitState(23, 200));
        host.press(Host.FIRE);
        assertEquals(21, game.state);
        assertEquals(80, game.menu.getItemId(0));
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals("JOUER", game.texts.getString(2));
        assertEquals("the logo comes before the sound question", 0, game.state);
    }

    @Test
    public void b_logoForTwoAndAHalfSecondsThenSwappedSoftKeysAnswer() throws Exception {
        long start = System.currentTimeMillis();
        // Each frame sleeps at least 20 ms, so 400 frames bound the wait, and the logo must hold
        // the game for at least 2000 ms of it.
        assertTrue(host.waitState(18, 400));
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // With Moto-Keys the soft keys swap, so the right soft key says yes here, while
        // Host.toTitle uses the left one.
        host.press(Host.RIGHT_SOFT);
        assertEquals("the right soft key accepts with Moto-Keys", 1, game.state);
        assertTrue(game.tones.soundEnabled);
        assertNotNull("the title music is a player", stage().players[0]);
        assertEquals("and it was started", 0, stage().current);
    }

    @Test
    public void c_moreGamesRowShowsTheNameAndAsks() throws Exception {
        host.press(Host.FIRE);
        assertEquals(2, game.state);
        // Row 1 is the more-games row, item type 3, and it shows More-Game-Name upper-cased.
        assertEquals(3, game.menu.getItemId(1));
        assertEquals(3, game.menu.getItemType(1));
        assertEquals("MORE FUN", game.moreGameName);
        host.press(Host.DOWN);
        host.press(Host.FIRE);
        assertEquals(18, game.state);
        assertEquals(7, game.actionIndex);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void d_languageFromOptionsComesBackOnTheLanguageRow() throws Exception {
        game.menu.cursor = 3;
        host.press(Host.FIRE);
        assertEquals(15, game.state);
        // UP from row 0 wraps to the last row, which is the language row, item 12.
        host.press(Host.UP);
        assertEquals(12, game.menu.getItemId(game.menu.cursor));
        host.press(Host.FIRE);
        assertEquals(21, game.state);
        for (int i = 0; i < 5; i++) {
            host.press(Host.DOWN);
        }
        host.press(Host.FIRE);
        assertEquals("JOGAR", game.texts.getString(2));
        // After a choice made from options, the game comes back to options with the cursor on the
        // language row, row 3.
        assertEquals(15, game.state);
        assertEquals(3, game.menu.cursor);
        host.press(Host.UP);
        assertEquals("the struck reset row is skipped", 10, game.menu.getItemId(game.menu.cursor));
        // With swapped keys the left soft key goes back, while MenuTest uses the right one.
        host.press(Host.LEFT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void e_soundOffPlaysNothing() throws Exception {
        game.tones.soundEnabled = false;
        // stop first sets current to -1, so the assert sees only what levelDoneSound did.
        game.tones.stop();
        game.tones.levelDoneSound(1);
        assertEquals(-1, stage().current);
    }

    @Test
    public void f_cheatTakesNoDamage() throws Exception {
        game.menu.cursor = 0;
        host.press(Host.FIRE);
        assertTrue(host.waitState(10, 80));
        host.closeOverlay();
        int energy = game.savedState.currentEnergy;
        // shootTurret works on PlayTest's static game, so it is pointed at this game first.
        PlayTest.game = game;
        PlayTest.shootTurret();
        // One frame lets the hit land, and with Cheat-Enabled the energy stays the same.
        host.frame();
        assertEquals(energy, game.savedState.currentEnergy);
    }
}
