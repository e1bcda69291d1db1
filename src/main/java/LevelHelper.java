import javax.microedition.lcdui.Graphics;

/**
 * The play helper of a TurretLevel: geometry, chance, zones and lanes, enemy choice and fire
 * timing, damage and lives, draw order, the play controls, the HUD with the level timer
 * (countdown 0) and the force field (countdown 1), and the overlay of the level's start and end.
 */
public class LevelHelper implements Renderable, GameConstants {

    /** Degrees the barrel turns a frame; the barrel frames cover 350 to 90 in these steps. */
    static final int TURN_STEP = 5;
    /** Frames between the shots of a held fire key. */
    static final int FIRE_FRAMES = 4;
    /** Frames an overlay shows before a key may close it. */
    static final int OVERLAY_FRAMES = 5;

    final GameCanvas game;
    final TurretLevel level;
    final FastRandom rng = new FastRandom();

    /** Ground zones, each {x, y, width, height}: 0 near, 1 middle and 2 far from the turret. */
    int[][] zones;
    /** The bottom y of the two air lanes. */
    int[] laneY;
    /** Per object row: [0] ms since its last shot, [1] its own fire interval (0: the type's). */
    long[][] fireTimers;
    /** Targets touched by a shot's sweep: [0] shot row, [1] target row. */
    int[][] hits;
    /** Kills per enemy type in this level. */
    int[] killCounts = new int[7];
    /** Crossers fire only this far right of the turret. */
    int fireMargin;

    /** The overlay's heading and the text under it, filled by PageController.loadStateText. */
    public StringBuffer titleBuffer = new StringBuffer();
    public StringBuffer suffixBuffer = new StringBuffer();
    public int sceneWidth;
    /** Frames the overlay has shown. */
    public int overlayFrames;
    /** Set while the turret is down: the controls do nothing. */
    public boolean controlsLocked;

    int livesAtDeath;
    int fireWait;

    public LevelHelper(GameCanvas game, TurretLevel level) {
        this.game = game;
        this.level = level;
    }

    /** Clears the level's counters and the overlay; it needs no level loaded. */
    public void reset() {
        sceneWidth = game.screenWidth;
        overlayFrames = 0;
        controlsLocked = false;
        killCounts = new int[7];
        titleBuffer.setLength(0);
        suffixBuffer.setLength(0);
        fireWait = 0;
        game.levelStarted = false;
    }

    // ----- geometry

    /** Part of a frame of the sheet, as a new Rect. */
    public Rect frameRect(SpriteSheet sheet, int frame, int part) {
        Rect r = sheet.frame(frame).parts[part];
        return new Rect(r.x, r.y, r.width, r.height);
    }

    /** Part of the animation's current frame. */
    public Rect animationRect(Animation animation, int part) {
        return frameRect(animation.sprite, animation.currentFrame(), part);
    }

    /** The smaller side, which sizes speeds and the barrage. */
    public int baseSize(int a, int b) {
        return a < b ? a : b;
    }

    /** Slope of the line through two points, scaled by 10000; 0 for a vertical line. */
    public int slope(int x1, int y1, int x2, int y2) {
        if (x1 == x2) {
            return 0;
        }
        return (y2 - y1) * 10000 / (x2 - x1);
    }

    public int intercept(int slope, int x, int y) {
        return y - slope * x / 10000;
    }

    /** Sine of whole degrees, scaled by 10000. */
    public int sin(int angle) {
        angle = (angle % 360 + 360) % 360;
        if (angle <= 90) {
            return sinTable[angle];
        } else if (angle <= 180) {
            return sinTable[180 - angle];
        } else if (angle <= 270) {
            return -sinTable[angle - 180];
        }
        return -sinTable[360 - angle];
    }

    public int cos(int angle) {
        angle = (angle % 360 + 360) % 360;
        if (angle <= 90) {
            return cosTable[angle];
        } else if (angle <= 180) {
            return -cosTable[180 - angle];
        } else if (angle <= 270) {
            return -cosTable[angle - 180];
        }
        return cosTable[360 - angle];
    }

    public boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Whether the rectangle reaches within radius of the bottom-left corner, where the barrage
     * starts. The distance is taken in steps of 8 pixels so FixedMath's 16.16 range holds it.
     */
    public boolean intersectsWave(int x, int y, int width, int height, int radius) {
        int dx = x > 0 ? x : (x + width < 0 ? -(x + width) : 0);
        int bottom = game.screenHeight;
        int dy = y + height < bottom ? bottom - (y + height) : (y > bottom ? y - bottom : 0);
        int sx = dx >> 3;
        int sy = dy >> 3;
        int distance = (FixedMath.sqrt((sx * sx + sy * sy) << 16) >> 16) << 3;
        return distance <= radius;
    }

    /** 0 to n - 1, or 0 where n is not positive. */
    public int random(int n) {
        return n > 0 ? rng.nextInt(n) : 0;
    }

    /** The frame of a type's shot (the crate, for the pickup ship). */
    public int shotFrame(int type) {
        return 1;
    }

    /** The body frame of a type. */
    public int enemyFrame(int type) {
        return 0;
    }

    // ----- zones, enemies and fire

    /**
     * Splits the ground right of the turret into the zones, above a strip of groundHeight, and
     * sets the two air lanes in the upper part of the screen.
     */
    public void setupZones(int left, int baseHeight, int groundHeight, int enemyHeight) {
        int top = game.screenHeight - baseHeight - groundHeight - (game.screenHeight >> 3);
        int bottom = game.screenHeight - groundHeight;
        fireMargin = game.screenWidth / 12;
        int start = left + fireMargin;
        int width = (game.screenWidth - start) / (zones.length > 0 ? zones.length : 1);
        for (int z = 0; z < zones.length; z++) {
            zones[z][0] = start + z * width;
            zones[z][1] = top;
            zones[z][2] = width;
            zones[z][3] = bottom - top;
        }
        laneY[0] = game.screenHeight / 5 + enemyHeight;
        laneY[1] = laneY[0] + (enemyHeight << 1) + (game.screenHeight >> 4);
    }

    /** Enemies in play and not exploding. */
    public int activeEnemyCount() {
        int count = 0;
        for (int i = 1; i < level.objects.length; i++) {
            if (level.objects[i][0] == 2 && level.objects[i][10] < 5) {
                count++;
            }
        }
        return count;
    }

    /**
     * A random type of the level of the kind: 1 air (airTypeFlags 1), 0 ground. Troopers (type 1)
     * only come from carriers, so a level without other ground types sends a carrier.
     */
    public int pickEnemyType(int kind) {
        int types = tileIds[game.savedLevel].length / 2;
        int[] candidates = new int[types];
        int count = 0;
        for (int t = 0; t < types; t++) {
            if (airTypeFlags[t] == kind && t != 1) {
                candidates[count++] = t;
            }
        }
        return count == 0 ? 0 : candidates[random(count)];
    }

    /** Whether row i has waited its fire interval; if so the wait starts again. */
    public boolean canFire(int i) {
        int type = level.objects[i][1];
        long interval = fireTimers[i][1] > 0 ? fireTimers[i][1] : (type >= 0 && type < 7 ? enemyStats[type][2] : 0);
        if (fireTimers[i][0] >= interval) {
            fireTimers[i][0] = 0;
            return true;
        }
        return false;
    }

    /** Takes the damage of a type's shot off the turret's energy. */
    public void damagePlayer(int type) {
        SavedState saved = game.savedState;
        saved.currentEnergy -= enemyStats[type][1];
        if (saved.currentEnergy < 0) {
            saved.currentEnergy = 0;
        }
    }

    public void loseLife() {
        game.savedState.lives--;
    }

    /** The turret back in play with the level-start energy and no force field. */
    public void resetPlayer() {
        level.objects[0][10] = 0;
        game.savedState.currentEnergy = game.savedState.energy;
        level.shieldActive = false;
        level.shieldAnimations[0].setAnimation(0);
        level.shieldAnimations[0].setX(0);
        level.shieldAnimations[0].setY(level.turretY);
        controlsLocked = false;
    }

    /** Rows to draw, ground enemies first, then air, drops and shots. */
    public int[][] drawOrder() {
        int[][] objects = level.objects;
        int[][] order = new int[objects.length][1];
        int n = 0;
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 1; i < objects.length; i++) {
                int kind = objects[i][0];
                int group = kind == 2 && airTypeFlags[objects[i][1]] == 0 ? 0 : (kind == 2 || kind == 4 ? 1 : 2);
                if (objects[i][10] != 7 && kind > 0 && group == pass) {
                    order[n++][0] = i;
                }
            }
        }
        int[][] result = new int[n][];
        System.arraycopy(order, 0, result, 0, n);
        return result;
    }

    // ----- play controls, timers and HUD

    /**
     * The held or pressed keys left/4 and right/6 turn the barrel within 350 to 90 degrees,
     * fire/5 fires and the right soft key pauses.
     */
    public void handleKeys() {
        if (game.isSelectPressed()) {
            game.countdowns.pause();
            game.state = 8;
            game.clearInput();
            game.applyState();
            return;
        }
        if (controlsLocked) {
            return;
        }
        int angle = level.turretAngle;
        if (game.isKey2Pressed() || game.isKey20Pressed() || game.isLeftPressed() || game.isKey20Down()) {
            angle = angle == 355 ? 0 : (angle >= 350 ? angle + TURN_STEP : Math.min(angle + TURN_STEP, 90));
        } else if (game.isKey5Pressed() || game.isKey22Pressed() || game.isRightPressed() || game.isKey22Down()) {
            angle = angle == 0 ? 355 : (angle >= 350 ? 350 : angle - TURN_STEP);
        }
        level.turretAngle = angle;
        game.releaseKey2();
        game.releaseKey20();
        game.releaseKey5();
        game.releaseKey22();
        if (fireWait > 0) {
            fireWait--;
        }
        boolean tapped = game.isConfirmPressed() || game.isOkPressed();
        if (level.objects[0][10] == 0 && (tapped || ((game.isKey21Pressed() || game.isActionPressed()) && fireWait == 0))) {
            level.fireTurretShot(level.shotCounter++);
            fireWait = FIRE_FRAMES;
        }
        game.releaseKey21();
        game.releaseActionKeys();
    }

    /** Starts countdown 0 (level time) or 1 (force field) at the given seconds. */
    public void startCountdown(int slot, int seconds) {
        game.countdowns.start(slot, seconds);
    }

    /** Advances the enemies' fire waits and reads the force field's countdown. */
    public void updateTimers() {
        for (int i = 1; i < level.objects.length; i++) {
            if (level.objects[i][10] == 0 || level.objects[i][10] == 3) {
                fireTimers[i][0] += game.tickTime;
            }
        }
        if (level.shieldActive) {
            game.checkShieldTime();
        }
    }

    /** Reads the level time; when it runs out with the turret standing, the level is done. */
    public void updateLevelTime() {
        game.checkLevelTime();
        if (game.gameOver && level.objects[0][10] == 0) {
            game.countdowns.pause();
            game.endSoundStep = 0;
            showOverlay(3);
        }
    }

    public void onPlayerDestroyed() {
        livesAtDeath = game.savedState.lives;
        controlsLocked = true;
        game.countdowns.pause();
    }

    /**
     * With a life left the game asks to go on (state 12), else it is over (subState 4).
     */
    public void onExplosionDone() {
        if (livesAtDeath > 0) {
            game.setDialogText(game.texts.getString(31) + " " + game.savedState.score, game.screenWidth * 80 / 100, game.resources.font);
            game.state = 12;
            game.textScroll = 0;
            game.applyState();
        } else {
            showOverlay(4);
        }
    }

    private void showOverlay(int mode) {
        game.subState = mode;
        overlayFrames = 0;
        game.textScroll = 0;
        game.screenRenderer.loadStateText();
        game.applyState();
    }

    /** Time, force field, score, lives and the energy bar along the top. */
    public void drawHud(Graphics g) {
        FrameTable font = game.resources.font;
        int w = game.screenWidth;
        int h = font.lineHeight() + 6;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        int y = 2;
        font.drawString(g, "T " + game.levelTimeLeft, 4, y, Graphics.LEFT | Graphics.TOP);
        font.drawString(g, "" + game.savedState.score, w >> 1, y, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, "x" + game.savedState.lives, w - 4, y, Graphics.RIGHT | Graphics.TOP);
        if (level.shieldActive) {
            font.drawString(g, "F " + level.shieldSeconds, w / 4, y, Graphics.LEFT | Graphics.TOP);
        }
        int bar = (w - 8) * game.savedState.currentEnergy / 200;
        g.setColor(0x404040);
        g.fillRect(4, h - 4, w - 8, 3);
        g.setColor(game.savedState.currentEnergy > 60 ? 0x00C000 : 0xE00000);
        g.fillRect(4, h - 4, bar, 3);
    }

    /**
     * The dialog over the level before play (subState 0 and 1), when it is done (3) and when the
     * game is over (4); ok, 5 or a soft key goes on.
     */
    public void drawOverlay(Graphics g) {
        if (game.state != 10) {
            // Behind state 11's dialog the level shows without its own.
            return;
        }
        game.drawDialog(g, 0, 0, game.screenWidth, game.screenHeight, GameCanvas.percentOf(game.screenWidth, 20), false, null, true);
        if (game.hasSuffix) {
            game.resources.font.drawString(g, suffixBuffer.toString(), game.screenWidth >> 1, game.textTop + game.textRenderer.getLineCount() * game.textRenderer.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        game.screenRenderer.drawSoftKeys(g);
        if (game.subState == 3) {
            game.cueLevelDoneSound();
        }
        if (++overlayFrames < OVERLAY_FRAMES) {
            return;
        }
        if (game.isOkPressed() || game.isConfirmPressed() || game.isBackPressed() || game.isSelectPressed()) {
            game.clearInput();
            switch (game.subState) {
            case 0:
            case 1:
                game.subState = 2;
                game.countdowns.resume();
                game.applyState();
                break;
            case 3:
                levelDone();
                break;
            case 4:
                gameOver();
                break;
            }
        }
    }

    /**
     * Keeps the score, saves the game for the next level (stored one lower, as loadSavedGame
     * reads it) and loads that level, or after the twelfth shows state 11.
     */
    void levelDone() {
        SavedState saved = game.savedState;
        saved.bonusScore = saved.score;
        saved.energy = saved.currentEnergy;
        game.saves.write(1, game.savedLevel + "," + saved.lives + "," + saved.energy + "," + saved.difficulty + "," + (saved.forceField ? 1 : 0));
        game.savedLevel++;
        if (game.savedLevel >= tileIds.length) {
            game.endSoundStep = 0;
            game.state = 11;
            game.textScroll = 0;
            game.screenRenderer.loadStateText();
            game.applyState();
            return;
        }
        game.hasSavedGame = true;
        level.releaseResources();
        game.state = 10;
        game.subState = 1;
        overlayFrames = 0;
        game.textScroll = 0;
        game.screenRenderer.loadStateText();
        game.applyState();
        game.state = 5;
    }

    /** Ends the game in name entry (or the main menu where the JAD bypasses it). */
    void gameOver() {
        level.releaseResources();
        game.savedState.reset();
        game.gameOver = false;
        game.resetProgress();
        game.state = game.nameEntryEnabled ? 13 : 2;
        game.menu.cursor = 0;
        game.applyState();
    }
}
