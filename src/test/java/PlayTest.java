/*
 * Walks one game instance through a session: starting level 0, turning and firing, a kill,
 * power-ups, losing a life, finishing the level, game over, then continuing a save on level 11 and
 * finishing it. The methods share the static host and canvas and run in name order, each starting
 * from the screen the previous one left. "ba_" runs after "b_" because '_' sorts before 'a', and
 * "ga_" follows "g_" the same way. Input goes through host presses and frame steps, while set-ups
 * write level fields such as objects, bounds and slots directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play: a new game, the controls, pickups, the turret's end and the level's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Shared by every test in the class; set once by start and never replaced.
     */
    static Host host;
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.start();
        game = host.canvas;
        // Leaves the game where a_ can start play with a single FIRE press.
        host.toMenu();
    }

    /** Puts an enemy shot of type 2 on the turret's hit box. */
    static void shootTurret() {
        TurretLevel level = game.scene;
        // The last row of the object table is used, away from the rows the other tests search
        // upward from row 1; d_ checks row 0 after the hit.
        int row = level.objects.length - 1;
        Rect hit = level.helper.frameRect(level.sprites[0], 7, 2);
        level.objects[row][0] = 3;
        level.objects[row][1] = 2;
        level.objects[row][10] = 4;
        level.objects[row][11] = 0;
        level.objects[row][19] = 0;
        level.objects[row][14] = -1;
        // Both coordinates lie two pixels inside the hit rectangle; only y gets turretY added, x
        // is used as frameRect returns it.
        level.objects[row][2] = hit.x + 2;
        level.objects[row][3] = level.turretY + hit.y + 2;
        level.bounds[row][0] = 0;
        level.bounds[row][1] = 0;
        level.bounds[row][2] = 4;
        level.bounds[row][3] = 4;
    }

    /** Lets the level time run out within a second. */
    static void runOutTheClock() throws Exception {
        game.countdowns.start(0, 1);
        // Stops as soon as subState leaves 2; the cap of 150 frames ends the loop if it never
        // does, and the caller's assertions then fail.
        for (int i = 0; i < 150 && game.subState == 2; i++) {
            host.frame();
        }
    }

    @Test
    public void a_playLoadsTheFirstLevelAndStarts() throws Exception {
        // The FIRE press moves straight to state 5, and state 10 must follow within waitState's
        // limit of 80.
        host.press(Host.FIRE);
        assertEquals(5, game.state);
        assertTrue(host.waitState(10, 80));
        assertEquals(0, game.subState);
        assertEquals(0, game.savedLevel);
        assertEquals("DEFEND THE BORDER!", game.scene.helper.titleBuffer.toString());
        host.closeOverlay();
        assertEquals(2, game.subState);
        host.frames(3);
        assertEquals(15, game.levelTimeLeft);
    }

    @Test
    public void b_turretTurnsWithinTheBarrelFramesAndFires() throws Exception {
        TurretLevel level = game.scene;
        // Each key is released before the other is pressed, so only one is held at a time; 14
        // frames of LEFT and 24 of RIGHT must end at 90 and 350.
        game.keyPressed(Host.LEFT);
        host.frames(14);
        assertEquals(90, level.turretAngle);
        game.keyReleased(Host.LEFT);
        game.keyPressed(Host.RIGHT);
        host.frames(24);
        assertEquals(350, level.turretAngle);
        game.keyReleased(Host.RIGHT);
        // The counter is sampled after one frame with no key held; the FIRE press must then add
        // exactly one.
        host.frame();
        int shots = level.shotCounter;
        host.press(Host.FIRE);
        assertEquals(shots + 1, level.shotCounter);
    }

    @Test
    public void ba_aShotEnemyExplodesAndScores() throws Exception {
        TurretLevel level = game.scene;
        level.turretAngle = 45;
        int row = 1;
        // Finds the first row from 1 whose column 10 holds 7; the test expects spawnEnemy below to
        // fill that same row, which it then moves and changes.
        for (; level.objects[row][10] != 7; row++) {
        }
        // A spawn order past a thousand is still chosen as the nearest hit.
        level.spawnEnemy(1000, 2);
        // The enemy goes to x 95, 71 pixels above turretY, with the turret aimed at 45.
        level.objects[row][2] = 95;
        level.objects[row][3] = level.turretY - 71;
        level.objects[row][10] = 0;
        level.objects[row][13] = 5;
        host.press(Host.FIRE);
        // Ten frames pass before the checks; the score check holds only if nothing scored earlier
        // in this session.
        host.frames(10);
        assertEquals(1, level.helper.killCounts[2]);
        assertEquals(Renderable.enemyStats[2][3], game.savedState.score);
    }

    @Test
    public void c_lastPickupGivesTheForceFieldThenTheBarrage() throws Exception {
        TurretLevel level = game.scene;
        // Makes the next grantPowerUp call count as the last pickup of the first list.
        level.pickupCount = GameConstants.pickupTimes[0].length;
        level.grantPowerUp();
        assertTrue(level.shieldActive);
        host.frames(2);
        assertEquals(5, level.shieldSeconds);
        level.grantPowerUp();
        assertTrue(level.barrageActive);
    }

    @Test
    public void d_turretDestroyedLosesALifeAndPlayGoesOn() throws Exception {
        TurretLevel level = game.scene;
        // Set up between two ticks of the platform's own loop, which takes the same lock.
        synchronized (game) {
            // c_ left both powers on, so they are switched off before the shot is placed.
            level.shieldActive = false;
            level.barrageActive = false;
            game.savedState.lives = 1;
            game.savedState.currentEnergy = 10;
            shootTurret();
        }
        // One frame must take all 10 energy; waitState then sees state 12, where the life has been
        // spent and energy refilled to its start value.
        host.frame();
        assertEquals(0, game.savedState.currentEnergy);
        assertEquals(5, level.objects[0][10]);
        assertTrue(host.waitState(12, 30));
        assertEquals(0, game.savedState.lives);
        assertEquals(game.savedState.energy, game.savedState.currentEnergy);
        // FIRE leaves state 12 for state 10 at subState 1, whose overlay must be closed before
        // subState is 2 again.
        host.press(Host.FIRE);
        assertEquals(10, game.state);
        assertEquals(1, game.subState);
        host.closeOverlay();
        assertEquals(2, game.subState);
    }

    @Test
    public void e_timeUpCompletesTheLevelAndSavesIt() throws Exception {
        // d_ left play running on level 0, so its clock runs out.
        runOutTheClock();
        assertEquals(3, game.subState);
        assertEquals("LEVEL COMPLETE", game.scene.helper.titleBuffer.toString());
        host.closeOverlay();
        // Fields of the slot 1 save: the finished level 0, the lives left after d_, then energy
        // 200; savedLevel moves on to 1.
        assertEquals("0,0,200,2,0", game.saves.read(1));
        assertEquals(1, game.savedLevel);
        // The next level loads on its own, again behind an overlay at subState 1.
        assertTrue(host.waitState(10, 80));
        assertEquals(1, game.subState);
        host.closeOverlay();
        assertEquals(2, game.subState);
    }

    @Test
    public void f_noLivesLeftEndsTheGameInNameEntry() throws Exception {
        synchronized (game) {
            // Lives are 0 since d_, so this hit ends the game.
            game.savedState.currentEnergy = 5;
            shootTurret();
        }
        for (int i = 0; i < 30 && game.subState == 2; i++) {
            host.frame();
        }
        assertEquals(4, game.subState);
        assertEquals("GAME OVER", game.scene.helper.titleBuffer.toString());
        host.closeOverlay();
        assertEquals(13, game.state);
    }

    @Test
    public void g_aSaveOfTheTwelfthLevelStartsIt() throws Exception {
        // Applying state 2 with cursor 0 picks the first menu item; the save says level 10 was
        // finished, so accepting in state 18 loads level 11, the twelfth.
        game.state = 2;
        game.saves.write(1, "10,0,200,2,0");
        game.menu.cursor = 0;
        game.applyState();
        host.press(Host.FIRE);
        assertEquals(18, game.state);
        host.press(Host.LEFT_SOFT);
        assertTrue(host.waitState(10, 80));
        assertEquals(11, game.savedLevel);
        host.closeOverlay();
    }

    @Test
    public void ga_bomberGroupsKeepTheirOwnSlotRows() throws Exception {
        TurretLevel level = game.scene;
        int[] bomber = new int[4];
        synchronized (game) {
            // Each pass finds the first row whose column 10 holds 7 and spawns into it with 5, the
            // value the clean-up below finds in column 1, so the four rows differ.
            for (int k = 0; k < 4; k++) {
                for (bomber[k] = 1; level.objects[bomber[k]][10] != 7; bomber[k]++) {
                }
                level.spawnEnemy(k, 5);
            }
            // Groups 0, 1 and 2 each take one slot row, in that order, with third argument 1.
            for (int k = 0; k < 3; k++) {
                level.fireGroupShot(bomber[k], k, 1);
            }
            // Releasing the first slot shifts the later rows up one place.
            level.removeSlot(bomber[0]);
            assertEquals("the rows after a released one move up", bomber[1], level.slots[0][0]);
            assertEquals(bomber[2], level.slots[1][0]);
            // Calls with 2 and 3 finish bomber[1]'s group, which releases its slot as removeSlot
            // did: bomber[2] moves to the top and one slot remains.
            level.fireGroupShot(bomber[1], 3, 2);
            level.fireGroupShot(bomber[1], 4, 3);
            assertEquals("a finished group's row is released the same way", bomber[2], level.slots[0][0]);
            assertEquals(1, level.slotCount);
            // bomber[3]'s new group takes the next row, and bomber[2]'s second call leaves 2 in
            // its slot's column 1.
            level.fireGroupShot(bomber[3], 5, 1);
            level.fireGroupShot(bomber[2], 6, 2);
            assertEquals(2, level.slots[0][1]);
            assertEquals(bomber[3], level.slots[1][0]);
            // Every row with 5 in column 1 gets 7 back in column 10 and loses its slot, so h_
            // starts without these enemies.
            for (int r = 1; r < level.objects.length; r++) {
                if (level.objects[r][1] == 5) {
                    level.objects[r][10] = 7;
                    level.removeSlot(r);
                }
            }
        }
    }

    @Test
    public void h_theTwelfthLevelEndsAllLevelsAndDeletesTheSave() throws Exception {
        // ga_ left level 11 running; once its clock runs out, closing the overlay leads to state
        // 11.
        runOutTheClock();
        host.closeOverlay();
        assertEquals(11, game.state);
        host.press(Host.RIGHT_SOFT);
        assertEquals(13, game.state);
        assertEquals("NULL", game.saves.read(1));
    }
}
