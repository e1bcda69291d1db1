import javax.microedition.lcdui.Graphics;

/**
 * paint draws at the origin with anchor 0, and the default part copy and count are 0.
 */
public abstract class Element {

    protected Element() {
    }

    public void paint(Graphics graphics) {
        paintAt(graphics, 0, 0, 0);
    }

    public abstract void paintAt(Graphics graphics, int x, int y, int anchor);

    public int copyParts(int index, Rect[] boxes, int count) {
        return 0;
    }

    public int getCount() {
        return 0;
    }
}
