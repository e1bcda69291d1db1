/*
 * Draws the title background, the logo sprite and a blinking prompt, and on a confirm or OK key it
 * flushes input, stops sound, puts the menu cursor on its first entry and moves to state 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen shown while state is 1.
 */
public class TitleScreen implements Renderable, GameConstants {

	int blinkPeriod = 6;
	Image backgroundImage;

	int menuSpacing = 5;

	int frameCount;
	GameCanvas game;

	Frame[] titleFrames;

	SpriteSheet titleSheet;

	public TitleScreen(GameCanvas c) {
		game = c;
	}

	public void loadAssets() {
		backgroundImage = ResourceUtil.loadImage(9218);
		titleFrames = ResourceUtil.readFrames(9217);
		titleSheet = ResourceUtil.loadSprite(9216);
		titleSheet.setImages(titleFrames);
	}

	public void paintTitle(Graphics g) {
		// Anchor 40 is right and bottom, so the image's bottom-right corner sits on the screen's
		// bottom-right corner.
		g.drawImage(backgroundImage, game.screenWidth, game.screenHeight, 40);

		game.resources.titleFont.lineHeight();
		titleSheet.drawFrame(g, 0, game.screenWidth >> 1, 0 - titleSheet.frame(0).y, 0);

		frameCount++;
		// With blinkPeriod 6, the prompt shows when frameCount % 6 is 0, 1 or 2, so it is on for
		// three frames and off for three.
		if (frameCount % blinkPeriod < (blinkPeriod >> 1)) {
			game.resources.titleFont.drawString(g, game.texts.getString(1), game.screenWidth,
					game.screenHeight - 2, 40);

		}
	}

	public void handleInput() {
		if (game.isConfirmPressed() || game.isOkPressed()) {
			game.flushKeys(1);
			game.tones.stop();
			game.menu.cursor = 0;
			game.state = 2;
			frameCount = 0;
			game.applyState();
		}
	}

}
