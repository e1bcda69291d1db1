/*
 * Runs one level of a fixed-turret shooter. A turret in the bottom-left corner fires along its aim
 * angle at enemies that fly, drop or walk in from the screen edges, settle in zones and fire back.
 * Destroyed pickup drops grant a temporary force field or a sonic barrage. Every object is a row
 * index shared by objects, bounds and animations: row 0 is the turret, and spawn methods reuse the
 * first row from 1 whose state is 7. In gameplay, render runs key handling, spawning, movement,
 * drawing, collision and scoring in that fixed order each frame, with LevelHelper supplying
 * geometry, randomness, timers, lanes and zones, and initTurret needs allocateObjects and
 * loadSprites to have run first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/*
 * Per object row in objects: [0] kind (0 turret, 1 turret shot, 2 enemy, 3 enemy shot,
 * 4 pickup ship, 5 pickup drop), [1] type, [2]/[3] position, [10] state (5 exploding, 7 free slot).
 */
public class TurretLevel implements Renderable, GameConstants {
    final GameCanvas game;
    Frame[][] spriteImages;
    Animation[] animations;
    Animation[] shieldAnimations;
    SpriteSheet[] sprites;
    /**
     * Row layout beyond the kind, type, position and state noted above: [4]/[5] launch point,
     * [6]/[7] position before the last move, [8]/[9] target or landing point, [11] speed, [12]
     * angle in degrees, [13] health, [14] direction (-1 left, 1 right), [15]/[17] elapsed and
     * total flight time of a lobbed shot, [16] a per-type counter or flag, [18]/[19] line
     * intercept and slope scaled by 10000, [20] spawn order.
     */
    int[][] objects;
    /**
     * Hit box of each row as x offset, y offset, width and height; the offsets are added to the
     * row's position in [2]/[3] before any overlap test.
     */
    int[][] bounds;
    /**
     * Group rows for type 5 enemies: [0] owner row, [1] shots fired so far, [2] to [4] the shot
     * rows. The value -1 marks an empty cell, and rows 0 to slotCount-1 are in use, kept packed by
     * removeSlot.
     */
    int[][] slots;
    int turretX = 0;
    int turretY = 0;
    int turretWidth = 0;
    int turretHeight = 0;
    /**
     * Aim in degrees, rising counter-clockwise from the right: a shot's x grows with cos and its y
     * shrinks with sin. The angle selects the barrel frame in fireTurretShot and drawTurret.
     */
    int turretAngle = 0;
    int baseSpriteCount = 1;
    int reservedCount = 0;
    boolean shieldActive = false;
    boolean barrageActive = false;
    boolean shieldUsed = false;
    boolean barrageUsed = false;
    int pickupCount = 0;
    /**
     * One past the newest barrage ring; drawSonicWave draws the nine rings below it and adds 2
     * each frame.
     */
    int waveStep = 0;
    /**
     * Ring n of the barrage has radius waveBaseRadius + n * waveRadiusStep, both set in startLevel
     * as 17% and 3% of the base size.
     */
    int waveBaseRadius = 0;
    int waveRadiusStep = 0;
    int laneIndex = 0;
    long shieldStartTime = 0L;
    boolean shieldExpired = false;
    long shieldElapsed = 0L;
    int shieldSeconds = 0;
    int fallTime = 0;
    int lastSpawnKind = 0;
    int reservedX = 0;
    int reservedY = 0;
    int reservedWidth = 0;
    int reservedHeight = 0;
    /**
     * Frames scheduleEnemySpawn waits between lane spawns and between ground spawns; startLevel
     * rescales both to the screen width.
     */
    int laneSpawnDelay = 30;
    int groundSpawnDelay = 40;
    int direction;
    int lastDirection = 0;
    int dropX;
    int dropDirection;
    int dropY;
    /**
     * spawnCounter and shotCounter hand out increasing order numbers stored in [20], which
     * resolveEarliestHit compares so the earliest spawned target is hit first.
     */
    int spawnCounter = 0;
    int shotCounter = 0;
    int reservedIndex = 0;
    /**
     * Frames counted since the last spawn; scheduleEnemySpawn spawns once this reaches the delay
     * for the chosen kind.
     */
    int spawnTimer;
    int slotCount = 0;
    /**
     * Number of entries filled in helper.hits for the turret shot currently being swept.
     */
    int hitCount = 0;
    public int groundTypeCount = 0;
    public int laneTypeCount = 0;
    /**
     * Built with this level so it can read and change the level's rows, turret fields and
     * counters.
     */
    final LevelHelper helper;
    /**
     * Pixels a turret shot moves per frame.
     */
    int shotSpeed = 0;
    int lastPlacedY = -1;
    int reservedTimer = 0;
    /**
     * Set by fireTurretShot and cleared by drawTurret after it draws one muzzle-flash frame.
     */
    boolean muzzleFlash = false;
    int turretCenterX = 0;
    int turretCenterY = 0;
    int turretHitX;
    int turretHitY;
    int turretHitWidth;
    int turretHitHeight;

    public TurretLevel(GameCanvas game) {
        this.game = game;
        helper = new LevelHelper(game, this);
    }

    public void startLevel() {
        game.log(new StringBuffer("Level::").append(game.savedLevel).toString());
        // Shot speed scales with the screen: a base size of 240 gives 240 * 4 / 100 = 9 pixels per
        // frame.
        shotSpeed = helper.baseSize(game.screenWidth, game.screenHeight) * 4 / 100;
        logMessage(new StringBuffer("turretFireElementSpeed::").append(shotSpeed).toString());
        helper.laneY = new int[2];
        // levelTimeLeft starts at the level's first threshold; spawnPickupShip compares it against
        // this start.
        game.levelTimeLeft = GameConstants.levelDurations[game.savedLevel][0];
        turretAngle = 45;
        game.savedState.shieldTimer = 0;
        // From level 4 on, shieldTimer starts at 100, and drawTurret shows damage overlays only
        // while it is 0 or less.
        if (game.savedLevel >= 4)
            game.savedState.shieldTimer = 100;
        laneTypeCount = 0;
        groundTypeCount = 0;
        // Splits the level's enemy types, one per pair of tileIds entries, into lane (air) types
        // and ground types; airTypeFlags is indexed by type alone, not by level.
        for (int i = 0; i < GameConstants.tileIds[game.savedLevel].length / 2; i++)
            if (GameConstants.airTypeFlags[i] == 1) {
                laneTypeCount++;
            } else {
                groundTypeCount++;
            }

        // One zone per ground type on level 0 and one fewer on later levels; placeInZone reads
        // zones 0 to 2.
        int zoneCount;
        if (game.savedLevel <= 0)
            zoneCount = groundTypeCount;
        else
            zoneCount = groundTypeCount - 1;
        helper.zones = new int[zoneCount][4];
        slotCount = 0;
        game.introStartTime = 0L;
        game.lastReset = 0L;
        game.pauseStart = 0L;
        game.fadeStart = 0L;
        game.gameOver = false;
        shotCounter = 0;
        spawnCounter = 0;
        // Spawn delays in frames scale with the width: at 240 pixels, 1042 * 240 / 10000 = 25 for
        // lanes and 1666 * 240 / 10000 = 39 for ground.
        laneSpawnDelay = 1042 * game.screenWidth / 10000;
        groundSpawnDelay = 1666 * game.screenWidth / 10000;
        game.endSoundStep = 0;
        game.savedState.score = 0;

        shieldActive = false;
        barrageActive = false;
        shieldUsed = false;
        barrageUsed = false;
        pickupCount = 0;
        // A waveStep of 9 makes the first barrage frame draw rings 0 to 8.
        waveStep = 9;
        waveBaseRadius = helper.baseSize(game.screenHeight, game.screenWidth) * 17 / 100;
        waveRadiusStep = helper.baseSize(game.screenHeight, game.screenWidth) * 3 / 100;
        resetShieldTimer();
        shieldSeconds = 0;
        helper.reset();
        // Whenever helper.activeEnemyCount is 0, scheduleEnemySpawn replaces this value with a
        // full delay, so an empty screen gets an enemy at once.
        spawnTimer = 2;
    }

    public void moveStraightShot(int i) {
        objects[i][6] = objects[i][2];
        objects[i][7] = objects[i][3];
        int slope = objects[i][19];
        int intercept = objects[i][18];
        // A nonzero slope means the shot follows y = slope * x / 10000 + intercept, stepping x by
        // speed times direction; the bombs of types 4 and 5 step y instead, downward.
        if (slope != 0) {
            if (objects[i][1] == 5 || objects[i][1] == 4) {
                objects[i][3] = objects[i][3] + objects[i][11] * objects[i][14] * -1;
                // Bombs step y and solve x back from the line: slope 20000, intercept 10 and y 50
                // give x = (50 - 10) * 10000 / 20000 = 20.
                objects[i][2] = (objects[i][3] - intercept) * 10000 / slope;
            } else {
                objects[i][2] = objects[i][2] + objects[i][11] * objects[i][14];
                // Other shots step x and read y from the line: slope 5000, intercept 20 and x 40
                // give y = 5000 * 40 / 10000 + 20 = 40.
                objects[i][3] = slope * objects[i][2] / 10000 + intercept;
            }
        } else if (objects[i][1] == 5 || objects[i][1] == 4)
            objects[i][3] = objects[i][3] + objects[i][11] * objects[i][14];
        else
            objects[i][2] = objects[i][2] + objects[i][11] * objects[i][14];
        // A shot that passes the bottom edge or the left edge frees its row.
        if (objects[i][3] > game.screenHeight || objects[i][2] < 0)
            objects[i][10] = 7;
    }

    /**
     * Releases the group row owned by the given enemy row and closes the gap, so rows 0 to
     * slotCount-1 stay packed; an owner with no row leaves everything unchanged. With slotCount 3,
     * removing row 0 copies rows 1 and 2 up, clears row 2 and leaves slotCount at 2.
     */
    public void removeSlot(int owner) {
        int row = -1;
        for (int r = 0; r < 5; r++)
            if (slots[r][0] == owner) {
                row = r;
                break;
            }

        if (row == -1)
            return;
        slots[row][1] = 0;
        for (int c = 0; c < 5; c++)
            slots[row][c] = -1;

        // Later rows move up one, and the last used row is cleared.
        if (row < slotCount - 1) {
            for (int r = row; r < slotCount - 1; r++) {
                for (int c = 0; c < 5; c++)
                    slots[r][c] = slots[r + 1][c];

            }
            for (int c = 0; c < 5; c++)
                slots[slotCount - 1][c] = -1;
        }
        slotCount--;
    }

    /**
     * Fires shot number count (1 to 3) of a type 5 enemy's group and records it in that enemy's
     * slots row. Once two or more shots exist, it re-aims the earlier ones at the turret from
     * points stacked below the newest, so the group travels as a column.
     */
    public void fireGroupShot(int owner, int order, int count) {
        int shot = order;
        // Takes the first free row from 1 upward, skipping the turret's row 0; if no row is free,
        // the order value is used as the row index.
        for (int k = 1; k < objects.length; k++)
            if (objects[k][10] == 7) {
                shot = k;
                break;
            }

        objects[shot][1] = objects[owner][1];
        objects[shot][0] = 3;
        objects[shot][20] = order;
        int spriteIndex = 1 + objects[owner][1];
        Rect shotRect = helper.frameRect(sprites[spriteIndex], helper.shotFrame(objects[owner][1]), 0);
        bounds[shot][0] = shotRect.x;
        bounds[shot][1] = shotRect.y;
        bounds[shot][2] = shotRect.width;
        bounds[shot][3] = shotRect.height;
        Rect muzzle = helper.animationRect(animations[owner], 2);
        // Starts at the centre of the owner's muzzle rectangle (part 2), lowered by half the
        // shot's height.
        objects[shot][2] = objects[owner][2] + muzzle.x + (muzzle.width >> 1);
        objects[shot][3] = objects[owner][3] + muzzle.y + (muzzle.height >> 1) + (shotRect.height >> 1);
        // Speed is enemyStats[type][5] per 100000 of the base size: a stat of 500 at base size 240
        // gives 120000 / 100000 = 1 pixel per frame.
        objects[shot][11] = Renderable.enemyStats[objects[owner][1]][5] * helper.baseSize(game.screenWidth, game.screenHeight) / 100000;
        objects[shot][10] = 4;
        objects[shot][4] = objects[shot][2];
        objects[shot][5] = objects[shot][3];
        objects[shot][6] = objects[shot][2];
        objects[shot][7] = objects[shot][3];
        objects[shot][15] = 0;
        objects[shot][14] = -1;
        objects[shot][16] = 1;
        // Points the new shot's line at the turret so moveStraightShot can follow it.
        aimAtTurret(shot);
        // The first shot opens a new slots row at slotCount; later shots find the owner's existing
        // row and fill cell 1 + count.
        if (count != 1) {
            int row = 0;
            for (; row < 5 && slots[row][0] != owner; row++);
            slots[row][1 + count] = shot;
            slots[row][1] = count;
        } else {
            slots[slotCount][0] = owner;
            slots[slotCount][1] = count;
            slots[slotCount][1 + count] = shot;
            slotCount++;
        }
        int groupRow = -1;
        if (count > 1) {
            for (int r = 0; r < 5; r++)
                if (slots[r][0] == owner) {
                    groupRow = r;
                    break;
                }

            int groupOwner = slots[groupRow][0];
            Frame turretFrame = sprites[0].frame(7);
            // The target is the centre of the turret's base frame, with the turret at x 0.
            int targetX = turretFrame.x + 0 + (turretWidth >> 1);
            int targetY = turretFrame.y + turretY + (turretHeight >> 1);
            // Earlier shots of the group are realigned onto a line toward the turret above the newest one
            for (int part = 1; part < count; part++) {
                int earlier = slots[groupRow][1 + part];
                int startX = objects[earlier][4];
                int startY = objects[earlier][5];
                int slope = helper.slope(startX, startY, targetX, targetY);
                int intercept = helper.intercept(slope, targetX, targetY);
                objects[earlier][19] = slope;
                objects[earlier][18] = intercept;
                if (slope != 0) {
                    // Each earlier shot is placed 20 pixels lower per step back from the newest:
                    // with count 3 and the newest at y 100, part 1 goes to 140 and part 2 to 120,
                    // and x is then solved from its new line.
                    objects[earlier][3] = objects[shot][3] + 20 * (count - part);
                    objects[earlier][2] = (objects[earlier][3] - intercept) * 10000 / slope;
                    objects[earlier][6] = objects[earlier][2];
                    objects[earlier][7] = objects[earlier][3];
                    aimAtTurret(earlier);
                }
            }

            // After the third shot the group is complete, so its row is released.
            if (count == 3) {
                removeSlot(groupOwner);
                return;
            }
        }
    }

    /**
     * Stores in [18]/[19] the line from the row's current position to the centre of part 3 of
     * turret frame 7, with the turret at x 0 and y turretY; moveStraightShot then walks the row
     * along that line.
     */
    public void aimAtTurret(int i) {
        int x = objects[i][2];
        int y = objects[i][3];
        Rect target = helper.frameRect(sprites[0], 7, 3);
        int targetX = 0 + target.x + (target.width >> 1);
        int targetY = turretY + target.y + (target.height >> 1);
        int slope = helper.slope(x, y, targetX, targetY);
        int intercept = helper.intercept(slope, targetX, targetY);
        objects[i][18] = intercept;
        objects[i][19] = slope;
    }

    /**
     * Creates one enemy shot for the owner row, choosing start point, speed and motion data by the
     * owner's type, with the free-row search of fireGroupShot. Types 1, 2, 3 and 6 also switch the
     * owner into firing state 4, whose animation ends in drawEnemy with a return to state 0. Types
     * 4, 5 and 8 leave the owner moving, and type 8 releases a pickup drop (kind 5) instead of a
     * shot.
     */
    public void spawnChild(int owner, int order) {
        int shot = order;
        for (int k = 1; k < objects.length; k++)
            if (objects[k][10] == 7) {
                shot = k;
                break;
            }

        objects[shot][1] = objects[owner][1];
        objects[shot][0] = 3;
        objects[shot][20] = order;
        switch (objects[owner][1]) {

        case 1:
        case 2:
        case 6: {
            Rect muzzle = helper.frameRect(sprites[1 + objects[owner][1]], animations[owner].currentFrame(), 2);
            objects[shot][2] = objects[owner][2] + muzzle.x + (muzzle.width >> 1);
            objects[shot][3] = objects[owner][3] + muzzle.y + (muzzle.height >> 1);
            objects[shot][11] = Renderable.enemyStats[objects[owner][1]][5] * helper.baseSize(game.screenWidth, game.screenHeight) / 100000;
            objects[shot][10] = 4;
            objects[shot][4] = objects[shot][2];
            objects[shot][5] = objects[shot][3];
            objects[shot][6] = objects[shot][2];
            objects[shot][7] = objects[shot][3];
            objects[shot][15] = 0;
            objects[shot][14] = -1;
            Rect shotRect = helper.frameRect(sprites[1 + objects[owner][1]], helper.shotFrame(objects[owner][1]), 0);
            bounds[shot][0] = shotRect.x;
            bounds[shot][1] = shotRect.y;
            bounds[shot][2] = shotRect.width;
            bounds[shot][3] = shotRect.height;
            // The owner's animation is pinned to its position before the firing animation starts.
            animations[owner].setX(objects[owner][2]);
            animations[owner].setY(objects[owner][3]);
            objects[owner][10] = 4;
            setSpriteState(owner, objects[owner][1], 4);
            animations[owner].setTransform(0);
            aimAtTurret(shot);
            break;
        }

        case 3: {
            Rect muzzle = helper.frameRect(sprites[1 + objects[owner][1]], animations[owner].currentFrame(), 2);
            objects[shot][2] = objects[owner][2] + muzzle.x;
            objects[shot][3] = objects[owner][3] + muzzle.y;
            objects[shot][11] = Renderable.enemyStats[objects[owner][1]][5] * helper.baseSize(game.screenWidth, game.screenHeight) / 100000;
            objects[shot][10] = 4;
            objects[shot][4] = objects[shot][2];
            objects[shot][5] = objects[shot][3];
            objects[shot][6] = objects[shot][2];
            objects[shot][7] = objects[shot][3];
            // Launch angle of 70 degrees, used by moveLobbedShot.
            objects[shot][12] = 70;
            objects[shot][15] = 0;
            int startY = objects[shot][3];
            // The turret's vertical centre, the height the lob must come back down to.
            int groundY = turretY + bounds[0][1] + (turretHeight >> 1);
            // Flight time until the lobbed shot comes down to the turret's height
            int flightTime;
            // Steps of 100: with zero speed, startY 100 and groundY 150, t=300 gives 100 + 44 =
            // 144, still above the target height, and t=400 gives 100 + 78 = 178, so [17] becomes
            // 400.
            for (flightTime = 100; startY - (objects[shot][11] * helper.sin(objects[shot][12]) * flightTime / 10000 - 980 * flightTime * flightTime / 2 / 10000) / 100 < groundY; flightTime += 100);
            objects[shot][17] = flightTime;
            objects[shot][14] = -1;
            Rect shotRect = helper.frameRect(sprites[1 + objects[owner][1]], helper.shotFrame(objects[owner][1]), 0);
            bounds[shot][0] = shotRect.x;
            bounds[shot][1] = shotRect.y;
            bounds[shot][2] = shotRect.width;
            bounds[shot][3] = shotRect.height;
            objects[owner][10] = 4;
            setSpriteState(owner, objects[owner][1], 4);
            break;
        }

        case 4:
        case 5:
        case 8: {
            int spriteIndex;
            // Type 8 uses the extra sheet loaded after all enemy-type sheets.
            if (objects[owner][1] == 8)
                spriteIndex = 1 + GameConstants.tileIds[game.savedLevel].length / 2;
            else
                spriteIndex = 1 + objects[owner][1];
            Rect shotRect = helper.frameRect(sprites[spriteIndex], helper.shotFrame(objects[owner][1]), 0);
            bounds[shot][0] = shotRect.x;
            bounds[shot][1] = shotRect.y;
            bounds[shot][2] = shotRect.width;
            bounds[shot][3] = shotRect.height;
            Rect muzzle = helper.animationRect(animations[owner], 2);
            objects[shot][2] = objects[owner][2] + muzzle.x + (muzzle.width >> 1);
            objects[shot][3] = objects[owner][3] + muzzle.y + (muzzle.height >> 1) + (shotRect.height >> 1);
            if (objects[owner][1] == 8) {
                objects[shot][0] = 5;
                // A pickup drop falls at 1% of the base size per frame (2 pixels at 240) and lands
                // at the turret's vertical centre, kept in [9] for moveEnemyShot.
                objects[shot][11] = 100 * helper.baseSize(game.screenWidth, game.screenHeight) / 10000;
                objects[shot][9] = turretY + bounds[0][1] + (turretHeight >> 1);
            } else {
                objects[shot][11] = Renderable.enemyStats[objects[owner][1]][5] * helper.baseSize(game.screenWidth, game.screenHeight) / 100000;
            }
            objects[shot][10] = 4;
            objects[shot][4] = objects[shot][2];
            objects[shot][5] = objects[shot][3];
            objects[shot][6] = objects[shot][2];
            objects[shot][7] = objects[shot][3];
            objects[shot][15] = 0;
            objects[shot][14] = -1;
            objects[shot][16] = 1;
            // Only the drop is animated in flight; drawEnemyShot draws other shots from a fixed
            // frame.
            if (objects[owner][1] == 8) {
                animations[shot].setSprite(sprites[spriteIndex]);
                animations[shot].setX(objects[shot][2]);
                animations[shot].setY(objects[shot][3]);
                animations[shot].setAnimation(1);
            }
            aimAtTurret(shot);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Moves a type 3 shot along a thrown arc. y comes from the launch point, speed, angle and
     * elapsed time [15] with gravity 980, and x is scaled so the shot covers exactly the
     * launch-to-turret distance by flight time [17].
     */
    public void moveLobbedShot(int i) {
        objects[i][6] = objects[i][2];
        objects[i][7] = objects[i][3];
        fallTime = objects[i][15];
        int angle = objects[i][12];
        Rect target = helper.frameRect(sprites[0], 7, 3);
        int targetX = 0 + target.x + (target.width >> 1);
        int distance = objects[i][4] - targetX;
        int horizontalSpeed = objects[i][11] * helper.cos(angle) / 10000;
        // totalTravel is how far the speed alone would carry the shot over the full flight;
        // travelled is rescaled onto the real distance, e.g. distance 150, totalTravel 300 and
        // travelled 100 give 150 * 100 / 300 = 50.
        int totalTravel = (horizontalSpeed * objects[i][17]) / 100;
        int travelled = (horizontalSpeed * fallTime) / 100;
        // When totalTravel is 0, the unscaled travelled value is kept.
        if (totalTravel != 0)
            travelled = (distance * travelled) / totalTravel;
        int x = objects[i][4] - travelled;
        int y = objects[i][5] - (objects[i][11] * helper.sin(angle) * fallTime / 10000 - ((980 * fallTime) * fallTime) / 2 / 10000) / 100;
        // Each call advances time by a thirtieth of the flight time, so the arc takes about 30
        // calls; a flight time of 400 gives steps of 13.
        objects[i][15] = fallTime + objects[i][17] / 30;
        // The test uses the y from before this step, so the row is freed one call after the shot
        // passes the bottom edge.
        if (objects[i][3] < game.screenHeight) {
            objects[i][2] = x;
            objects[i][3] = y;
        } else {
            objects[i][10] = 7;
        }
    }

    /**
     * Dispatches enemy shots and pickup drops by type; rows already exploding or free are left
     * alone.
     */
    public void moveEnemyShot(int i) {
        if (objects[i][10] == 7 || objects[i][10] == 5)
            return;
        switch (objects[i][1]) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
            moveStraightShot(i);
            break;

        case 3:
            moveLobbedShot(i);
            break;

        case 8:
            Frame frame = sprites[1 + GameConstants.tileIds[game.savedLevel].length / 2].frame(2);
            objects[i][7] = objects[i][3];
            objects[i][3] += objects[i][11];
            // Within 40 pixels of its landing height, the drop switches once to animation 2, with
            // [16] as the one-time flag; later calls only track its y.
            if (objects[i][3] >= objects[i][9] - 40)
                if (objects[i][16] == 1) {
                    animations[i].setSprite(sprites[1 + GameConstants.tileIds[game.savedLevel].length / 2]);
                    animations[i].setAnimation(2);
                    animations[i].setX(objects[i][2]);
                    animations[i].setY(objects[i][3]);
                    objects[i][16] = 0;
                } else {
                    animations[i].setY(objects[i][3]);
                }
            if (objects[i][1] == 8) {
                animations[i].setX(objects[i][2]);
                animations[i].setY(objects[i][3]);
            }
            // The drop is freed after sinking a full frame height past its landing height.
            if (objects[i][3] >= objects[i][9] + frame.height)
                objects[i][10] = 7;
            break;

        default:
            break;
        }
    }

    public void drawEnemyShot(Graphics graphics, int i) {
        int frame = helper.shotFrame(objects[i][1]);
        int spriteIndex;
        if (objects[i][1] == 8)
            spriteIndex = 1 + GameConstants.tileIds[game.savedLevel].length / 2;
        else
            spriteIndex = 1 + objects[i][1];
        // Pickup drops and exploding shots are animated; ordinary shots draw their fixed shot
        // frame.
        if (objects[i][0] == 5 || objects[i][10] >= 5) {
            animations[i].update(game.tickTime);
            animations[i].draw(graphics);
        } else {
            sprites[spriteIndex].drawFrame(graphics, frame, objects[i][2], objects[i][3], 0);
        }
        // When an explosion animation finishes, the row is freed, and a destroyed pickup drop
        // grants a power-up.
        if (objects[i][10] == 5) {
            if (!animations[i].update(game.tickTime)) {
                objects[i][10] = 7;
                if (objects[i][0] == 5)
                    grantPowerUp();
            }

            animations[i].draw(graphics);
        }
    }

    /**
     * Plays the animation of an enemy or pickup ship and reacts when it finishes. A firing enemy
     * (state 4) of type 1, 2, 3 or 6 returns to idle state 0, and an exploding one (state 5) frees
     * its row, also releasing a type 5 enemy's group row.
     */
    public void drawEnemy(Graphics graphics, int i) {
        if (!animations[i].update(game.tickTime)) {
            if (objects[i][10] == 4) {
                if (objects[i][0] == 2)
                    switch (objects[i][1]) {
                    case 2:
                    case 3:
                    case 6:
                        objects[i][10] = 0;
                        setSpriteState(i, objects[i][1], 0);
                        break;

                    case 1:
                        objects[i][10] = 0;
                        setSpriteState(i, objects[i][1], 0);
                        animations[i].setTransform(0);
                        break;
                    }
            } else if (objects[i][10] == 5) {
                objects[i][10] = 7;
                if (objects[i][1] == 5)
                    removeSlot(i);
            }
        }
        animations[i].draw(graphics);
    }

    /**
     * Moves an enemy through its entry states 1 to 3 by type; for idle or firing enemies of types
     * 1 and 2, it only refreshes the hit box from the current frame.
     */
    public void moveEnemy(int i) {
        if (objects[i][10] > 0 && objects[i][10] <= 3) {
            switch (objects[i][1]) {
            case 0:
                // Type 0 crosses the screen and drops up to three type 1 enemies, each time it
                // passes the drop x in [8]; [16] counts the drops.
                Frame frame = sprites[1].frame(0);
                objects[i][2] = objects[i][2] + objects[i][11] * objects[i][14];
                animations[i].setX(objects[i][2]);
                if (objects[i][16] < 3 && ((objects[i][14] == 1 && objects[i][2] > objects[i][8]) || (objects[i][14] == -1 && objects[i][2] < objects[i][8]))) {
                    Rect dropRect = helper.animationRect(animations[i], 2);
                    // The drop point and direction pass through dropX, dropDirection and dropY,
                    // which spawnEnemy reads for type 1.
                    dropX = objects[i][8] + dropRect.x + (dropRect.width >> 1);
                    dropDirection = objects[i][14];
                    dropY = objects[i][3];
                    spawnEnemy(spawnCounter, 1);
                    objects[i][16]++;
                    spawnCounter++;
                    Frame carrierFrame = sprites[1].frame(helper.enemyFrame(objects[i][1]));
                    // Further drops stay in the right half, between half the screen plus half the
                    // carrier and the screen width less half the carrier.
                    int leftLimit = (game.screenWidth >> 1) + (carrierFrame.width >> 1);
                    int rightLimit = game.screenWidth - (carrierFrame.width >> 1);
                    int dropWidth = dropRect.width;
                    if (objects[i][14] == 1) {
                        // The next drop x moves on by the drop width plus a random part of the
                        // room left; reaching the limit sets [16] to 3, which ends the drops.
                        objects[i][8] += dropWidth + helper.random(rightLimit - objects[i][8] - dropWidth);
                        if (objects[i][8] >= rightLimit)
                            objects[i][16] = 3;
                    } else {
                        objects[i][8] -= helper.random((objects[i][8] - leftLimit) - dropWidth) + dropWidth;
                        if (objects[i][8] <= leftLimit)
                            objects[i][16] = 3;
                    }
                }
                // Freed once the carrier is a full frame width past the far edge.
                if ((objects[i][14] == 1 && objects[i][2] >= game.screenWidth + frame.width) || (objects[i][14] == -1 && objects[i][2] <= -frame.width))
                    objects[i][10] = 7;
                break;

            case 1:
                // Type 1 goes through drop (state 1), fall (state 2) and walk (state 3) before
                // idling in state 0.
                Rect rect = helper.frameRect(sprites[2], animations[i].currentFrame(), 0);
                bounds[i][0] = rect.x;
                bounds[i][1] = rect.y;
                bounds[i][2] = rect.width;
                bounds[i][3] = rect.height;
                // When the drop animation ends, the first fall step is taken and the fall
                // animation starts.
                if (!animations[i].update(game.tickTime) && objects[i][10] == 1) {
                    objects[i][3] = objects[i][3] + objects[i][11];
                    objects[i][10] = 2;
                    animations[i].setAnimation(1);
                }
                if (objects[i][10] == 3) {
                    objects[i][2] = objects[i][2] - objects[i][11];
                    animations[i].setX(objects[i][2]);
                    // Walking only moves left and ends at the x chosen in [8].
                    if (objects[i][2] <= objects[i][8]) {
                        animations[i].setAnimation(2);
                        animations[i].setTransform(0);
                        objects[i][10] = 0;
                    }
                }
                // [9] is the landing y set by placeInZone.
                if (objects[i][3] <= objects[i][9]) {
                    if (objects[i][10] == 2) {
                        objects[i][3] = objects[i][3] + objects[i][11];
                        animations[i].setY(objects[i][3]);
                    }
                    // Landing inside zone 0 horizontally idles at once; otherwise the enemy walks
                    // toward a random x that keeps its box inside zone 0.
                    if (objects[i][3] >= objects[i][9])
                        if (objects[i][2] > helper.zones[0][0] && objects[i][2] < helper.zones[0][0] + helper.zones[0][2]) {
                            animations[i].setAnimation(2);
                            animations[i].setTransform(0);
                            objects[i][10] = 0;
                        } else {
                            animations[i].setAnimation(4);
                            animations[i].setTransform(0);
                            objects[i][10] = 3;
                            objects[i][8] = helper.zones[0][0] + helper.random(helper.zones[0][2] - bounds[i][2]) + (bounds[i][2] >> 1);
                        }
                }
                break;

            case 2:
            case 3:
            case 6:
                // Types 2, 3 and 6 walk in from the right and stop at their zone x in [8].
                objects[i][2] = objects[i][2] + objects[i][11] * objects[i][14];
                animations[i].setX(objects[i][2]);
                animations[i].setY(objects[i][3]);
                if (objects[i][2] < objects[i][8] && objects[i][10] != 0) {
                    objects[i][10] = 0;
                    setSpriteState(i, objects[i][1], 0);
                }
                Rect moveRect = helper.frameRect(sprites[1 + objects[i][1]], animations[i].currentFrame(), 0);
                bounds[i][0] = moveRect.x;
                bounds[i][1] = moveRect.y;
                bounds[i][2] = moveRect.width;
                bounds[i][3] = moveRect.height;
                break;

            case 4:
            case 5:
            case 8:
                // Flyers cross in state 3 and are freed past [8], a sprite width beyond the far
                // edge; a type 5 also gives up its group row.
                if (objects[i][10] == 3) {
                    objects[i][2] = objects[i][2] + objects[i][11] * objects[i][14];
                    animations[i].setX(objects[i][2]);
                    if ((objects[i][14] == -1 && objects[i][2] <= objects[i][8]) || (objects[i][14] == 1 && objects[i][2] >= objects[i][8])) {
                        objects[i][10] = 7;
                        if (objects[i][1] == 5)
                            removeSlot(i);
                    }
                }
                break;
            }
            return;
        }
        // Types 1 and 2 keep their box in step with the current animation frame while idle or
        // firing.
        if (objects[i][10] == 0 || objects[i][10] == 4)
            switch (objects[i][1]) {
            case 1:
                Rect rect = helper.frameRect(sprites[2], animations[i].currentFrame(), 0);
                bounds[i][0] = rect.x;
                bounds[i][1] = rect.y;
                bounds[i][2] = rect.width;
                bounds[i][3] = rect.height;
                break;

            case 2:
                Rect idleRect = helper.frameRect(sprites[3], animations[i].currentFrame(), 0);
                bounds[i][0] = idleRect.x;
                bounds[i][1] = idleRect.y;
                bounds[i][2] = idleRect.width;
                bounds[i][3] = idleRect.height;
                break;
            }
    }

    /**
     * Binds the row's animation to its type's sheet and picks the animation for state 0 (idle), 3
     * (entering) or 4 (firing); other states select no animation. Type 6 also plays sound channel
     * 4 when it starts firing, if sound or vibration is on.
     */
    public void setSpriteState(int i, int type, int state) {
        int spriteIndex;
        if (type == 8)
            spriteIndex = 1 + GameConstants.tileIds[game.savedLevel].length / 2;
        else
            spriteIndex = 1 + type;
        animations[i].setSprite(sprites[spriteIndex]);
        switch (type) {
        default:
            break;

        case 0:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(0);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(0);
                break;
            }
            break;

        case 1:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(2);
                break;

            case 3:
                animations[i].setAnimation(1);
                break;

            case 4:
                animations[i].setAnimation(0);
                break;
            }
            break;

        case 2:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(2);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(1);
                break;
            }
            break;

        case 3:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(2);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(1);
                break;
            }
            break;

        case 4:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(1);
                break;

            case 3:
                animations[i].setAnimation(1);
                break;

            case 4:
                animations[i].setAnimation(1);
                break;
            }
            break;

        case 5:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(0);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(0);
                break;
            }
            break;

        case 6:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(2);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(1);
                if (game.tones.soundEnabled || game.tones.vibrateEnabled)
                    game.tones.channelSound(4, 1);
                break;
            }
            break;

        case 8:
            switch (state) {
            default:
                break;

            case 0:
                animations[i].setAnimation(0);
                break;

            case 3:
                animations[i].setAnimation(0);
                break;

            case 4:
                animations[i].setAnimation(0);
                break;
            }
            break;
        }
        // The mirror transform is applied whenever the direction is not -1.
        animations[i].setTransform(objects[i][14] != -1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    /**
     * Picks a random spot inside a zone for an enemy of the given size, with x at the sprite's
     * centre and y at its bottom, so the box fits the zone's [x, y, width, height]. Types 0, 1 and
     * 2 use zone 0, type 3 zone 1 and type 6 zone 2.
     */
    public void placeInZone(int i, int type, int width, int height) {
        int x = -1;
        int y = -1;
        switch (type) {
        case 0:
        case 1:
        case 2:
            // Zone x 100 and width 80 with a 20-wide sprite give 100 + random(60) + 10.
            x = helper.zones[0][0] + helper.random(helper.zones[0][2] - width) + (width >> 1);
            y = helper.zones[0][1] + helper.random(helper.zones[0][3] - height) + height;
            break;

        case 3:
            x = helper.zones[1][0] + helper.random(helper.zones[1][2] - width) + (width >> 1);
            y = helper.zones[1][1] + helper.random(helper.zones[1][3] - height) + height;
            break;

        case 6:
            x = helper.zones[2][0] + helper.random(helper.zones[2][2] - width) + (width >> 1);
            y = helper.zones[2][1] + helper.random(helper.zones[2][3] - height) + height;
            // A type 6 placed within half its height of lastPlacedY is nudged by half its height,
            // down and then up, each only when the bound tested allows it.
            if (lastPlacedY != -1) {
                int gap = lastPlacedY - y;
                if ((gap < 0 ? gap * -1 : gap) < height >> 1) {
                    if (y + (height >> 1) < helper.zones[2][1] + helper.zones[0][3] - height)
                        y += height >> 1;
                    if (y - (height >> 1) > helper.zones[2][1] + height)
                        y -= height >> 1;
                }
            }
            break;

        default:
            break;
        }
        // Type 0 keeps the point as its first drop target in [8]/[9], and type 1 lands at dropX at
        // the chosen y. Other types set their stop x in [8] and their start y directly.
        if (type == 0) {
            objects[i][8] = x;
            objects[i][9] = y;
        } else if (type == 1) {
            objects[i][8] = dropX;
            objects[i][9] = y;
        } else {
            objects[i][8] = x;
            objects[i][3] = y;
        }
    }

    /**
     * Fills a free row (found as in fireGroupShot) with a new enemy of the given type: kind 2, or
     * kind 4 for the pickup ship type 8, plus start position, target, speed, health, animation and
     * hit box.
     */
    public void spawnEnemy(int order, int type) {
        int enemy = order;
        for (int k = 1; k < objects.length; k++)
            if (objects[k][10] == 7) {
                enemy = k;
                break;
            }

        // Clears the row's four fire timers kept in helper.
        helper.fireTimers[enemy][0] = 0L;
        helper.fireTimers[enemy][1] = 0L;
        helper.fireTimers[enemy][2] = 0L;
        helper.fireTimers[enemy][3] = 0L;
        objects[enemy][0] = 2;
        objects[enemy][20] = order;
        switch (type) {
        case 0:
        case 4:
        case 5:
        case 8: {
            if (type == 8)
                objects[enemy][0] = 4;
            int spriteIndex = type == 8 ? 1 + GameConstants.tileIds[game.savedLevel].length / 2 : 1 + type;
            Rect rect = helper.frameRect(sprites[spriteIndex], helper.enemyFrame(type), 0);
            // A random side is flipped when it matches the previous one, so side entries always
            // alternate.
            direction = helper.random(100) < 50 ? -1 : 1;
            if (direction == lastDirection)
                direction = -direction;
            lastDirection = direction;
            objects[enemy][14] = direction;
            objects[enemy][1] = type;
            // Moving left starts at the right edge and moving right at x 0; flyers aim for one
            // sprite width past the opposite edge.
            objects[enemy][2] = direction == -1 ? game.screenWidth : 0;
            if (type == 0)
                placeInZone(enemy, type, rect.width, rect.height);
            else
                objects[enemy][8] = direction == -1 ? -rect.width : game.screenWidth + rect.width;
            objects[enemy][3] = helper.laneY[laneIndex];
            objects[enemy][10] = 3;
            if (type == 8) {
                // Pickup ship speed is 2.5% of the width: 240 pixels give 6.
                objects[enemy][11] = 250 * game.screenWidth / 10000;
            } else {
                // Speed is enemyStats[type][4] per 10000 of the width, and health is
                // enemyStats[type][0].
                objects[enemy][11] = Renderable.enemyStats[type][4] * game.screenWidth / 10000;
                objects[enemy][13] = Renderable.enemyStats[type][0];
            }
            // Flyers start [16] at 1, the count updateEnemyFire checks before each bomb; the
            // carrier starts it at 0 as its drop count.
            if (type != 0)
                objects[enemy][16] = 1;
            else
                objects[enemy][16] = 0;
            if (type == 4)
                helper.fireTimers[enemy][1] = Renderable.enemyStats[type][2];
            animations[enemy].setSprite(sprites[spriteIndex]);
            animations[enemy].setX(objects[enemy][2]);
            animations[enemy].setY(objects[enemy][3]);
            int transform = objects[enemy][14] == -1 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
            animations[enemy].setTransform(transform);
            setSpriteState(enemy, type, 3);
            bounds[enemy][0] = rect.x;
            bounds[enemy][1] = rect.y;
            bounds[enemy][2] = rect.width;
            bounds[enemy][3] = rect.height;
            break;
        }

        case 1: {
            // A type 1 enemy starts one drop-frame height below the carrier's drop point, facing
            // the carrier's direction.
            Frame dropFrame = sprites[2].frame(3);
            Rect rect = helper.frameRect(sprites[1 + type], helper.enemyFrame(type), 0);
            objects[enemy][1] = 1;
            objects[enemy][14] = dropDirection;
            objects[enemy][2] = dropX;
            objects[enemy][3] = dropFrame.height + dropY;
            objects[enemy][10] = 1;
            objects[enemy][11] = Renderable.enemyStats[type][4] * game.screenWidth / 10000;
            placeInZone(enemy, type, rect.width, rect.height);
            objects[enemy][13] = Renderable.enemyStats[1][0];
            animations[enemy].setSprite(sprites[2]);
            animations[enemy].setAnimation(3);
            animations[enemy].setX(objects[enemy][2]);
            animations[enemy].setY(objects[enemy][3]);
            // Here mirroring applies only for direction 1.
            int transform = objects[enemy][14] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
            animations[enemy].setTransform(transform);
            bounds[enemy][0] = rect.x;
            bounds[enemy][1] = rect.y;
            bounds[enemy][2] = rect.width;
            bounds[enemy][3] = rect.height;
            break;
        }

        case 2:
        case 3:
        case 6: {
            Rect rect;
            if (type == 6)
                rect = helper.frameRect(sprites[1 + type], helper.enemyFrame(type), 3);
            else
                rect = helper.frameRect(sprites[1 + type], helper.enemyFrame(type), 0);
            placeInZone(enemy, type, rect.width, rect.height);
            objects[enemy][1] = type;
            // Ground walkers start just past the right edge and always move left.
            objects[enemy][2] = game.screenWidth + rect.x + rect.width;
            objects[enemy][11] = Renderable.enemyStats[type][4] * game.screenWidth / 10000;
            objects[enemy][10] = 3;
            objects[enemy][13] = Renderable.enemyStats[type][0];
            objects[enemy][14] = -1;
            setSpriteState(enemy, type, 3);
            animations[enemy].setX(objects[enemy][2]);
            animations[enemy].setY(objects[enemy][3]);
            bounds[enemy][0] = rect.x;
            bounds[enemy][1] = rect.y;
            bounds[enemy][2] = rect.width;
            bounds[enemy][3] = rect.height;
            if (type == 6)
                helper.fireTimers[enemy][1] = Renderable.enemyStats[type][2];
            break;
        }

        default:
            break;
        }
    }

    /**
     * Fires a turret shot, using the free-row search of fireGroupShot, from the barrel tip at the
     * current angle, and records the line it follows for checkShotHits.
     */
    public void fireTurretShot(int order) {
        int shot = order;
        for (int k = 1; k < objects.length; k++)
            if (objects[k][10] == 7) {
                shot = k;
                break;
            }

        objects[shot][20] = order;
        int barrelFrame;
        // The barrel frame follows the angle in 5-degree steps: 45 gives 26 - 9 = 17, and 350
        // gives 26 + 2 = 28.
        if (turretAngle <= 90)
            barrelFrame = 26 - turretAngle / 5;
        else
            barrelFrame = 26 + (360 - turretAngle) / 5;
        Rect barrel = helper.frameRect(sprites[0], barrelFrame, 0);
        Rect base = helper.frameRect(sprites[0], 7, 0);
        turretCenterX = base.x + (base.width >> 1) + 0;
        turretCenterY = base.y + (base.height >> 1) + turretY;
        objects[shot][0] = 1;
        objects[shot][12] = turretAngle;
        objects[shot][10] = 4;
        objects[shot][2] = turretCenterX + barrel.x + (barrel.width >> 1);
        objects[shot][3] = turretCenterY + barrel.y + (barrel.height >> 1);
        // A point one step ahead along the angle defines the line; when that step leaves x
        // unchanged, slope and intercept stay -1.
        objects[shot][6] = objects[shot][2] + shotSpeed * helper.cos(objects[shot][12]) / 10000;
        objects[shot][7] = objects[shot][3] - shotSpeed * helper.sin(objects[shot][12]) / 10000;
        int slope = -1;
        int intercept = -1;
        if (objects[shot][2] != objects[shot][6]) {
            slope = helper.slope(objects[shot][2], objects[shot][3], objects[shot][6], objects[shot][7]);
            intercept = helper.intercept(slope, objects[shot][2], objects[shot][3]);
        }
        objects[shot][18] = intercept;
        objects[shot][19] = slope;
        Rect shotRect = helper.frameRect(sprites[0], 0, 2);
        bounds[shot][0] = shotRect.x;
        bounds[shot][1] = shotRect.y;
        bounds[shot][2] = shotRect.width;
        bounds[shot][3] = shotRect.height;
        muzzleFlash = true;
    }

    /**
     * Draws a flying turret shot as frame 0 of the turret sheet; an impacting one plays its
     * animation and frees the row when it ends.
     */
    public void drawTurretShot(Graphics graphics, int i) {
        if (objects[i][10] != 5) {
            sprites[0].drawFrame(graphics, 0, objects[i][2], objects[i][3], 0);
            return;
        }
        if (!animations[i].update(game.tickTime))
            objects[i][10] = 7;
        animations[i].draw(graphics);
    }

    /**
     * Saves the old position in [6]/[7], where the checkShotHits sweep starts, then moves by
     * shotSpeed along the stored angle; y subtracts sin because screen y grows downward.
     */
    public void moveTurretShot(int i) {
        objects[i][6] = objects[i][2];
        objects[i][7] = objects[i][3];
        if (objects[i][10] != 7) {
            objects[i][2] = objects[i][2] + shotSpeed * helper.cos(objects[i][12]) / 10000;
            objects[i][3] = objects[i][3] - shotSpeed * helper.sin(objects[i][12]) / 10000;
        }
        // Freed once past the right edge or above the top.
        if (objects[i][2] > game.screenWidth || objects[i][3] < 0)
            objects[i][10] = 7;
    }

    /**
     * Restarts the shield countdown at 5 seconds on helper timer 1 and clears the expiry state
     * that drawTurret reads.
     */
    public void resetShieldTimer() {
        shieldSeconds = 5;
        helper.startCountdown(1, shieldSeconds);
        shieldExpired = false;
        shieldStartTime = 0L;
        shieldElapsed = 0L;
    }

    /**
     * Chooses what a destroyed pickup drop gives. With the force field already up, it gives the
     * sonic barrage. Once all of the level's pickup ships have appeared, it gives whichever of
     * field or barrage has not been used yet; otherwise it picks one of the two at random.
     */
    public void grantPowerUp() {
        if (shieldActive) {
            barrageActive = true;
            waveStep = 9;
            logMessage("********************Activated sonic barrage");
            if (!barrageUsed)
                barrageUsed = true;
            return;
        }
        boolean activated = false;
        if (pickupCount <= GameConstants.pickupTimes[game.savedLevel].length) {
            if (pickupCount == GameConstants.pickupTimes[game.savedLevel].length) {
                if (!shieldUsed) {
                    shieldActive = true;
                    resetShieldTimer();
                    shieldAnimations[0].setAnimation(2);
                    shieldAnimations[0].setX(0);
                    shieldAnimations[0].setY(turretY);
                    shieldUsed = true;
                    logMessage("**Activated Force field");
                    activated = true;
                } else if (!barrageUsed) {
                    barrageActive = true;
                    waveStep = 9;
                    logMessage("Activated sonic barrage");
                    barrageUsed = true;
                    activated = true;
                }
            }
            if (!activated) {
                // helper.random(2) == 0 picks the field; anything else picks the barrage.
                if (helper.random(2) == 0) {
                    shieldActive = true;
                    resetShieldTimer();
                    shieldAnimations[0].setAnimation(2);
                    shieldAnimations[0].setX(0);
                    shieldAnimations[0].setY(turretY);
                    logMessage("****Activated Force field");
                    if (!shieldUsed)
                        shieldUsed = true;
                } else {
                    barrageActive = true;
                    waveStep = 9;
                    logMessage("Activated sonic barrage");
                    if (!barrageUsed)
                        barrageUsed = true;
                }
            }
        }
    }

    /**
     * Returns true when target is already among the hitCount entries recorded for the current
     * shot, so each target is listed at most once per sweep.
     */
    public boolean isAlreadyHit(int target) {
        for (int k = 0; k < hitCount; k++)
            if (helper.hits[k][1] == target)
                return true;
        return false;
    }

    /**
     * For each live turret shot, walks every point between its previous and current positions and
     * collects the enemies, enemy shots and pickup drops it touches. Only the earliest-spawned
     * target is then hit, through resolveEarliestHit.
     */
    public void checkShotHits(Graphics graphics) {
        // A fresh list of (shot row, target row) pairs each frame.
        helper.hits = new int[10][2];
        for (int i = 1; i < objects.length; i++) {
            if (objects[i][0] == 1 && objects[i][10] < 5) {
                int dx = objects[i][6] - objects[i][2];
                int absDx = dx < 0 ? dx * -1 : dx;
                int dy = objects[i][7] - objects[i][3];
                // The step count is the horizontal distance moved, or the vertical one when the
                // shot moved straight up or down.
                int steps = absDx == 0 ? dy < 0 ? dy * -1 : dy : absDx;
                int shotWidth = bounds[i][2];
                int shotHeight = bounds[i][3];
                hitCount = 0;
                // Walk the path since the last position so a fast shot cannot skip over a target
                for (int step = 0; step <= steps; step++) {
                    // x steps one pixel at a time from the old position, and y is read from the
                    // line y = slope * x / 10000 + intercept, with the box offsets removed and
                    // added back.
                    int x = objects[i][6] + bounds[i][0] + step;
                    int y = objects[i][19] * (x - bounds[i][0]) / 10000 + objects[i][18] + bounds[i][1];
                    // With no horizontal movement the line cannot be used, so y steps from the old
                    // y instead.
                    if (absDx == 0) {
                        x = objects[i][6] + bounds[i][0];
                        y = objects[i][7] + bounds[i][1] + step * objects[i][14] * -1;
                    }
                    for (int target = 1; target < objects.length; target++) {
                        if ((objects[target][0] == 2 || objects[target][0] == 3 || objects[target][0] == 5) && objects[target][10] < 5 && !isAlreadyHit(target)) {
                            int targetX = objects[target][2] + bounds[target][0];
                            int targetY = objects[target][3] + bounds[target][1];
                            int targetWidth = bounds[target][2];
                            int targetHeight = bounds[target][3];
                            if (helper.intersects(x, y, shotWidth, shotHeight, targetX, targetY, targetWidth, targetHeight)) {
                                if (objects[target][0] == 2) {
                                    helper.hits[hitCount][0] = i;
                                    helper.hits[hitCount][1] = target;
                                    hitCount++;
                                }
                                if (objects[target][0] == 3) {
                                    // Enemy shots of types 1 and 2 cannot be shot down.
                                    if (objects[target][1] == 2 || objects[target][1] == 1)
                                        continue;
                                    helper.hits[hitCount][0] = i;
                                    helper.hits[hitCount][1] = target;
                                    // A hit shot or drop is moved to the contact point so its
                                    // explosion appears there.
                                    objects[target][2] = x - bounds[i][0];
                                    objects[target][3] = y - bounds[i][1];
                                    hitCount++;
                                }
                                if (objects[target][0] == 5) {
                                    helper.hits[hitCount][0] = i;
                                    helper.hits[hitCount][1] = target;
                                    objects[target][2] = x - bounds[i][0];
                                    objects[target][3] = y - bounds[i][1];
                                    hitCount++;
                                }
                            }
                        }
                    }
                }
                if (hitCount > 0)
                    resolveEarliestHit(hitCount);
            }
        }
    }

    public void logMessage(String message) {
        System.out.println(new StringBuffer().append(message).toString());
    }

    /**
     * Applies only the hit whose target has the lowest order in [20], the one spawned first:
     * orders 7 and 4 pick the 4. On a tie, the earlier list entry is kept.
     */
    public void resolveEarliestHit(int count) {
        int earliestOrder = Integer.MAX_VALUE;
        int chosen = -99;
        for (int k = 0; k < count; k++)
            if (earliestOrder > objects[helper.hits[k][1]][20]) {
                earliestOrder = objects[helper.hits[k][1]][20];
                chosen = k;
            }

        applyHit(helper.hits[chosen][0], helper.hits[chosen][1]);
    }

    public void applyHit(int shot, int target) {
        if (objects[target][0] == 2) {
            // Each hit takes 5 health: 12 falls to 7, then 2, then 0, so three hits kill.
            objects[target][13] = objects[target][13] - 5;
            if (objects[target][13] <= 0) {
                objects[target][13] = 0;
                int previousState = objects[target][10];
                objects[target][10] = 5;
                startEnemyExplosion(target, previousState);
            }
            // A killing shot vanishes; a non-killing one plays impact animation 4 of the turret
            // sheet at the shot.
            if (objects[target][13] == 0) {
                objects[shot][10] = 7;
                return;
            }
            objects[shot][10] = 5;
            animations[shot].setSprite(sprites[0]);
            animations[shot].setAnimation(4);
            if (objects[target][1] == 6) {
                animations[shot].setX(objects[shot][2]);
                animations[shot].setY(objects[shot][3]);
                return;
            }
            // Except on type 6, the impact is shifted right by half its width and up by half its
            // height.
            int width = animations[shot].width(0);
            int height = animations[shot].height(0);
            animations[shot].setX(objects[shot][2] + (width >> 1));
            animations[shot].setY(objects[shot][3] - (height >> 1));
            return;
        }
        // Enemy shots and pickup drops die in one hit.
        if (objects[target][0] == 3 || objects[target][0] == 5) {
            objects[shot][10] = 7;
            objects[target][10] = 5;
            startShotExplosion(false, target);
        }
    }

    /**
     * Tests each live enemy shot against part 2 of turret frame 7 at the turret's position; pickup
     * drops are not tested. Damage is dealt only with cheats off, no force field and the turret
     * not already exploding, and zero energy starts the turret's explosion. The shot explodes on
     * contact in every case.
     */
    public void checkPlayerHits() {
        for (int i = 1; i < objects.length; i++) {
            if (objects[i][0] == 3 && objects[i][10] < 5) {
                Rect turret = helper.frameRect(sprites[0], 7, 2);
                int turretLeft = 0 + turret.x;
                int turretTop = turretY + turret.y;
                int turretRectWidth = turret.width;
                int turretRectHeight = turret.height;
                int x = objects[i][2] + bounds[i][0];
                int y = objects[i][3] + bounds[i][1];
                int width = bounds[i][2];
                int height = bounds[i][3];
                if (helper.intersects(x, y, width, height, turretLeft, turretTop, turretRectWidth, turretRectHeight)) {
                    int type = objects[i][1];
                    if (!game.cheatEnabled && !shieldActive && objects[0][10] < 5) {
                        helper.damagePlayer(type);
                        if (game.savedState.currentEnergy == 0) {
                            objects[0][10] = 5;
                            helper.onPlayerDestroyed();
                            startTurretExplosion();
                        }
                    }
                    objects[i][10] = 5;
                    startShotExplosion(true, i);
                }
            }
        }
    }

    /**
     * While active, the barrage replaces shot collision; enemy shots still hit the turret either
     * way.
     */
    public void checkCollisions(Graphics graphics) {
        if (!barrageActive)
            checkShotHits(graphics);
        else
            applySonicWave();
        checkPlayerHits();
    }

    public void applySonicWave() {
        // drawSonicWave has already added 2 to waveStep this frame, so waveStep - 2 is the value
        // it drew with, one ring past its outermost: base 40, step 7 and waveStep 11 give 40 + 9 *
        // 7 = 103.
        int radius = waveBaseRadius + (waveStep - 2) * waveRadiusStep;
        for (int i = 0; i < objects.length; i++) {
            // Only enemies and enemy shots are affected; pickup ships and drops are spared.
            if ((objects[i][0] == 2 || objects[i][0] == 3) && objects[i][10] < 5) {
                int x = objects[i][2] + bounds[i][0];
                int y = objects[i][3] + bounds[i][1];
                int width = bounds[i][2];
                int height = bounds[i][3];
                if (helper.intersectsWave(x, y, width, height, radius)) {
                    // frontX is the box's x shifted half its width against the direction of
                    // travel; enemies caught while that point is off screen are freed without
                    // exploding or counting as kills.
                    int frontX = objects[i][2] + bounds[i][0] - (bounds[i][2] >> 1) * objects[i][14];
                    if (objects[i][0] == 2) {
                        if (frontX < game.screenWidth && frontX > 0) {
                            int previousState = objects[i][10];
                            objects[i][10] = 5;
                            startEnemyExplosion(i, previousState);
                        } else {
                            objects[i][10] = 7;
                        }
                    }
                    if (objects[i][0] == 3) {
                        objects[i][10] = 5;
                        startShotExplosion(false, i);
                    }
                }
            }
        }
    }

    /**
     * Switches an enemy that has just entered state 5 to the explosion sheet (the last one loaded)
     * with a type-specific animation, anchors it at the enemy's position and counts the kill for
     * updateScore.
     */
    public void startEnemyExplosion(int i, int previousState) {
        if (objects[i][10] == 5) {
            switch (objects[i][1]) {
            case 0:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(0);
                break;

            case 1:
                // A type 1 still dropping, falling or walking uses animation 3; a landed one uses
                // animation 5.
                if (previousState > 0 && previousState <= 3) {
                    animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                    animations[i].setAnimation(3);
                    break;
                }
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(5);
                break;

            case 2:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(5);
                break;

            case 3:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(5);
                break;

            case 4:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(0);
                break;

            case 5:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(0);
                break;

            case 6:
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(4);
                break;

            default:
                break;
            }
            animations[i].setX(objects[i][2]);
            animations[i].setY(objects[i][3]);
            if (objects[i][0] == 2) {
                int type = objects[i][1];
                helper.killCounts[type] = helper.killCounts[type] + 1;
            }
        }
    }

    /**
     * Starts the explosion of an enemy shot or drop already set to state 5: impact animation 4 of
     * the turret sheet, or animation 2 of the explosion sheet for bombs of types 4 and 5. At the
     * turret, it is offset left and down by half of shotSpeed. Pickup drops also play sound
     * channel 5 when sound or vibration is on.
     */
    public void startShotExplosion(boolean atTurret, int i) {
        if (objects[i][10] == 5) {
            animations[i].setSprite(sprites[0]);
            animations[i].setAnimation(4);
            if (objects[i][1] == 4 || objects[i][1] == 5) {
                animations[i].setSprite(sprites[baseSpriteCount + GameConstants.tileIds[game.savedLevel].length / 2 + 1]);
                animations[i].setAnimation(2);
            }
            if (!atTurret) {
                animations[i].setX(objects[i][2]);
                animations[i].setY(objects[i][3]);
            } else {
                int offsetX = shotSpeed >> 1;
                int offsetY = shotSpeed >> 1;
                animations[i].setX(objects[i][2] - offsetX);
                animations[i].setY(objects[i][3] + offsetY);
            }
            if (objects[i][0] == 5 && (game.tones.soundEnabled || game.tones.vibrateEnabled))
                game.tones.channelSound(5, 1);
        }
    }

    /**
     * Plays turret animation 5 at the turret's corner once its state is 5; drawTurret finishes the
     * sequence.
     */
    public void startTurretExplosion() {
        if (objects[0][10] == 5) {
            animations[0].setSprite(sprites[0]);
            animations[0].setAnimation(5);
            animations[0].setX(0);
            animations[0].setY(turretY);
        }
    }

    /**
     * Decides each frame whether to spawn and which kind: 1 for lane (air) types, 0 for ground
     * types. Nothing spawns during a barrage. With 5 or more active enemies only lane spawns
     * remain, and only when more than one lane type exists. Otherwise kinds alternate, since a
     * random pick equal to the last kind is flipped.
     */
    public void scheduleEnemySpawn() {
        if (barrageActive)
            return;
        int active = helper.activeEnemyCount();
        boolean hasLaneTypes = laneTypeCount > 1;
        if (active >= 5 && !hasLaneTypes)
            return;
        int kind;
        if (hasLaneTypes) {
            if (active >= 5) {
                kind = 1;
            } else {
                kind = helper.random(2);
                if (lastSpawnKind == kind)
                    kind = kind == 0 ? 1 : 0;
            }
        } else {
            kind = 0;
        }
        // With no enemies, the timer jumps to the delay so spawning is immediate; otherwise it
        // counts one per frame, e.g. 39 frames after a ground spawn at width 240.
        if (active == 0) {
            spawnTimer = kind == 1 ? laneSpawnDelay : groundSpawnDelay;
        } else {
            if (kind == 1 && spawnTimer < laneSpawnDelay) {
                spawnTimer++;
                return;
            }
            if (kind == 0 && spawnTimer < groundSpawnDelay) {
                spawnTimer++;
                return;
            }
        }
        int type = helper.pickEnemyType(kind);
        // Lane spawns alternate between the two lanes in helper.laneY.
        if (kind == 1)
            laneIndex = ++laneIndex >= 2 ? 0 : laneIndex;
        spawnEnemy(spawnCounter, type);
        spawnCounter++;
        lastSpawnKind = kind;
        // On levels above 2, a type 1 pick records the lane kind, so the next alternating pick is
        // ground.
        if (type == 1 && game.savedLevel > 2)
            lastSpawnKind = 1;
        else
            lastSpawnKind = kind;
        spawnTimer = 0;
    }

    /**
     * Lets enemies and pickup ships fire. Idle enemies (state 0) fire whenever helper.canFire
     * allows. Flyers still crossing (state 3) fire only between minX, past the turret by
     * helper.fireMargin, and maxX, half a frame in from the right edge.
     */
    public void updateEnemyFire() {
        for (int i = 1; i < objects.length; i++) {
            if (objects[i][0] == 2 || objects[i][0] == 4) {
                if (objects[i][10] == 0) {
                    if (helper.canFire(i)) {
                        spawnChild(i, shotCounter);
                        shotCounter++;
                    }
                } else if (objects[i][10] == 3) {
                    int spriteIndex = objects[i][1] == 8 ? 1 + GameConstants.tileIds[game.savedLevel].length / 2 : 1 + objects[i][1];
                    Frame frame = sprites[spriteIndex].frame(helper.enemyFrame(objects[i][1]));
                    int minX = turretWidth + bounds[0][0] + helper.fireMargin;
                    int maxX = game.screenWidth - (frame.width >> 1);
                    switch (objects[i][1]) {
                    case 4:
                        // Type 4 drops at most three bombs as [16] counts from 1 to 3, each one
                        // also allowed by canFire.
                        if (objects[i][16] <= 3 && objects[i][2] >= minX && objects[i][2] <= maxX && helper.canFire(i)) {
                            spawnChild(i, shotCounter);
                            objects[i][16] = objects[i][16] + 1;
                            shotCounter++;
                        }
                        break;

                    case 5:
                        // Type 5 fires up to three group shots, one per frame while in the window,
                        // which narrows by one pixel per shot fired.
                        if (objects[i][16] <= 3 && objects[i][2] >= minX + objects[i][16] && objects[i][2] <= maxX - objects[i][16]) {
                            fireGroupShot(i, shotCounter, objects[i][16]);
                            objects[i][16] = objects[i][16] + 1;
                            shotCounter++;
                        }
                        break;

                    case 8:
                        // A pickup ship releases its single drop with a random chance each frame,
                        // when helper.random(turretWidth) exceeds half the turret width.
                        if (objects[i][16] == 1 && objects[i][2] >= minX && objects[i][2] <= maxX && helper.random(turretWidth) > turretWidth >> 1) {
                            spawnChild(i, shotCounter);
                            shotCounter++;
                            objects[i][16] = 0;
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    public void spawnPickupShip() {
        // A pickup ship is due when levelTimeLeft equals its start value less the next pickupTimes
        // entry, e.g. start 120 and entry 30 give 90.
        if (pickupCount < GameConstants.pickupTimes[game.savedLevel].length && game.levelTimeLeft == GameConstants.levelDurations[game.savedLevel][0] - GameConstants.pickupTimes[game.savedLevel][pickupCount]) {
            // Switches laneIndex to the other lane before spawning the ship.
            laneIndex = laneIndex == 0 ? 1 : 0;
            spawnEnemy(spawnCounter, 8);
            spawnCounter++;
            pickupCount++;
            logMessage(new StringBuffer("PickupShipGenerated at time::").append(game.levelTimeLeft).append("pickUpCountInCurrentLevel::")
                    .append(pickupCount).toString());
        }
    }

    /**
     * Draws the barrage as nine quarter rings centred on the bottom-left corner, newest outermost,
     * then grows it by two ring steps per frame until the rings pass the base size.
     */
    public void drawSonicWave(Graphics graphics) {
        // With base size 240, base radius 40 and step 7, lastStep is (240 - 40) / 7 + 1 = 29.
        int lastStep = (helper.baseSize(game.screenWidth, game.screenHeight) - waveBaseRadius) / waveRadiusStep + 1;
        for (int step = waveStep - 9; step < waveStep; step++) {
            // The diameter is twice waveBaseRadius + step * waveRadiusStep, the ring radius
            // applySonicWave also uses.
            int diameter = (waveBaseRadius << 1) + step * (waveRadiusStep << 1);
            // The newest ring (step waveStep - 1) takes case 0 of the colour choice, and older
            // rings take the later cases.
            switch (waveStep - step - 1) {
            case 0:
                graphics.setColor(240812);
                break;

            case 1:
                graphics.setColor(3656651);
                break;

            case 2:
                graphics.setColor(6809832);
                break;

            case 3:
                graphics.setColor(8846331);
                break;

            default:
                graphics.setColor(8846331);
                break;
            }
            int thickness = 9;
            // Thickness grows toward the newest ring: the oldest gets 2 lines and the newest 6.
            switch (9 - (waveStep - step)) {
            case 0:
            case 1:
            case 2:
                thickness = 2;
                break;

            case 3:
            case 4:
            case 5:
                thickness = 3;
                break;

            case 6:
                thickness = 4;
                break;

            case 7:
                thickness = 5;
                break;

            case 8:
                thickness = 6;
                break;

            default:
                break;
            }
            // Each extra line shifts the bounding box one pixel left and down; the arc runs from 0
            // to 90 degrees, the upper-right quadrant.
            for (int line = 0; line < thickness; line++)
                graphics.drawArc(0 - (diameter >> 1) - line, game.screenHeight - (diameter >> 1) + line, diameter, diameter, 0, 90);
        }
        waveStep += 2;
        // When done, the barrage ends and spawnTimer is set two frames short of the delay for the
        // kind opposite the last spawn, which the next alternating pick chooses.
        if (waveStep > lastStep) {
            waveStep = 0;
            barrageActive = false;
            if (lastSpawnKind == 1) {
                spawnTimer = groundSpawnDelay - 2;
                return;
            }
            spawnTimer = laneSpawnDelay - 2;
        }
    }

    /**
     * Order within a frame: spawn, let enemies fire, then check whether a pickup ship is due.
     */
    public void updateSpawns() {
        scheduleEnemySpawn();
        updateEnemyFire();
        spawnPickupShip();
    }

    /**
     * Moves every row that is not exploding or free, by its kind; the turret row (kind 0) is not
     * moved here.
     */
    public void moveObjects() {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][10] < 5) {
                switch (objects[i][0]) {
                case 1:
                    moveTurretShot(i);
                    break;

                case 2:
                case 4:
                    moveEnemy(i);
                    break;

                case 3:
                case 5:
                    moveEnemyShot(i);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Draws rows in the order helper.drawOrder returns (row index in column 0), skipping free
     * rows, then draws the barrage on top.
     */
    public void drawObjects(Graphics graphics) {
        int[][] order = helper.drawOrder();
        for (int k = 0; k < order.length; k++) {
            int i = order[k][0];
            if (objects[i][10] <= 6) {
                switch (objects[i][0]) {
                case 1:
                    drawTurretShot(graphics, i);
                    break;

                case 2:
                case 4:
                    drawEnemy(graphics, i);
                    break;

                case 3:
                case 5:
                    drawEnemyShot(graphics, i);
                    break;

                default:
                    break;
                }
            }
        }
        if (barrageActive)
            drawSonicWave(graphics);
    }

    /**
     * While alive (state 0), draws the shield animation, damage overlays, barrel and muzzle flash,
     * and drives the shield's warning and expiry animations. While exploding (state 5), plays the
     * explosion; once it ends, frees row 0, takes a life and resets the player if lives remain,
     * then calls helper.onExplosionDone.
     */
    public void drawTurret(Graphics graphics) {
        if (objects[0][10] == 0) {
            shieldAnimations[0].update(game.tickTime);
            Rect base = helper.frameRect(sprites[0], 7, 0);
            turretCenterX = base.x + (base.width >> 1) + 0;
            turretCenterY = base.y + (base.height >> 1) + turretY;
            int barrelFrame;
            if (!shieldActive) {
                if (turretAngle <= 90)
                    barrelFrame = 26 - turretAngle / 5;
                else
                    barrelFrame = 26 + (360 - turretAngle) / 5;
            } else {
                // With the field up the barrel uses frames 20 higher, dropped back by 20 while the
                // shield animation's current frame is below 27.
                if (turretAngle <= 90)
                    barrelFrame = 46 - turretAngle / 5;
                else
                    barrelFrame = 46 + (360 - turretAngle) / 5;
                if (shieldAnimations[0].currentFrame() < 27)
                    barrelFrame -= 20;
            }
            int flashFrame;
            // Muzzle-flash frames follow the same angle mapping, counted from 67.
            if (turretAngle <= 90)
                flashFrame = 67 - turretAngle / 5;
            else
                flashFrame = 67 + (360 - turretAngle) / 5;
            shieldAnimations[0].draw(graphics);
            // Overlays appear below 160 energy, with shieldTimer at 0 or less and no field up:
            // energy 100 draws frames 75 and 76, since 100 < 160 and 100 < 120 but not 100 < 80.
            if (game.savedState.currentEnergy < 160 && game.savedState.shieldTimer <= 0) {
                // One damage overlay per 40 points of health lost
                for (int k = 0; game.savedState.currentEnergy < 200 - 40 * (k + 1); k++)
                    if (!shieldActive)
                        sprites[0].drawFrame(graphics, 75 + k, 0, turretY, 0);
            }
            sprites[0].drawFrame(graphics, barrelFrame, turretCenterX, turretCenterY, 0);
            if (muzzleFlash) {
                muzzleFlash = false;
                Rect barrel = helper.frameRect(sprites[0], barrelFrame, 0);
                sprites[0].drawFrame(graphics, flashFrame, turretCenterX + barrel.x + (barrel.width >> 1), turretCenterY + barrel.y + (barrel.height >> 1), 0);
            }
            // At 3 shield seconds left, the field switches to warning animation 3.
            if (shieldSeconds == 3 && shieldActive) {
                shieldAnimations[0].setAnimation(3);
                shieldAnimations[0].setX(0);
                shieldAnimations[0].setY(turretY);
            }
            if (shieldExpired && shieldActive) {
                shieldActive = false;
                shieldAnimations[0].setAnimation(1);
                shieldAnimations[0].setX(0);
                shieldAnimations[0].setY(turretY);
                return;
            }
        } else if (objects[0][10] == 5) {
            // When the explosion animation ends, the turret row is freed before the life is
            // handled.
            if (!animations[0].update(game.tickTime)) {
                objects[0][10] = 7;
                if (game.savedState.lives > 0) {
                    helper.loseLife();
                    helper.resetPlayer();
                }
                helper.onExplosionDone();
            }
            animations[0].draw(graphics);
        }
    }

    public void drawBackground(Graphics graphics) {
        // The background is centred on the bottom edge.
        graphics.drawImage(game.levelBackground, game.screenWidth >> 1, game.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Loads one sprite sheet per call for loader steps from 22, creating the arrays on step 22.
     * Sheet 0 is the turret, sheets 1 to typeCount the level's enemy types from tileIds pairs
     * (frames id, then sheet id), then the pickup-ship sheet and last the explosion sheet. With 7
     * types the total is 10 and steps 22 to 31 fill them; steps at 22 + total or later do nothing.
     */
    void loadSprites(int step) {
        int typeCount = GameConstants.tileIds[game.savedLevel].length / 2;
        int total = baseSpriteCount + typeCount + 1 + 1;
        if (step == 22) {
            spriteImages = new Frame[total][];
            sprites = new SpriteSheet[total];
        }
        if (step - 22 < total) {
            int index = step - 22;
            if (index < baseSpriteCount) {
                spriteImages[index] = ResourceUtil.readFrames(1027);
                sprites[index] = ResourceUtil.loadSprite(1025);
                ResourceUtil.release();
                sprites[index].setImages(spriteImages[index]);
                return;
            }
            if (index < baseSpriteCount + typeCount) {
                // type is index - 1, matching a baseSpriteCount of 1, and selects that type's pair
                // in tileIds.
                int type = index - 1;
                spriteImages[index] = ResourceUtil.readFrames(GameConstants.tileIds[game.savedLevel][0 + 2 * type]);
                sprites[index] = ResourceUtil.loadSprite(GameConstants.tileIds[game.savedLevel][1 + 2 * type]);
                ResourceUtil.release();
                sprites[index].setImages(spriteImages[index]);
                return;
            }
            if (index < baseSpriteCount + typeCount + 1) {
                spriteImages[index] = ResourceUtil.readFrames(8197);
                sprites[index] = ResourceUtil.loadSprite(8193);
                ResourceUtil.release();
                sprites[index].setImages(spriteImages[index]);
                return;
            }
            if (index < baseSpriteCount + typeCount + 1 + 1) {
                spriteImages[index] = ResourceUtil.readFrames(13313);
                sprites[index] = ResourceUtil.loadSprite(13312);
                ResourceUtil.release();
                sprites[index].setImages(spriteImages[index]);
            }
        }
    }

    /**
     * Drops the references to the level's images, sheets and animations and asks the VM to collect
     * them.
     */
    public void releaseResources() {
        game.levelBackground = null;
        spriteImages = null;
        sprites = null;
        animations = null;
        shieldAnimations = null;
        System.gc();
    }

    /**
     * Sizes every row array to 1 + 20 + 15 + 30 + 1 = 67 rows and marks each row free. Each row
     * gets an animation and zeroed fire timers, and all five slots rows start empty.
     */
    public void allocateObjects() {
        int count = baseSpriteCount + 20 + 15 + 30 + 1;
        animations = new Animation[count];
        objects = new int[count][21];
        bounds = new int[count][4];
        helper.fireTimers = new long[count][4];
        slots = new int[5][5];
        clearObjects();
        for (int i = 0; i < count; i++) {
            animations[i] = new Animation();
            for (int k = 0; k < 4; k++)
                helper.fireTimers[i][k] = 0L;
        }
        shieldAnimations = new Animation[1];
        for (int i = 0; i <= 0; i++)
            shieldAnimations[0] = new Animation();
        for (int row = 0; row < 5; row++)
            for (int c = 0; c < 5; c++)
                slots[row][c] = -1;
    }

    /**
     * Recomputes the score each frame from scratch: kills of types 0 to 6 from game.scene.helper
     * times their enemyStats[type][3] points, plus bonusScore. For example, 3 kills worth 50 and 2
     * worth 100 give 350 before the bonus.
     */
    public void updateScore() {
        game.savedState.score = 0;
        for (int i = 0; i < 7; i++)
            game.savedState.score = game.savedState.score + game.scene.helper.killCounts[i] * Renderable.enemyStats[i][3];
        game.savedState.score = game.savedState.score + game.savedState.bonusScore;
    }

    /**
     * Marks every row free, with kind and type -1, so no kind-based loop picks them up.
     */
    public void clearObjects() {
        for (int i = 0; i < objects.length; i++) {
            objects[i][10] = 7;
            objects[i][1] = -1;
            objects[i][0] = -1;
        }
    }

    /**
     * Places the turret row at the bottom-left corner (x 0, y at the screen height) using frame 7
     * of the turret sheet and sets its hit box. It then hands helper.setupZones the sizes it needs
     * to lay out the enemy zones.
     */
    public void initTurret() {
        animations[0].setSprite(sprites[0]);
        for (int i = 0; i <= 0; i++)
            shieldAnimations[0].setSprite(sprites[0]);
        turretX = 0;
        turretY = game.screenHeight;
        Frame base = sprites[0].frame(7);
        turretWidth = base.width;
        turretHeight = base.height;
        objects[0][0] = 0;
        objects[0][2] = 0;
        objects[0][3] = turretY;
        helper.resetPlayer();
        bounds[0][0] = base.x;
        bounds[0][1] = base.y;
        bounds[0][2] = turretWidth;
        bounds[0][3] = turretHeight;
        Rect hitRect = helper.frameRect(sprites[0], 7, 2);
        int enemyHeight = sprites[1].frame(0).partHeight(0);
        Frame groundFrame = game.screenRenderer.borderLayer.sprite.frame(7);
        helper.setupZones(base.width + hitRect.x, base.height, groundFrame.height, enemyHeight);
        // The turretHit fields keep part 2 of frame 7 in screen coordinates.
        turretHitX = 0 + hitRect.x;
        turretHitY = turretY + hitRect.y;
        turretHitWidth = hitRect.width;
        turretHitHeight = hitRect.height;
    }

    /**
     * Sub-states 0, 1, 3 and 4 only draw the HUD and overlay over the background and turret;
     * sub-state 2 runs a full game frame.
     */
    public void render(Graphics graphics) {
        drawBackground(graphics);
        drawTurret(graphics);
        switch (game.subState) {
        case 0:
        case 1:
        case 3:
        case 4:
            helper.drawHud(graphics);
            helper.drawOverlay(graphics);
            return;

        case 2:
            game.screenRenderer.borderLayer.draw(graphics);
            // The level countdown starts on the first gameplay frame.
            if (!game.levelStarted) {
                game.levelStarted = true;
                helper.startCountdown(0, game.levelTimeLeft);
            }
            helper.handleKeys();
            updateSpawns();
            moveObjects();
            drawObjects(graphics);
            // Collisions run after drawing, so explosions they start are first drawn on the next
            // frame.
            checkCollisions(graphics);
            updateScore();
            helper.updateTimers();
            helper.drawHud(graphics);
            helper.updateLevelTime();
            break;

        default:
            break;
        }
    }
}
