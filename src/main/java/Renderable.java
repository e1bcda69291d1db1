/**
 * Constants of the play screen. Each enemyStats row is one enemy type 0 to 6: [0] health (every
 * hit takes 5), [1] damage its shot does to the turret, [2] fire interval in ms, [3] score per
 * kill, [4] speed per 10000 of the screen width, [5] shot speed per 100000 of the base size.
 */
public interface Renderable {

    int[][] enemyStats = new int[][] { { 20, 0, 0, 50, 100, 0 }, { 5, 10, 2500, 10, 60, 5000 }, { 10, 15, 3000, 20, 80, 6000 },
            { 15, 25, 4000, 30, 70, 7000 }, { 10, 20, 900, 25, 120, 4000 }, { 15, 20, 700, 40, 160, 5000 },
            { 20, 30, 3500, 50, 60, 6000 } };
}
