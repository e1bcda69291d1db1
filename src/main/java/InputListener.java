/**
 * Callbacks for a region, pointer positions, and key presses and releases.
 */
public interface InputListener {

    void onRegion(int x, int y, int width, int height);

    void onKeyPressed(int key);

    void onPointer(int x, int y);

    void onKeyReleased(int key);
}
