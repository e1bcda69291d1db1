/*
 * Starts the Python leaderboard script from stubs/ on a free local port and hands its two URLs to
 * Host.start. Then, in name order on one shared host, it checks name entry, the local high-score
 * list in save slot 0, score submission with the board fetched back, and a server that can't be
 * reached. Name entry is multi-tap: repeated presses of one digit key cycle through its letters
 * and then the digit. Four presses of 2 give the digit 2, and a fifth wraps back to A.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Name entry, the local high scores and the online leaderboard (the stand-in in stubs/). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    static Process server;
    static Host host;
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // The OS picks a free port; the socket is closed again so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/leaderboard_server.py", "--port", "" + port).redirectErrorStream(true).start();
        // Blocks until the server writes its first line of output, so the game does not connect
        // before the script has started.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        host = Host.start("Leaderboard-URL: http://localhost:" + port + "/lb", "MIDN-url: http://localhost:" + port + "/midn");
        game = host.canvas;
        host.toMenu();
    }

    @AfterClass
    public static void stop() {
        // Ends the server process after the last test.
        server.destroy();
    }

    static void type(int... digits) throws Exception {
        for (int digit : digits) {
            // The MIDP digit key codes follow KEY_NUM0 in order, so digit d is KEY_NUM0 + d.
            host.press(Canvas.KEY_NUM0 + digit);
        }
    }

    static String entered() {
        return game.screenRenderer.nameEntry.name.toString();
    }

    @Test
    public void a_nameEntryTakesMultiTapAndRefusesListedNames() throws Exception {
        // A score of 120 set straight into state 13 opens name entry.
        game.savedState.score = 120;
        game.state = 13;
        game.applyState();
        host.frame();
        type(2, 3, 6, 4, 4, 4, 6, 6);
        assertEquals("ADMIN", entered());
        // ADMIN is refused: the state stays 13, the refusal shows and the name is emptied.
        host.press(Host.FIRE);
        assertEquals(13, game.state);
        assertTrue(game.screenRenderer.nameEntry.showingRefusal);
        assertEquals("", entered());
        type(2, 2, 2, 2);
        assertEquals("multi-tap ends on the digit", "2", entered());
        type(2);
        assertEquals("and wraps", "A", entered());
        type(3, 4, 5, 6, 7, 8);
        assertEquals("at most six letters", "ADGJMP", entered());
        // With six letters entered, moving LEFT and typing adds nothing.
        host.press(Host.LEFT);
        type(2, 3);
        assertEquals("a full name keeps its letters", "ADGJMP", entered());
        host.press(Host.RIGHT);
    }

    @Test
    public void b_aGoodNameEntersTheLocalScores() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Six presses of key code -8 empty the six-letter name.
            host.press(-8);
        }
        assertEquals("", entered());
        // 2 twice is B, 6 three times is O, 2 twice is B.
        type(2, 2, 6, 6, 6, 2, 2);
        assertEquals("BOB", entered());
        host.press(Host.FIRE);
        // The local list in slot 0 keeps one name,score line per entry.
        assertEquals("BOB,120", game.saves.read(0));
        assertEquals(18, game.state);
        assertEquals(2, game.actionIndex);
    }

    @Test
    public void c_theScoreIsSubmittedAndTheBoardReadBack() throws Exception {
        // LEFT_SOFT at the state-18 prompt starts the submission; state 22 must bring result text
        // 75, and userId is then stored in slot 2.
        host.press(Host.LEFT_SOFT);
        assertEquals(20, game.state);
        assertTrue(host.waitState(22, 100));
        assertEquals(75, game.resultTextId);
        assertEquals(game.userId, game.saves.read(2));
        host.press(Host.FIRE);
        // FIRE fetches the board, which must arrive as state 17 with BOB's 120 on top.
        assertTrue("the board is fetched after the submission", host.waitState(17, 100));
        assertEquals(1, game.onlineRequest);
        assertEquals("BOB", game.savedState.labels[0]);
        assertEquals(120, game.savedState.values[0]);
        host.press(Host.RIGHT_SOFT);
        assertEquals(2, game.state);
    }

    @Test
    public void d_theLocalListShowsTheScore() throws Exception {
        game.menu.cursor = 1;
        host.press(Host.FIRE);
        assertEquals(16, game.state);
        host.press(Host.FIRE);
        assertEquals(19, game.state);
        assertTrue(game.screenRenderer.hasScores);
        assertEquals("BOB", game.savedState.labels[0]);
    }

    @Test
    public void e_theLocalListKeepsTheBestTenInOrder() throws Exception {
        // commit inserts the current nickname and score by descending score: CAT,200 goes between
        // ANN,300 and BEN,100.
        game.saves.write(0, "ANN,300\nBEN,100");
        game.savedState.nickname = "CAT";
        game.savedState.score = 200;
        game.savedState.commit();
        assertEquals("ANN,300\nCAT,200\nBEN,100", game.saves.read(0));
        StringBuilder ten = new StringBuilder("P0,1000");
        for (int i = 1; i < 10; i++) {
            ten.append("\nP").append(i).append(',').append(1000 - i);
        }
        // With ten entries down to P9 at 991, a score of 5 is not kept and the list stays
        // unchanged.
        game.saves.write(0, ten.toString());
        game.savedState.score = 5;
        game.savedState.commit();
        assertEquals(ten.toString(), game.saves.read(0));
    }

    @Test
    public void f_anUnreachableServerShowsTheFailure() throws Exception {
        // The submission to port 1 fails, which must end in state 22 with text 77.
        game.leaderboardUrl = "http://localhost:1/lb";
        game.state = 18;
        game.setNextState(2);
        game.applyState();
        host.press(Host.LEFT_SOFT);
        assertTrue(host.waitState(22, 150));
        assertEquals(77, game.resultTextId);
        host.press(Host.FIRE);
        assertEquals(2, game.state);
    }
}
