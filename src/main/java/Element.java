import javax.microedition.lcdui.Graphics;

/**
 * paint draws at the origin with anchor 0, and the default hit test and count are 0.
 */
public abstract class Element {

    protected Element() {
    }

    public void paint(Graphics graphics) {
        paintAt(graphics, 0, 0, 0);
    }

    public abstract void paintAt(Graphics graphics, int x, int y, int anchor);

    public int checkHit(int index, Rect[] boxes, int count) {
        return 0;
    }

    public int getCount() {
        return 0;
    }
}
