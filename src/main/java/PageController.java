/*
 * Runs the game's menu, dialog and loading screens on a shared GameCanvas. Most draw methods paint
 * one screen and then call a matching input handler, which sets canvas.state and usually calls
 * canvas.applyState. Start-up and level loading are frame-counted sequences that do one piece of
 * work on set values of frameCounter. loadStateText reads canvas.state, subState and actionIndex,
 * so callers set those first and then call it to prepare the dialog text. The score list and the
 * online leaderboard share a panel layout from setupScoreList and layoutScoreList, and
 * drawOnlineRequest polls an HTTP helper over many frames.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds state that the draw and input methods read and write across frames: layout numbers,
 * cursors saved for returning to earlier menus, and the border and soft-key sprites.
 */
public final class PageController implements Renderable, TextTables {
	public GameCanvas canvas;
	public NameEntry nameEntry;

	/**
	 * Only stores the canvas and builds the NameEntry with a link back to this controller. No
	 * sprites are loaded here, so initBorder and loadSoftKeys must run before drawPanel,
	 * drawSoftKeys or the score list use their frames.
	 */
	public PageController(GameCanvas source) {
		canvas = source;
		nameEntry = new NameEntry(canvas, this);
	}

	/**
	 * Stays 0 until loadSoftKeys runs, and while it is 0 setupScoreList uses the whole
	 * panelHeight.
	 */
	public int softKeyHeight;

	/**
	 * Both are set by initBorder from screenHeight. The dialog screens draw a band that starts at
	 * topOffset and is panelHeight tall.
	 */
	public int topOffset = 0;
	public int panelHeight = 0;

	/**
	 * Each soft-key field is a frame index into softKeySprite, or -1 for no arrow.
	 */
	public int leftSoftKey = -1;
	public int rightSoftKey = -1;
	/**
	 * The level loading, the start-up loading and drawLoadingText share this counter, and each
	 * screen sets it back to 0 when it leaves.
	 */
	public int frameCounter = 0;

	/**
	 * Main-menu cursor restored when select leaves the scores menu.
	 */
	public int scoresReturnCursor;
	/**
	 * Main-menu row restored when select leaves Options.
	 */
	public int optionsReturnCursor;
	/**
	 * Options row restored after the language menu closes.
	 */
	public int settingsCursor;

	/**
	 * Starts at 1, so the first draw of a menu in any other state sees a change and calls
	 * setRange.
	 */
	public int lastState = 1;

	/**
	 * Score-list layout: labelX and valueColumnX are the x positions of the two columns,
	 * visibleLines is the number of rows that fit, and scrollOffset is the number of rows scrolled
	 * off the top.
	 */
	public int labelX;
	public int valueColumnX;
	public int visibleLines;
	public int scrollOffset;

	/**
	 * Border pieces for drawPanel and soft-key arrows for drawSoftKeys. Each sheet gets its frames
	 * array attached after loading.
	 */
	public Animation borderLayer;
	public Animation softKeyLayer;

	public Frame[] borderFrames;
	public Frame[] softKeyFrames;

	public SpriteSheet borderSprite;
	public SpriteSheet softKeySprite;

	/**
	 * True only when setupScoreList received text that is neither null nor "NULL". When false, the
	 * list shows text 69 instead of rows.
	 */
	public boolean hasScores;

	/**
	 * drawLoadingText shows a growing prefix of this string after text 97. Nothing in this class
	 * assigns loadingText.
	 */
	public String loadingText;
	public int loadingTextLength = 0;
	/**
	 * Origin of the score-list text, set by layoutScoreList.
	 */
	public int textX = 0;
	public int textY = 0;

	/**
	 * Running y position of the score rows, reset by drawScoreList on every frame.
	 */
	public int lineY = 0;
	public boolean menuMusicStarted = false;
	public int boardReturnCursor = 0;
	/**
	 * Panel rectangle. runStartupLoading sets it to 80% of the screen in both directions, and
	 * setupScoreList changes the height to panelHeight minus softKeyHeight.
	 */
	public int panelWidth = 0;
	public int panelInnerHeight = 0;
	public int panelX = 0;
	public int panelY = 0;
	/** Where the loading layout sits after a size change: the title line and the cursor. */
	public int titleY = 0;
	public int cursorY = 0;

	/**
	 * Dims the area behind a dialog: MIDP has no alpha, so every other line is drawn black.
	 */
	public final void dimArea(Graphics gc, int x, int y, int width, int height) {
		gc.setColor(0);
		// Draws rows y, y+2, y+4 and so on while they stay below y+height. With height 5 it draws
		// at y, y+2 and y+4 and leaves the odd rows untouched.
		for (int line = y; line < y + height; line += 2) {
			gc.drawLine(x, line, x + width - 1, line);
		}
	}

	private void initBorder() {
		// The frame table is read before the sheet, and the reader is released after both reads.
		// The frames are then attached so that frame lookups on borderSprite work.
		this.borderFrames = ResourceUtil.readFrames(7169);
		this.borderSprite = ResourceUtil.loadSprite(7168);
		ResourceUtil.release();

		this.borderSprite.frames = this.borderFrames;
		this.borderLayer = new Animation();
		this.borderLayer.sprite = this.borderSprite;

		// Integer division truncates, so screenHeight 250 gives 20000 / 100 = 200.
		panelHeight = (canvas.screenHeight * 80) / 100;
		// Shift binds looser than minus, so this halves the leftover 20%. With screenHeight 320,
		// panelHeight is 256 and topOffset 32, which centres the panel.
		topOffset = canvas.screenHeight - panelHeight >> 1;

	}

	/**
	 * Loads the soft-key arrows the same way initBorder loads the border and sets softKeyHeight,
	 * which setupScoreList subtracts. Nothing in this class calls it, so it must be called from
	 * outside before any score list or soft key is used.
	 */
	public final void loadSoftKeys() {
		this.softKeyFrames = ResourceUtil.readFrames(15361);
		this.softKeySprite = ResourceUtil.loadSprite(15360);
		ResourceUtil.release();

		this.softKeySprite.frames = this.softKeyFrames;
		// softKeyHeight is frame 2's height plus 2 pixels, and setupScoreList subtracts it from
		// panelHeight.
		this.softKeyHeight = this.softKeySprite.frame(2).height + 2;
		this.softKeyLayer = new Animation();
		this.softKeyLayer.sprite = this.softKeySprite;
	}

	// Replaces the '#' placeholder in text 51 with the player name
	private String buildAboutText() {
		// Text 51 must contain '#'. Otherwise indexOf returns -1 and substring(0, -1) throws. Only
		// the first '#' is replaced: "A#B" with the name "Ace" becomes "AAceB".
		String source = canvas.texts.getString(51);
		int index = source.indexOf("#");

		return new StringBuffer(String.valueOf(source.substring(0, index)))
				.append(canvas.playerName)
				.append(source.substring(index + 1, source.length())).toString();
	}

	/**
	 * Clears the title buffer, then picks a text for canvas.state and passes it to setDialogText
	 * with a wrap width. Most states use screenWidth minus percentOf(screenWidth, 40), and state 9
	 * uses 20. A state with no case here only gets the cleared buffer.
	 */
	public final void loadStateText() {
		canvas.scene.helper.titleBuffer.setLength(0);
		int right;
		String text;

		switch (canvas.state) {
		case 3:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			text = canvas.texts.getString(19);
			canvas.setDialogText(text,
					canvas.screenWidth - right, canvas.resources.font);
			break;

		case 7:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			text = buildAboutText();

			canvas.setDialogText(text,
					canvas.screenWidth - right, canvas.resources.font);
			break;

		case 9:

			right = GameCanvas.percentOf(canvas.screenWidth, 20);
			text = canvas.texts.getString(71);

			canvas.setDialogText(text,
							canvas.screenWidth - right, canvas.resources.font);
			break;

		case 10:

			// In state 10, subState picks the title: 0 gives text 49, 1 gives text 35 + savedLevel
			// (level 2 gives text 37), 3 gives text 66 and 4 gives text 30. subState 2 sets
			// nothing, which is the value the pause menu uses on resume. These cases wrap at
			// sceneWidth minus half the percentage, and each one also fills titleBuffer and puts
			// pendingText into suffixBuffer.
			int subState = canvas.subState;
			int levelIndex = canvas.savedLevel;
			switch (subState) {
			case 0:

				canvas.scene.helper.titleBuffer.insert(0,
						canvas.texts.getString(49));
				right = GameCanvas.percentOf(
						canvas.scene.helper.sceneWidth, 40);
				canvas.setDialogText(canvas.texts.getString(49),
						canvas.scene.helper.sceneWidth - (right >> 1),
						canvas.resources.font);
				canvas.scene.helper.suffixBuffer.insert(0,
						canvas.pendingText);
				break;

			case 1:

				canvas.scene.helper.titleBuffer.insert(0,
						canvas.texts.getString(35 + levelIndex));
				right = GameCanvas.percentOf(
						canvas.scene.helper.sceneWidth, 40);
				canvas.setDialogText(canvas.texts.getString(35 + levelIndex),
						canvas.scene.helper.sceneWidth - (right >> 1),
						canvas.resources.font);
				canvas.scene.helper.suffixBuffer.insert(0,
						canvas.pendingText);
				break;
			case 2:
				break;
			case 3:

				canvas.scene.helper.titleBuffer.insert(0,
						canvas.texts.getString(66));
				right = GameCanvas.percentOf(
						canvas.scene.helper.sceneWidth, 40);
				canvas.setDialogText(canvas.texts.getString(66),
						canvas.scene.helper.sceneWidth - (right >> 1),
						canvas.resources.font);
				canvas.scene.helper.suffixBuffer.insert(0,
						canvas.pendingText);
				break;

			case 4:

				canvas.scene.helper.titleBuffer.insert(0,
						canvas.texts.getString(30));
				right = GameCanvas.percentOf(
						canvas.scene.helper.sceneWidth, 40);
				canvas.setDialogText(canvas.texts.getString(30),
						canvas.scene.helper.sceneWidth - (right >> 1),
						canvas.resources.font);
				canvas.scene.helper.suffixBuffer.insert(0,
						canvas.pendingText);
			// Case 4 runs on into the empty default, which ends the inner switch just as a break
			// would.
			default:
			}
			break;

		case 11:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			text = canvas.texts.getString(33);

			canvas.setDialogText(text,
					
					canvas.screenWidth - right, canvas.resources.font);
			break;

		case 18:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			text = canvas.texts.getString(53 + canvas.actionIndex);

			canvas.setDialogText(text,
							canvas.screenWidth - right, canvas.resources.font);
			break;

		case 20:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			// onlineRequest 0, the score-submit request in drawOnlineRequest, picks text 93. Any
			// other value picks 94.
			text = canvas.texts.getString(canvas.onlineRequest == 0 ? 93 : 94);

			canvas.setDialogText(text,
							canvas.screenWidth - right, canvas.resources.font);
			break;

		case 22:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			// resultTextId is itself the text id; drawOnlineRequest sets it to 75, 76 or 77.
			text = canvas.texts.getString(canvas.resultTextId);

			canvas.setDialogText(text,

					canvas.screenWidth - right, canvas.resources.font);
			break;

		case 23:

			right = GameCanvas.percentOf(canvas.screenWidth, 40);
			// Unlike the other states, this text comes from a canvas field and not from the text
			// table.
			text = canvas.startNoteText;

			canvas.setDialogText(text,
					
					canvas.screenWidth - right, canvas.resources.font);
		}
	}

	/**
	 * Draws the left and right soft-key arrows at the bottom corners. A key set to -1 is not
	 * drawn.
	 */
	public final void drawSoftKeys(Graphics gc) {

		// By default the left arrow is drawn at 0 and the right at screenWidth, both with
		// screenHeight.
		int rightX = canvas.screenWidth, rightY = canvas.screenHeight;
		int leftX = 0, leftY = canvas.screenHeight;

		int leftFrame = this.leftSoftKey;
		int rightFrame = this.rightSoftKey;

		// With Moto-Keys the arrows swap sides and use the shifted frames
		if (canvas.motoKeys) {

			// In state 10 with subState 2 the arrows keep their default sides but still use the
			// shifted frames.
			if (canvas.state != 10 || canvas.subState != 2) {
				rightX = 0;
				rightY = canvas.screenHeight;
				leftX = canvas.screenWidth;
				leftY = canvas.screenHeight;
			}

			// The +8 is added only to a key that is set: frame 3 becomes frame 11. The draw checks
			// below test the fields, not these local copies.
			if (this.leftSoftKey != -1) {
				leftFrame += 8;
			}

			if (this.rightSoftKey != -1) {
				rightFrame += 8;
			}
		}

		if (this.leftSoftKey != -1) {
			this.softKeySprite
					.drawFrame(gc, leftFrame, leftX, leftY, 0);
		}

		if (this.rightSoftKey != -1) {
			this.softKeySprite.drawFrame(gc, rightFrame, rightX,
					rightY, 0);
		}

	}

	/**
	 * Draws text 97 followed by the growing prefix of loadingText, centred on the screen. The x
	 * offset uses the width of the full string, so the start of the text does not move as
	 * characters appear.
	 */
	private void drawLoadingText(Graphics gc) {

		// The visible part grows one character every third frame. A three-character loadingText shows
		// 1, 2, 3 characters and then wraps to 1.
		if (this.frameCounter % 3 == 0) {
			this.loadingTextLength++;
		}

		// loadingText must be non-empty: with length 0, loadingTextLength becomes 1 and substring(0, 1)
		// throws.
		if (this.loadingTextLength > this.loadingText.length()) {
			this.loadingTextLength = 1;
		}

		canvas.resources.font.lineHeight();
		canvas.resources.font
				.drawString(
						gc,
						new StringBuffer(String.valueOf(canvas.texts
								.getString(97)))
								.append(this.loadingText.substring(0,
										this.loadingTextLength).toString()).toString(),

						(canvas.screenWidth >> 1)
								- (canvas.resources.font
										.stringWidth(new StringBuffer(String
												.valueOf(canvas.texts
														.getString(97)))
												.append(this.loadingText)
												.toString()) >> 1),

						(canvas.screenHeight >> 1)
								- (canvas.resources.font.lineHeight() >> 1),

						20);
	}

	/**
	 * Runs one frame of level loading. The backdrop and the loading text are drawn before any
	 * work, so the screen keeps animating between the loading steps.
	 */
	public final void runLevelLoading(Graphics gc) {

		canvas.drawBackdrop(gc, 0);
		drawLoadingText(gc);

		frameCounter++;

		// Loading work is spread over successive frames
		if (frameCounter == 19) {
			canvas.tones.gameDoneSound(2);
			canvas.tones.levelDoneSound(2);
		}

		if (frameCounter == 21) {

			canvas.tones.gameDoneSound(0);
			canvas.tones.levelDoneSound(0);
			canvas.tones.channelSound(-1, 0);

			canvas.loadLevelBackground();

		} else if (frameCounter >= 22 && frameCounter <= 34) {
			// scene.loadSprites receives frameCounter itself, from 22 to 34, giving thirteen calls.
			// Frames 35, 36, 39 and 40 do nothing.
			canvas.scene.loadSprites(frameCounter);
		} else if (frameCounter == 37) {
			canvas.scene.allocateObjects();
			canvas.scene.startLevel();
			canvas.scene.initTurret();
		} else if (frameCounter == 38) {
			canvas.scene.helper.reset();
		} else if (frameCounter > 40) {

			// Setting the counter back to 0 lets the next loading sequence, level or start-up,
			// count from 1 again. The switch happens on the 41st call.
			frameCounter = 0;

			// state is set before loadStateText, which picks its text from canvas.state and
			// subState; subState keeps its old value.
			canvas.state = 10;
			canvas.scene.helper.overlayFrames = 0;
			canvas.textScroll = 0;
			canvas.scene.helper.controlsLocked = false;

			loadStateText();
			canvas.applyState();

		}

		// Input is cleared on every loading frame, so keys pressed during loading do not reach the
		// next state.
		canvas.clearInput();

	}

	/**
	 * Draws a black panel with a border. Frames 7, 9, 12 and 14 are placed at the top-left,
	 * top-right, bottom-left and bottom-right corners. Frames 10 and 11 repeat down the left and
	 * right sides, and frames 8 and 13 repeat along the top and bottom.
	 */
	public final void drawPanel(Graphics gc, int x, int y, int width, int height) {

		// Each tile count is rounded up by one. A height of 200 with 16-pixel edge tiles gives 200
		// / 16 + 1 = 13 tiles covering 208 pixels, and the clip hides the extra.
		int borderHeight = height / this.borderFrames[10].height + 1;
		int borderWidth = width / this.borderFrames[8].width + 1;

		gc.setColor(0);
		// The fill stays inside the edges: the width shrinks by two left-edge widths and the
		// height by two top-edge heights.
		gc.fillRect(x + this.borderFrames[10].width, y
				+ this.borderFrames[8].height, width
				- (this.borderFrames[10].width << 1), height
				- (this.borderFrames[8].height << 1));

		// The clip keeps the side tiles between the top and bottom corner heights, so they do not
		// run under the corners.
		gc.setClip(x, y + this.borderFrames[7].height, width, height
				- (this.borderFrames[7].height << 1));

		for (int i = 0; i < borderHeight; i++) {
			this.borderFrames[10].draw(gc, x, y
					+ this.borderFrames[7].height
					+ i * this.borderFrames[10].height, 0);

			this.borderFrames[11].draw(gc, x + width, y
					+ this.borderFrames[9].height + i * this.borderFrames[11].height, 0);
		}

		gc.setClip(x + this.borderFrames[7].width, y, width
				- (this.borderFrames[7].width << 1), height);
		for (int i = 0; i < borderWidth; i++) {
			this.borderFrames[8].draw(gc, x + i * this.borderFrames[8].width
					+ this.borderFrames[7].width, y, 0);

			this.borderFrames[13].draw(gc, x + this.borderFrames[9].width + i
					* this.borderFrames[13].width, y + height, 0);
		}

		// The corners are drawn last, on top of the edge tiles.
		gc.setClip(x, y, width, height);

		this.borderFrames[7].draw(gc, x, y, 0);

		this.borderFrames[9].draw(gc, x + width, y, 0);

		this.borderFrames[12].draw(gc, x, y + height, 0);

		this.borderFrames[14].draw(gc, x + width, y + height, 0);

		// The clip is reset to the full screen, so any clip a caller set before calling is lost.
		gc.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
	}

	/**
	 * Runs one frame of the start-up loading, which works like runLevelLoading. Frame 15 sets the
	 * panel rectangle, 20 loads the title assets, 21 loads the border, 22 stops tones, 30 resets
	 * the scene helper, and after frame 40 it moves to the next state.
	 */
	public final void runStartupLoading(Graphics g) {

		canvas.drawBackdrop(g, 0);
		drawLoadingText(g);
		frameCounter++;

		if (frameCounter == 22) {

			canvas.tones.stop();

			// When this flag is set, frame 22 resets introScreen and returns at once. frameCounter
			// has already been incremented for that frame.
			if (canvas.zapakLogoEnabled) {
				canvas.introScreen.reset();
				return;
			}

		} else if (frameCounter == 15) {

			// A screenWidth of 240 gives panelWidth 192 and panelX (240 - 192) >> 1 = 24.
			panelWidth = (canvas.screenWidth * 80) / 100;
			panelInnerHeight = (canvas.screenHeight * 80) / 100;
			panelX = canvas.screenWidth - panelWidth >> 1;
			panelY = canvas.screenHeight - panelInnerHeight >> 1;

		} else if (frameCounter == 20) {

			canvas.titleScreen.loadAssets();

		} else if (frameCounter == 21) {

			// initBorder also sets panelHeight and topOffset, which the dialog screens and
			// setupScoreList read later.
			initBorder();

		} else if (frameCounter == 30) {

			canvas.scene.helper.reset();

		} else if (frameCounter > 40) {

			frameCounter = 0;
			// previousState is saved before state changes, so the next screen has a state to
			// return to.
			canvas.previousState = canvas.state;
			// startNoteEnabled leads to state 23, whose text is startNoteText.
			if (canvas.startNoteEnabled) {
				canvas.state = 23;

				loadStateText();
			} else {

				if (canvas.menu.multiLocale) {
					canvas.state = 21;
				} else {
					canvas.startIntro();
				}
			}
			canvas.applyState();
		}

	}

	/**
	 * Paints the menu behind the dialog, then the question that loadStateText chose as text 53 +
	 * actionIndex. handleQuestionInput then acts on the same actionIndex.
	 */
	public final void drawQuestion(Graphics gc) {

		canvas.menu.paint(gc);

		int menuWidth = GameCanvas.percentOf(canvas.screenWidth, 40);
		canvas.drawDialog(gc, 0, topOffset, canvas.screenWidth, panelHeight,
				menuWidth, false, null, true);

		handleQuestionInput();

	}

	public final void drawMainMenu(Graphics gc) {

		canvas.clearScreen(gc);
		canvas.drawHeading(gc);

		// lastState makes setRange run once on entering the state rather than every frame.
		// drawOptions and drawPauseMenu call it every frame.
		if (lastState != canvas.state) {

			// The range 2 to 7 matches the item ids that handleMainMenuInput switches on.
			canvas.menu.setRange(2, 7);
			lastState = canvas.state;
		}

		canvas.menu.paintItems(gc);

		handleMainMenuInput();

	}

	public int languageCursor = 0;

	public final void drawLanguageMenu(Graphics gc) {

		canvas.clearScreen(gc);
		canvas.drawHeading(gc);

		if (lastState != canvas.state) {
			canvas.menu.setRange(80, 86);
			// The cursor is set after setRange so the choice kept by handleLanguageInput is
			// preselected.
			canvas.menu.cursor = languageCursor;
			lastState = canvas.state;
		}

		canvas.menu.paintItems(gc);
		handleLanguageInput();

	}

	public final void drawOptions(Graphics gc) {

		canvas.clearScreen(gc);
		canvas.drawHeading(gc);

		// lastState is updated even though setRange runs on every frame. Because of that, a later
		// return to the main menu counts as a state change and resets its range.
		lastState = canvas.state;
		canvas.menu.setRange(9, 12);
		canvas.menu.paintItems(gc);

		handleOptionsInput();

	}

	public final void drawScoresMenu(Graphics gc) {

		canvas.clearScreen(gc);
		canvas.drawHeading(gc);

		if (lastState != canvas.state) {

			// 62 opens the local list and 63 the online board in handleScoresMenuInput.
			canvas.menu.setRange(62, 63);
			lastState = canvas.state;
		}

		canvas.menu.paintItems(gc);

		handleScoresMenuInput();

	}

	public final void drawPauseMenu(Graphics gc) {

		canvas.clearScreen(gc);
		canvas.drawHeading(gc);

		// 13 to 18 are the item ids that handlePauseMenuInput acts on.
		canvas.menu.setRange(13, 18);
		lastState = canvas.state;

		canvas.menu.paintItems(gc);

		handlePauseMenuInput();
	}

	/**
	 * Shows the continue question with heading text 52. Select goes back to the main menu, and OK
	 * or confirm opens the level screen with subState 1.
	 */
	public final void drawContinueDialog(Graphics gc) {

		canvas.menu.paint(gc);

		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		int y = topOffset;

		canvas.drawDialog(gc, 0, y, canvas.screenWidth, panelHeight, width,
				true, canvas.texts.getString(52), true);

		handleContinueInput();

	}

	/**
	 * Shows heading text 50 over the body that buildAboutText produced when state 7 was entered.
	 * Select returns to the main menu.
	 */
	public final void drawAbout(Graphics gc) {

		canvas.menu.paint(gc);

		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		int y = topOffset;

		canvas.drawDialog(gc, 0, y, canvas.screenWidth, panelHeight, width,
				true, canvas.texts.getString(50), true);

		returnToMenu();

	}

	/**
	 * Select goes back to canvas.previousState and not to the main menu, so the code that opened
	 * this screen must set previousState. Both menus that open state 3 do that.
	 */
	public final void drawHelp(Graphics gc) {

		canvas.menu.paint(gc);

		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		int y = topOffset;
		canvas.drawDialog(gc, 0, y, canvas.screenWidth, panelHeight, width,
				true, canvas.texts.getString(52), true);

		returnToPrevious();

	}

	private void openScoreList(String text) {

		setupScoreList(text);

	}

	public final void drawOnlineBoard(Graphics gc) {

		drawScoreList(gc);

	}

	/**
	 * Select restores the main-menu cursor saved in boardReturnCursor. Up or left and down or
	 * right scroll by one row within 0 to labels.length - visibleLines, so 20 labels and 15
	 * visible rows allow offsets 0 to 5. Other keys return without clearing input.
	 */
	public final void handleOnlineBoardInput() {

		if (canvas.isSelectPressed()) {

			canvas.menu.cursor = boardReturnCursor;
			canvas.state = 2;
			canvas.applyState();

		} else if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			if (scrollOffset > 0) {
				scrollOffset--;
			}

			canvas.clearInput();
			return;
		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			if (scrollOffset < canvas.savedState.labels.length - visibleLines) {
				scrollOffset++;
			}
		} else {
			return;
		}

		canvas.clearInput();
	}

	private void setupScoreList(String text) {

		panelWidth = (canvas.screenWidth * 80) / 100;
		// This uses panelHeight from initBorder and softKeyHeight from loadSoftKeys, so both must have
		// run first.
		panelInnerHeight = panelHeight - softKeyHeight;
		panelX = canvas.screenWidth - panelWidth >> 1;
		panelY = canvas.screenHeight - panelInnerHeight >> 1;

		// This counts two line heights per row: panelInnerHeight 200 with line height 10 gives 200
		// / 20 - 5 = 5. layoutScoreList recomputes the value on every draw, so this one only lasts
		// until the first frame.
		this.visibleLines = (this.panelInnerHeight / (canvas.resources.font
				.lineHeight() + canvas.resources.font.lineHeight()) - 5);

		// Each new list starts at the top.
		scrollOffset = 0;

		// "NULL" marks an empty save slot
		if (text != null && !text.equals("NULL")) {
			canvas.savedState.setLines(text);
			hasScores = true;
		} else {
			hasScores = false;
		}
	}

	private void layoutScoreList(Graphics gc) {

		canvas.menu.paint(gc);

		drawPanel(gc, panelX, panelY, panelWidth, panelInnerHeight
				+ softKeyHeight);

		labelX = panelX + (panelWidth >> 2);
		// The value column mirrors labelX about the canvas centre. screenWidth 240, panelX 24 and
		// panelWidth 192 give labelX 72 and valueColumnX 168.
		valueColumnX = canvas.screenWidth - (panelX + (panelWidth >> 2));

		textY = panelY;

		// Screen centre minus half the panel is panelX (120 - 96 = 24). Adding the right-edge
		// frame width moves textX inside the border.
		textX = (canvas.screenWidth >> 1) - (panelWidth >> 1)
				+ this.borderFrames[11].width;

		// This is recomputed every frame and overrides setupScoreList. The same numbers give 200 /
		// 10 - 5 = 15 lines.
		this.visibleLines = panelInnerHeight
				/ canvas.resources.font.lineHeight()
				- 5;

		// When the rows fill the panel, two frame-0 heights' worth of lines are removed to leave
		// room for the scroll arrows. Frame 0 of height 8 with line height 10 removes 16 / 10 = 1
		// line.
		if (hasScores && this.visibleLines <= canvas.savedState.labels.length) {
			visibleLines -= ((this.borderFrames[0].height << 1) / canvas.resources.font
					.lineHeight());
		}
	}

	/**
	 * Draws the headings (texts 28 and 29) one line below the panel top and a separator two lines
	 * down, then the rows or text 69. Input goes to the local-list handler in state 19 and to the
	 * online-board handler in any other state.
	 */
	public final void drawScoreList(Graphics gc) {

		layoutScoreList(gc);

		canvas.resources.font.drawString(gc,
				canvas.texts.getString(28),

				this.labelX,

				this.textY + canvas.resources.font.lineHeight(),

				17);

		canvas.resources.font.drawString(gc,
				canvas.texts.getString(29),

				this.valueColumnX,

				this.textY + canvas.resources.font.lineHeight(),

				17

		);

		// The separator is inset by 3% of the panel width: 3 * 192 / 100 = 5 pixels on each side.
		int padding = 3 * panelWidth / 100;
		gc.setColor(237, 231, 230);
		gc.drawLine(this.textX + padding, this.textY
				+ (canvas.resources.font.lineHeight() << 1), canvas.screenWidth
				- this.textX - padding, this.textY
				+ (canvas.resources.font.lineHeight() << 1));

		// lineY starts on the separator, and drawScoreRows advances it from there.
		lineY = this.textY + (canvas.resources.font.lineHeight() << 1);

		if (hasScores) {
			drawScoreRows(gc);
		} else {

			canvas.resources.font
					.drawString(
							gc,
							canvas.texts.getString(69),
							canvas.screenWidth >> 1,
							(this.panelInnerHeight >> 1) + this.panelY,
							17);
		}

		if (canvas.state == 19) {
			handleLocalScoresInput();
		} else {
			handleOnlineBoardInput();
		}
	}

	/**
	 * Select returns to previousState, which is set before state 19 opens. Scrolling is read only
	 * when there are scores. The down check uses <=, so 20 labels and 15 visible rows allow
	 * offsets up to 6.
	 */
	public final void handleLocalScoresInput() {

		if (canvas.isSelectPressed()) {

			canvas.state = canvas.previousState;
			canvas.applyState();

		} else if (hasScores) {

			if (canvas.isUpPressed() || canvas.isLeftPressed()) {

				if (scrollOffset > 0) {
					scrollOffset--;
				}

				canvas.clearInput();
				return;
			} else if (canvas.isDownPressed() || canvas.isRightPressed()) {
				if (scrollOffset <= canvas.savedState.labels.length - visibleLines) {
					scrollOffset++;
				}
			} else {
				return;
			}
		} else {
			return;
		}

		canvas.clearInput();
	}

	private void drawScoreRows(Graphics gc) {
		if (hasScores) {
			// The clip begins half a line below the separator, so rows scrolled upward disappear
			// under the headings. It ends half a line below panelY + panelInnerHeight.
			gc.setClip(
					0,
					this.lineY + (canvas.resources.font.lineHeight() >> 1),
					canvas.screenWidth,
					this.panelInnerHeight - this.lineY + this.panelY);

			// Each offset step moves every row up by one line height: offset 2 with line height 10
			// starts the rows 20 pixels higher.
			lineY += scrollOffset
					* -canvas.resources.font.lineHeight();

			// Each row advances one line before it is drawn and half a line after, so with line
			// height 10 the rows are 15 pixels apart.
			for (int i = 0; i < canvas.savedState.labels.length; i++) {
				this.lineY += canvas.resources.font.lineHeight();

				canvas.resources.font.drawString(gc,
						canvas.savedState.labels[i],

						this.labelX,
						this.lineY, 17);

				// StringBuffer.append converts the stored value to its string form for drawString.
				canvas.resources.font.drawString(gc,

						new StringBuffer()
								.append(canvas.savedState.values[i]).toString(),

						this.valueColumnX,
						this.lineY, 17);

				this.lineY += (canvas.resources.font.lineHeight() >> 1);

			}

			gc.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

			// Scroll indicators
			if (scrollOffset <= canvas.savedState.labels.length - visibleLines) {

				borderSprite
						.drawFrame(gc, 0, canvas.screenWidth >> 1, this.panelY
								+ (borderFrames[13].height << 1)
								+ this.panelInnerHeight, 0);
			}

			if (scrollOffset > 0) {

				borderSprite
						.drawFrame(gc, 1, canvas.screenWidth >> 1, this.panelY
								+ (borderFrames[13].height << 1)
								+ this.panelInnerHeight, 0);
			}
		}
	}

	/**
	 * Draws a full-screen dialog with the same 20 percentOf margin that loadStateText uses for
	 * state 9. It calls applyState on every frame and reads no keys.
	 */
	public final void drawSizeNotice(Graphics gc) {

		canvas.drawBackdrop(gc, 0);

		int width = GameCanvas.percentOf(canvas.screenWidth, 20);
		canvas.drawDialog(gc, 0, 0, canvas.screenWidth, canvas.screenHeight,
				width, false, null, false);

		canvas.applyState();

	}

	/**
	 * Polls the online exchange once per frame. One call sends a request and sets requestSent, and
	 * later calls wait for http.done. At each waiting point, select can leave through
	 * handleOnlineBack. Without a user id it first requests midnUrl, stores the trimmed reply as
	 * userId and calls saveScore.
	 */
	public final void drawOnlineRequest(Graphics gc) {

		canvas.menu.paint(gc);

		int dialogWidth = GameCanvas.percentOf(canvas.screenWidth, 40);
		int startY = topOffset;

		canvas.drawDialog(gc, 0, startY, canvas.screenWidth, panelHeight,
				dialogWidth, false, null, true);

		// The user id is fetched first; then the score is submitted or the board is loaded
		if (canvas.userId != null && !canvas.leaderboardMissing) {

			if (canvas.requestSent) {
				if (canvas.http.done) {
					canvas.requestSent = false;

					String response = canvas.http.response.trim();

					if (response != null) {

						if (canvas.onlineRequest == 0) {

							// For a submit, the reply is cut by trimAfterHash and compared in
							// lower case: "yes" gives text 75, "no" gives 76 and anything else 77.
							// State 22 then shows that text.
							String cleanResponse = canvas.trimAfterHash(response);
							String lower = cleanResponse.toLowerCase();

							if (lower.equals("yes")) {
								canvas.resultTextId = 75;

							} else if (lower.equals("no")) {
								canvas.resultTextId = 76;

							} else {
								canvas.resultTextId = 77;

							}

							canvas.state = 22;
							canvas.textScroll = 0;
							loadStateText();
							canvas.applyState();

						} else if (canvas.onlineRequest == 1) {
							// For a board request, the trimmed response becomes the score list,
							// and state 17 shows it.
							openScoreList(response);
							canvas.state = 17;
						}

						canvas.applyState();
						handleOnlineBack();
						return;
					}
				} else {
					handleOnlineBack();
					return;
				}

			} else {
				canvas.requestSent = true;
				// The nickname is kept in submittedName and added to the submit URL exactly as
				// stored.
				canvas.submittedName = canvas.savedState.nickname;

				String url = canvas.leaderboardUrl;
				if (canvas.onlineRequest == 0) {

					// The result has the form base?ac=SubmitScore&midn=ID&gameid=G&name=N&score=S.
					// The board request drops the name and score.
					url = new StringBuffer(String.valueOf(url))
							.append("?ac=SubmitScore&midn=").append(canvas.userId).append("&gameid=")
							.append(canvas.gameId).append("&name=").append(canvas.submittedName)
							.append("&score=").append(canvas.savedState.score).toString();

				} else if (canvas.onlineRequest == 1) {

					url = new StringBuffer(String.valueOf(url))
							.append("?ac=ScoreBoard&midn=").append(canvas.userId).append("&gameid=")
							.append(canvas.gameId).toString();

				}

				canvas.http.request(url, null, 0);
				handleOnlineBack();
				return;

			}

		} else if (!canvas.requestSent) {
			canvas.requestSent = true;

			canvas.http
					.request(canvas.midnUrl, null, 0);
			handleOnlineBack();
			return;
		} else {

			if (!canvas.http.done) {
				handleOnlineBack();
				return;
			}

			// Once the id is stored and saved, the next frame enters the first branch and sends
			// the score or board request.
			canvas.userId = canvas.http.response.trim();

			canvas.saveScore();
			canvas.requestSent = false;

			if (!canvas.leaderboardMissing) {
				handleOnlineBack();
				return;
			}

		}

		// This is reached when the id arrived but !canvas.leaderboardMissing is false.
		canvas.resultTextId = 77;

		canvas.state = 22;
		canvas.textScroll = 0;

		loadStateText();

		canvas.applyState();
		handleOnlineBack();

	}

	/**
	 * After OK on a submit result: text 75 or 76 moves on to loading the board when online is
	 * enabled, and text 77 or online disabled goes to the main menu. After a board result it
	 * returns to state 16 if that is where the request started, else to the main menu.
	 */
	public final void drawOnlineResult(Graphics gc) {

		canvas.menu.paint(gc);

		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		int y = topOffset;

		canvas.drawDialog(gc, 0, y, canvas.screenWidth, panelHeight, width,
				false, null, true);

		if (canvas.isOkPressed()) {

			canvas.clearInput();

			if (canvas.onlineRequest == 0) {

				if (canvas.resultTextId != 77) {

					if (canvas.menu.onlineEnabled) {
						canvas.onlineRequest = 1;
						canvas.state = 20;

						canvas.textScroll = 0;
						loadStateText();
					} else {
						canvas.state = 2;
					}
				} else {
					canvas.state = 2;
				}
			} else if (canvas.onlineRequest == 1) {
				if (canvas.previousState == 16) {
					canvas.state = 16;
				} else {
					canvas.state = 2;
				}
			}

			canvas.applyState();
		}

	}

	public final void drawAllLevelsDone(Graphics gc) {

		canvas.endSoundStep++;

		// The effect plays only when endSoundStep is 1, on the first frame after the counter was
		// last reset.
		if (canvas.endSoundStep == 1
				&& (canvas.tones.soundEnabled || canvas.tones.vibrateEnabled)) {
			canvas.tones.gameDoneSound(1);
		}

		// The backdrop and scene are redrawn on every frame under the dialog.
		canvas.drawBackdrop(gc, 0);
		canvas.scene.render(gc);

		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		canvas.drawDialog(gc, 0, topOffset, canvas.screenWidth, panelHeight,
				width, false, null, true);

		handleAllLevelsDoneInput();

	}

	public final void handleAllLevelsDoneInput() {
		// Select, confirm or back ends the run. Scene resources and tones are released, slot 1 is
		// deleted, hasSavedGame is cleared and savedState is reset before name entry opens.
		if (canvas.isSelectPressed() || canvas.isConfirmPressed()
				|| canvas.isBackPressed()) {

			canvas.scene.releaseResources();
			canvas.tones.resetAll();
			canvas.clearInput();
			canvas.saves.delete(1);
			GameCanvas.log("Delete RMS_SLOT_GAME_INSTANCE::All level Completion");
			canvas.hasSavedGame = false;
			canvas.tones.gameDoneSound(2);
			canvas.tones.levelDoneSound(2);
			canvas.tones.channelSound(-1, 2);
			canvas.savedState.reset();
			// The game ends in name entry.
			canvas.state = 13;
			canvas.applyState();
		}

	}

	/**
	 * On select it leaves the online screens for the scores menu (16) if that is where they were
	 * opened, else for the main menu. It does not call applyState itself.
	 */
	private void handleOnlineBack() {

		if (canvas.isSelectPressed()) {

			canvas.clearInput();
			if (canvas.previousState == 16) {
				canvas.state = 16;
			} else {
				canvas.state = 2;
			}
		}
	}

	/**
	 * OK, back or confirm accepts the question and select declines it, and actionIndex picks the
	 * effect. 0 turns sound on or off and goes to state 1, 1 continues or restarts the saved run,
	 * 2 submits the score, 5 erases both save slots and 6 launches. Declining 4 or 8 goes to state
	 * 8.
	 */
	public final void handleQuestionInput() {
		if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {

			canvas.clearInput();

			switch (canvas.actionIndex) {
			case 0:

				canvas.titleScreen.loadAssets();
				canvas.tones.soundEnabled = true;

				canvas.tones.titleMusic(1);
				canvas.tones.vibrateEnabled = false;
				canvas.state = 1;
				break;
			case 1:

				// state 10 and subState 1 are set so that loadStateText and applyState prepare the
				// level title, and then state becomes 5. When runLevelLoading finishes it sets
				// state 10 and calls loadStateText with the subState left here.
				canvas.state = 10;
				canvas.subState = 1;
				canvas.scene.helper.overlayFrames = 0;
				canvas.textScroll = 0;
				loadStateText();
				canvas.applyState();
				canvas.state = 5;
				break;
			case 2:

				canvas.onlineRequest = 0;
				canvas.state = 20;
				canvas.textScroll = 0;
				loadStateText();
				canvas.applyState();
				break;
			case 4:

				canvas.scene.releaseResources();
				canvas.state = 2;

				canvas.menu.cursor = 0;

				canvas.gameOver = false;

				canvas.resetProgress();
				break;
			case 5:
				canvas.saves.delete(1);
				canvas.saves.delete(0);
				GameCanvas.log("Delete RMS_SLOT_GAME_INSTANCE::COnfirmation erase data");
				canvas.menu.hasSaveData = false;

				canvas.state = 15;
				canvas.menu.cursor = 0;

				break;
			case 6:

				canvas.launch(3);

				canvas.applyState();

				break;

			case 7:

				// Case 7 runs on into default, whose break ends the switch. Case 8, placed after
				// default, is reached only through its own label.
				canvas.launchUrl(canvas.upsellUrl);

				canvas.state = 2;

			default:
				break;

			case 8:

				canvas.gameOver = false;
				canvas.resetProgress();

				canvas.state = 10;
				canvas.subState = 1;
				canvas.scene.helper.overlayFrames = 0;
				canvas.textScroll = 0;
				loadStateText();
				canvas.applyState();

				canvas.scene.allocateObjects();
				canvas.scene.startLevel();
				canvas.scene.initTurret();

				// Current energy is refilled from the stored energy for the restarted level.
				canvas.savedState.currentEnergy = canvas.savedState.energy;

			}
		} else if (canvas.isSelectPressed()) {
			// The confirmation was declined
			canvas.clearInput();

			switch (canvas.actionIndex) {
			case 0:
				canvas.titleScreen.loadAssets();
				canvas.tones.vibrateEnabled = false;
				canvas.tones.soundEnabled = false;
				canvas.state = 1;
				break;
			case 1:
				// Declining to continue resets the run to level 0 with energy 200 and 2 lives and
				// deletes slot 1. It then prepares the level screen with subState 0, which is text
				// 49.
				canvas.savedLevel = 0;
				canvas.savedState.difficulty = 0;
				canvas.savedState.forceField = false;
				canvas.savedState.energy = 200;
				canvas.savedState.bonusScore = 0;
				canvas.savedState.lives = 2;
				canvas.saves.delete(1);
				GameCanvas.log("Delete RMS_SLOT_GAME_INSTANCE level continue confirmation");
				canvas.state = 10;
				canvas.subState = 0;
				canvas.scene.helper.overlayFrames = 0;
				canvas.textScroll = 0;
				loadStateText();
				canvas.applyState();
				canvas.state = 5;
				break;
			case 2:
				canvas.state = 2;
				break;
			case 4:
				canvas.state = 8;
				break;
			case 5:
				canvas.state = 15;
				break;
			case 6:
				canvas.state = 2;
				break;
			case 7:
				canvas.state = 2;
				break;
			case 8:
				canvas.state = 8;
				break;
			default:
				break;
			}

			canvas.applyState();
		}

		// applyState runs on every frame even without input, so the decline path calls it twice.
		canvas.applyState();
	}

	private void handleContinueInput() {

		if (canvas.isSelectPressed()) {
			canvas.clearInput();

			canvas.state = 2;
			canvas.applyState();

		} else if (canvas.isOkPressed() || canvas.isConfirmPressed()) {

			canvas.clearInput();

			canvas.state = 10;
			canvas.subState = 1;
			canvas.scene.helper.overlayFrames = 0;
			canvas.textScroll = 0;
			loadStateText();
			canvas.applyState();

		}

	}

	/**
	 * Moving wraps around the item count: cursor 0 going up becomes count - 1, and count - 1 going
	 * down becomes 0.
	 */
	private void handleLanguageInput() {

		if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			canvas.menu.cursor--;

			if (canvas.menu.cursor < 0) {
				canvas.menu.cursor = canvas.menu.count - 1;
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			canvas.menu.cursor++;
			if (canvas.menu.cursor > canvas.menu.count - 1) {
				canvas.menu.cursor = 0;
			}
			canvas.menu.frame = 0;

			canvas.clearInput();
		} else if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {

			// The choice goes to languageCursor for drawLanguageMenu; settingsCursor keeps the Options
			// row that handleOptionsInput left, restored below.
			languageCursor = canvas.menu.cursor;
			canvas.clearInput();

			canvas.loadLanguage(canvas.menu.cursor);

			// When entered from state 6, the choice goes straight to startIntro.
			if (canvas.previousState == 6) {
				canvas.startIntro();
			} else {

				canvas.state = 15;

				canvas.menu.cursor = settingsCursor;

			}
		} else if (rightSoftKey != -1 && canvas.isSelectPressed()) {
			canvas.menu.cursor = settingsCursor;
			canvas.state = 15;
			canvas.applyState();
			canvas.clearInput();

		}

		canvas.applyState();

	}

	private void handleMainMenuInput() {

		// Entries of type 2 are skipped while moving
		if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			canvas.menu.cursor--;
			if (canvas.menu.cursor < 0) {
				canvas.menu.cursor = canvas.menu.count - 1;
			}

			// Only one item is skipped per press, so two type-2 items next to each other would
			// leave the cursor on the second.
			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor--;

				if (canvas.menu.cursor < 0) {
					canvas.menu.cursor = canvas.menu.count - 1;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			canvas.menu.cursor++;
			if (canvas.menu.cursor > canvas.menu.count - 1) {
				canvas.menu.cursor = 0;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor++;

				if (canvas.menu.cursor > canvas.menu.count - 1) {
					canvas.menu.cursor = 0;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {
			canvas.clearInput();

			switch (canvas.menu.getItemId(canvas.menu.cursor)) {
			case 2:

				// This is the same first-action sequence as startMenuMusic.
				if (!menuMusicStarted) {
					canvas.tones.resetAll();
					menuMusicStarted = true;
					canvas.tones.titleMusic(2);
				}

				// hasSavedGame is read right after loadSavedGame. If it is set, question 1 asks
				// whether to continue. Otherwise the level screen opens at subState 0 and state 5
				// follows.
				canvas.loadSavedGame();

				if (canvas.hasSavedGame) {

					canvas.textScroll = 0;

					canvas.state = 18;
					canvas.actionIndex = 1;
					loadStateText();
				} else {

					canvas.state = 10;
					canvas.subState = 0;
					canvas.scene.helper.overlayFrames = 0;
					canvas.textScroll = 0;
					loadStateText();

					canvas.timerBase = 0;
					canvas.applyState();
					canvas.state = 5;

				}
				break;
			case 3:

				startMenuMusic();

				canvas.textScroll = 0;
				canvas.state = 18;
				canvas.actionIndex = 7;
				loadStateText();

				break;
			case 4:
				// boardReturnCursor lets select in handleOnlineBoardInput return to this entry.
				boardReturnCursor = canvas.menu.cursor;

				startMenuMusic();

				// With online enabled, the scores submenu (state 16) opens at its first row.
				// Otherwise the local list opens at once from slot 0, with previousState set so
				// select returns here.
				if (canvas.menu.onlineEnabled) {

					this.scoresReturnCursor = canvas.menu.cursor;

					canvas.state = 16;

					canvas.menu.cursor = 0;

				} else {

					canvas.previousState = canvas.state;
					setupScoreList(canvas.saves.read(0));
					canvas.state = 19;
					canvas.applyState();
				}
				break;
			case 5:

				startMenuMusic();

				this.optionsReturnCursor = canvas.menu.cursor;
				canvas.menu.cursor = 0;

				// hasSaveData becomes true when slot 0 or slot 1 holds anything but "NULL".
				// Accepting the erase question (actionIndex 5) clears it again.
				if (canvas.saves.read(1).equals("NULL")
						&& canvas.saves.read(0).equals("NULL")) {
					canvas.menu.hasSaveData = false;
				} else {
					canvas.menu.hasSaveData = true;
				}

				canvas.state = 15;

				break;
			case 6:

				startMenuMusic();

				canvas.previousState = canvas.state;
				canvas.state = 3;
				canvas.textScroll = 0;
				loadStateText();
				break;
			case 7:

				startMenuMusic();

				canvas.previousState = canvas.state;
				canvas.state = 7;
				canvas.textScroll = 0;
				loadStateText();
				break;
			default:
				break;
			}

		} else if (canvas.isSelectPressed()) {

			// Select on the main menu opens question 6, and accepting it calls canvas.launch(3).
			startMenuMusic();
			canvas.clearInput();
			canvas.state = 18;
			canvas.actionIndex = 6;
			loadStateText();
			canvas.textScroll = 0;
		}

		canvas.applyState();

	}

	private void handlePauseMenuInput() {

		if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			canvas.menu.cursor--;
			if (canvas.menu.cursor < 0) {
				canvas.menu.cursor = canvas.menu.count - 1;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor--;

				if (canvas.menu.cursor < 0) {
					canvas.menu.cursor = canvas.menu.count - 1;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			canvas.menu.cursor++;
			if (canvas.menu.cursor >= canvas.menu.count) {
				canvas.menu.cursor = 0;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor++;

				if (canvas.menu.cursor >= canvas.menu.count) {
					canvas.menu.cursor = 0;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {
			canvas.clearInput();

			switch (canvas.menu.getItemId(canvas.menu.cursor)) {
			case 13:

				canvas.state = 10;
				// subState 2 is the case drawSoftKeys keeps on the default sides.
				canvas.subState = 2;

				canvas.selectItemInScene();
				break;

			case 17:

				canvas.previousState = canvas.state;
				canvas.state = 3;
				loadStateText();
				canvas.textScroll = 0;
				break;
			case 16:

				// Sound and vibration exclude each other. Turning one on turns the other off and
				// calls alertSound(1). Turning it off leaves the other unchanged.
				if (!canvas.tones.vibrateEnabled) {

					canvas.tones.vibrateEnabled = true;
					canvas.tones.soundEnabled = false;

					canvas.tones.alertSound(1);

				} else {
					canvas.tones.vibrateEnabled = false;
				}
				break;
			case 15:

				if (!canvas.tones.soundEnabled) {

					canvas.tones.soundEnabled = true;

					canvas.tones.vibrateEnabled = false;

					canvas.tones.alertSound(1);

				} else {
					canvas.tones.soundEnabled = false;
				}

				break;
			case 18:

				GameCanvas.log("PAGE LEVEL DATA CONFRMATION TEXT");
				canvas.previousState = canvas.state;
				canvas.textScroll = 0;
				canvas.state = 18;
				canvas.actionIndex = 4;

				loadStateText();
				break;

			case 14:

				canvas.previousState = canvas.state;
				canvas.textScroll = 0;
				canvas.state = 18;
				canvas.actionIndex = 8;
				canvas.textScroll = 0;
				loadStateText();

				canvas.menu.cursor = 0;

				break;
			default:
				break;
			}
		}

		canvas.applyState();

	}

	private void handleOptionsInput() {

		if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			canvas.menu.cursor--;
			if (canvas.menu.cursor < 0) {
				canvas.menu.cursor = canvas.menu.count - 1;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor--;
				if (canvas.menu.cursor < 0) {
					canvas.menu.cursor = canvas.menu.count - 1;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();

		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			canvas.menu.cursor++;
			if (canvas.menu.cursor >= canvas.menu.count) {
				canvas.menu.cursor = 0;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor++;

				if (canvas.menu.cursor >= canvas.menu.count) {
					canvas.menu.cursor = 0;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();

		} else if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {
			canvas.clearInput();
			switch (canvas.menu.getItemId(canvas.menu.cursor)) {
			case 9:

				// This uses the same exclusive toggle as the pause menu's sound and vibration
				// items.
				if (!canvas.tones.soundEnabled) {

					canvas.tones.soundEnabled = true;

					canvas.tones.vibrateEnabled = false;

					canvas.tones.alertSound(1);

				} else {
					canvas.tones.soundEnabled = false;
				}

				break;

			case 10:

				if (!canvas.tones.vibrateEnabled) {

					canvas.tones.vibrateEnabled = true;
					canvas.tones.soundEnabled = false;

					canvas.tones.alertSound(1);
				} else {

					canvas.tones.vibrateEnabled = false;

				}
				break;
			case 11:
				canvas.previousState = canvas.state;
				canvas.textScroll = 0;
				canvas.state = 18;
				canvas.actionIndex = 5;
				loadStateText();

				break;
			case 12:
				// Saved so that the language menu, whether it accepts or cancels, returns to this
				// row.
				this.settingsCursor = canvas.menu.cursor;

				canvas.previousState = canvas.state;
				canvas.state = 21;

				canvas.menu.cursor = 0;
				break;
			}

		} else if (canvas.isSelectPressed()) {
			// The main-menu cursor goes back to the Options entry that optionsReturnCursor
			// recorded.
			canvas.menu.cursor = optionsReturnCursor;

			canvas.state = 2;

			canvas.clearInput();

		}

		canvas.applyState();
	}

	// Starts the menu music on the first menu action
	public final void startMenuMusic() {
		// Nothing in this class clears menuMusicStarted, so this runs once per PageController.
		if (!menuMusicStarted) {
			menuMusicStarted = true;
			canvas.tones.resetAll();
			canvas.tones.titleMusic(2);
		}
	}

	private void handleScoresMenuInput() {
		if (canvas.isUpPressed() || canvas.isLeftPressed()) {

			canvas.menu.cursor--;
			if (canvas.menu.cursor < 0) {
				canvas.menu.cursor = canvas.menu.count - 1;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor--;

				if (canvas.menu.cursor < 0) {
					canvas.menu.cursor = canvas.menu.count - 1;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isDownPressed() || canvas.isRightPressed()) {

			canvas.menu.cursor++;
			if (canvas.menu.cursor >= canvas.menu.count) {
				canvas.menu.cursor = 0;
			}

			if (canvas.menu.getItemType(canvas.menu.cursor) == 2) {
				canvas.menu.cursor++;

				if (canvas.menu.cursor >= canvas.menu.count) {
					canvas.menu.cursor = 0;
				}
			}

			canvas.menu.frame = 0;
			canvas.clearInput();
		} else if (canvas.isOkPressed() || canvas.isBackPressed()
				|| canvas.isConfirmPressed()) {
			canvas.clearInput();
			// previousState is set before either choice. The local list's select returns here, and
			// drawOnlineResult checks it for 16 to come back to this menu.
			canvas.previousState = canvas.state;
			switch (canvas.menu.getItemId(canvas.menu.cursor)) {
			case 62:
				setupScoreList(canvas.saves.read(0));

				canvas.state = 19;
				canvas.applyState();
				break;
			case 63:
				canvas.textScroll = 0;
				canvas.onlineRequest = 1;
				canvas.state = 20;
				loadStateText();
				canvas.applyState();
				break;

			default:
				break;
			}
		} else if (canvas.isSelectPressed()) {
			// The main-menu cursor goes back to the scores entry.
			canvas.menu.cursor = scoresReturnCursor;

			canvas.state = 2;

			canvas.clearInput();

		}

		canvas.applyState();

	}

	/**
	 * Reacts only to select. Other keys are left in the input for the screen's later frames.
	 */
	private void returnToPrevious() {
		if (canvas.isSelectPressed()) {
			canvas.state = canvas.previousState;
			canvas.applyState();
			canvas.clearInput();
		}
	}

	private void returnToMenu() {
		if (canvas.isSelectPressed()) {
			canvas.state = 2;
			canvas.applyState();
			canvas.clearInput();
		}
	}

	/**
	 * A full-screen dialog with an empty heading string whose body is startNoteText, set by
	 * loadStateText for state 23.
	 */
	public final void drawStartNote(Graphics gc) {
		canvas.drawBackdrop(gc, 0);
		int width = GameCanvas.percentOf(canvas.screenWidth, 40);
		canvas.drawDialog(gc, 0, 0, canvas.screenWidth, canvas.screenHeight,
				width, false, "", false);

		handleStartNoteInput();

	}

	private void handleStartNoteInput() {
		if (canvas.isOkPressed() || canvas.isConfirmPressed()
				|| canvas.isBackPressed()) {
			canvas.clearInput();

			// With the language choice, state 21 opens at canvas.localeIndex; otherwise startIntro is
			// called.
			if (canvas.menu.multiLocale) {

				canvas.menu.cursor = canvas.localeIndex;
				canvas.state = 21;

			} else {
				canvas.startIntro();
			}

			canvas.applyState();

		}

	}

}
