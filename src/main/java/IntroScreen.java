import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo shown for 2.5 s (state 0) when the logo switch is on. reset loads the logo during the
 * start-up loading; start drops it when the intro hands over.
 */
public class IntroScreen {

    static final int LOGO_ID = 9219;

    GameCanvas game;
    Image logo;

    public IntroScreen(GameCanvas game) {
        this.game = game;
    }

    public void reset() {
        logo = ResourceUtil.loadImage(LOGO_ID);
        ResourceUtil.release();
    }

    public void paint(Graphics g, int state) {
        game.drawBackdrop(g, 0xFFFFFF);
        if (logo != null) {
            g.drawImage(logo, game.screenWidth >> 1, game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Drops the logo; the next state is set by the caller. */
    public void start(int next) {
        logo = null;
    }
}
