/**
 * The player's game: score, lives, the level-start and current energy, and the rows of the score
 * list on show. A score list is text with one "NAME,SCORE" row a line, best first.
 */
public class SavedState {

    static final int MAX_SCORES = 10;

    GameCanvas canvas;
    public int score;
    public int bonusScore;
    public int lives;
    /** Energy at the start of the level; currentEnergy is what is left now. */
    public int energy = 200;
    public int currentEnergy = 200;
    public int difficulty = 2;
    public boolean forceField;
    public int shieldTimer;
    public String nickname;
    public String[] labels = new String[0];
    public int[] values = new int[0];

    public SavedState(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Splits a score list into labels (names) and values (scores). */
    public void setLines(String text) {
        int count = 0;
        String[] names = new String[MAX_SCORES];
        int[] scores = new int[MAX_SCORES];
        int start = 0;
        while (start < text.length() && count < MAX_SCORES) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int comma = line.lastIndexOf(',');
            if (comma > 0) {
                names[count] = line.substring(0, comma);
                scores[count] = NumberWriter.parse(line.substring(comma + 1), 0);
                count++;
            }
            start = end + 1;
        }
        labels = new String[count];
        values = new int[count];
        System.arraycopy(names, 0, labels, 0, count);
        System.arraycopy(scores, 0, values, 0, count);
    }

    /** Enters nickname and score into the local list in record slot 0, which keeps the best ten. */
    public void commit() {
        String stored = canvas.saves.read(0);
        setLines(stored.equals("NULL") ? "" : stored);
        StringBuffer out = new StringBuffer();
        boolean placed = false;
        int rows = 0;
        for (int i = 0; i <= labels.length && rows < MAX_SCORES; i++) {
            if (!placed && (i == labels.length || score > values[i])) {
                placed = true;
                out.append(nickname).append(',').append(score).append('\n');
                rows++;
                i--;
            } else if (i < labels.length) {
                out.append(labels[i]).append(',').append(values[i]).append('\n');
                rows++;
            }
        }
        canvas.saves.write(0, out.toString().trim());
    }

    /** Back to a new game's lives and energy, once the game is over. */
    public void reset() {
        lives = 0;
        energy = 200;
        currentEnergy = energy;
        difficulty = 2;
        forceField = false;
        bonusScore = 0;
        shieldTimer = 0;
    }
}
