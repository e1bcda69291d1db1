import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen shown while screenState is 1.
 */
public class TitleScreen implements Renderable, GameConstants {

	int blinkPeriod = 6;
	Image backgroundImage;

	int menuSpacing = 5;

	int frameCount;
	GameCanvas game;

	Frame[] menuFrames;

	MenuRenderer menuRenderer;

	public TitleScreen(GameCanvas c) {
		game = c;
	}

	public void loadAssets() {
		backgroundImage = ResourceUtil.loadImage(9218);
		menuFrames = ResourceUtil.loadFrames(9217);
		menuRenderer = ResourceUtil.loadRenderer(9216);
		menuRenderer.setFrames(menuFrames);
	}

	public void paintTitle(Graphics g) {
		// Anchor 40 is BOTTOM|RIGHT, so the image's corner sits at the screen's bottom-right.
		g.drawImage(backgroundImage, game.screenWidth, game.screenHeight, 40);

		game.netManager.primaryTable.getHeight();
		// A y of minus the item's top places its top edge at 0.
		menuRenderer.drawItem(g, 0, game.screenWidth >> 1, 0 - menuRenderer.getItem(0).top, 0);

		frameCount++;
		// With a period of 6, the prompt shows on frames 0 to 2 of every 6.
		if (frameCount % blinkPeriod < (blinkPeriod >> 1)) {
			game.netManager.primaryTable.drawText(g, game.stringTable.getString(1), game.screenWidth,
					game.screenHeight - 2, 40);

		}
	}

	public void launchGame() {
		if (game.isKey21Down() || game.isKey28Or8Or34Down()) {
			// Flushing keeps the same press from also acting on the main menu.
			game.flushKeys(1);
			game.soundPlayer.stop(0);
			game.uiState.selectedIndex = 0;
			game.screenState = 2;
			frameCount = 0;
			game.applyStateKeys();
		}
	}

}
