/*
 * Runs the game as a state machine over the integer state field. Event 0 of onSystemEvent builds
 * every helper, reads the application properties and loads the texts. Events 1, 2 and 3 and
 * painting use those objects, so event 0 must arrive first. On each tick runTick clears input,
 * latches pressed keys into keyStates and lets updateState handle input for a few states.
 * paintState checks resize and interruption, then draws the current state. The screens share the
 * countdowns, the record store and the key latches, and they read and release keys through the
 * helpers at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Central canvas: state picks what paintState draws and what updateState advances each tick,
 * and subState refines state 10.
 */
public class GameCanvas extends NumberWriter implements Renderable, GameConstants {

	/**
	 * Set by readMotoKeys. It swaps keys 27 and 29 between back and select in isBackPressed and
	 * isSelectPressed.
	 */
	public boolean motoKeys = false;

	RecordStore saves;
	MenuHandler http;

	boolean hasSavedGame = false;
	MenuView menu;
	TableLoader resources;
	TitleScreen titleScreen;
	PageController screenRenderer;
	IntroScreen introScreen;
	TurretLevel scene;
	SavedState savedState;

	String pendingText = null;
	String playerName = "guest";
	public boolean frozen = false;
	public boolean hasSuffix = false;
	public int lastKey = 0;
	int timerBase;
	String version = null;
	public String leaderboardUrl = null;
	public String midnUrl = null;
	public String gameId = null;
	public boolean leaderboardMissing = false;
	public String extraText = null;
	public boolean gameOver;

	int tickTime = 0;

	public StringTable texts;
	public boolean isRunning;
	/**
	 * Latch for 42 keys for the current tick. pollKeys fills it, and clearInput, flushKeys and the
	 * release methods clear it. The methods that read it directly see only what pollKeys latched
	 * this tick.
	 */
	boolean[] keyStates;
	/**
	 * Index of the key pollKeys latched last, or -99 before any key is latched.
	 */
	byte lastKeyCode = -99;
	long startTime_ = 0;
	long lastReset = 0;
	int subState; 
	public int actionIndex = 0;
	TextRenderer textRenderer;
	long spawnTime = 0;
	long idleTime = 0;
	int pageIndex = 0;
	ToneController tones;
	public int levelTimeLeft = 0;
	public long introStartTime = 0;
	long pauseStart = 0;
	long fadeStart = 0;
	int endSoundStep = 0;
	Image levelBackground;
	/**
	 * Starts on state 6; previousState and stateBeforeResize take this value when the object is
	 * built.
	 */
	public int state = 6;
	public int previousState = state;
	/**
	 * handleResize saves the state here when it enters state 9 and restores it once the size is
	 * back to 240 by 320.
	 */
	public int stateBeforeResize = state;

	public int screenWidth = 0;
	public int screenHeight = 0;
	public int textScroll = 0;
	public int localeIndex = 0;
	public int textTop = 0;
	public int textLeft = 0;

	int boxWidth = 0;
	int boxHeight = 0;
	int boxX = 0;
	int boxY = 0;
	int fontSize = 40;

	boolean nameEntryEnabled = false;
	boolean zapakLogoEnabled;
	boolean startNoteEnabled;
	String moreGameName;
	String startNoteText;
	String upsellUrl;
	boolean cheatEnabled = false;
	public int savedLevel = 0;

	TimerState countdowns;
	/**
	 * Set while state 9 is shown for a window of the wrong size. handleResize restores
	 * stateBeforeResize only while this is true.
	 */
	public boolean sizeChanged = false;
	boolean waitingForAd = false;
	/**
	 * Set by event 1 and cleared by event 5. While it is set, checkPausedResume sends play in
	 * subState 2 to the pause menu on every frame.
	 */
	boolean interrupted = false;
	long lastClickTime = 0;
	/** The online request in progress: 0 submit the score, 1 fetch the board. */
	int onlineRequest = 0;
	/** The text id of the online result. */
	int resultTextId = 0;
	String userId = null;
	boolean requestSent = false;
	String submittedName = null;
	boolean levelStarted = false;

	GameCanvas(MIDlet midlet) {

		super(midlet);

	}

	// handles system events
	public void onSystemEvent(int event) {

		// Event 0 builds everything and the order matters. Screen size comes before computeLayout,
		// menu before TableLoader and the leaderboard flag, loadLanguage before the first getString,
		// and scene last.
		if (event == 0) {
			screenWidth = getCanvasWidth();
			screenHeight = getCanvasHeight();
			// Countdown 0 is read as the level time by checkLevelTime, and countdown 1 as the
			// shield time by checkShieldTime.
			countdowns = new TimerState(70, 3);
			textRenderer = new TextRenderer(this);
			computeLayout();
			// The size 42 matches the loops in pollKeys and clearKeys.
			keyStates = new boolean[42];
			saves = new RecordStore(this);
			tones = new ToneController(this);
			// The sound slots exist from the start, with the title music loaded.
			tones.resetAll();
			menu = new MenuView(this);
			resources = new TableLoader(menu);
			resources.load();
			savedState = new SavedState(this);

			version = super.midlet.getAppProperty("MIDlet-Version");
			// A descriptor without a version falls back to a fixed default, so version is never
			// null after event 0.
			if (version == null) {
				version = "0.0.1";
			}

			String leaderboardEnabled = super.midlet.getAppProperty("Leaderboard-Enabled");
			// A value equal to "true" in any case turns online play on. A missing URL, page or
			// game id then flags leaderboardMissing. An absent property flags it too. Any other
			// value changes neither flag.
			if (leaderboardEnabled != null) {

				if (leaderboardEnabled.toLowerCase().equals("true")) {

					menu.onlineEnabled = true;
					leaderboardUrl = super.midlet.getAppProperty("Leaderboard-URL");
					midnUrl = super.midlet.getAppProperty("MIDN-url");
					gameId = super.midlet.getAppProperty("gameid");
					if (leaderboardUrl == null || midnUrl == null || gameId == null) {

						leaderboardMissing = true;
					}
				}
			} else {
				leaderboardMissing = true;
			}

			String upsellEnabled = super.midlet.getAppProperty("Upsell-Enabled");
			// Upsell needs all three: the flag equal to "true" in any case, Wap-Type exactly "2",
			// and an Upsell-URL that is not blank.
			if (upsellEnabled != null) {
				if (upsellEnabled.toLowerCase().equals("true")) {
					String wapType = super.midlet.getAppProperty("Wap-Type");
					if (wapType != null) {
						if (wapType.equals("2")) {
							upsellUrl = super.midlet.getAppProperty("Upsell-URL");
							if (upsellUrl != null && !upsellUrl.trim().equals("")) {
								menu.upsellEnabled = true;
								moreGameName = super.midlet.getAppProperty("More-Game-Name");
							}
						}
					}
				}

			} else {
				upsellEnabled = super.midlet.getAppProperty("Upsell-Enabled");
				if (upsellEnabled != null) {
					if (upsellEnabled.toLowerCase().equals("true")) {
						String wapType = super.midlet.getAppProperty("Wap-Type");
						if (wapType != null) {
							if (wapType.equals("2")) {
								upsellUrl = super.midlet.getAppProperty("Upsell-URL");
								if (upsellUrl != null && !upsellUrl.trim().equals("")) {
									menu.upsellEnabled = true;
									moreGameName = super.midlet.getAppProperty("More-Games-Name");
								}
							}
						}
					}
				}
			}
			// The more-games entry is shown only for a name that is not blank, and that name is
			// stored in upper case.
			if (moreGameName == null || moreGameName.trim().equals("")) {
				menu.moreGamesShown = false;
			} else {
				menu.moreGamesShown = true;
				moreGameName = moreGameName.toUpperCase();
			}

			http = new MenuHandler(this);
			screenRenderer = new PageController(this);
			log("Loading Loading Gobs");
			screenRenderer.loadSoftKeys();
			titleScreen = new TitleScreen(this);
			introScreen = new IntroScreen(this);
			// An absent property or the value "false" sets nameEntryEnabled. Any other value leaves
			// it false.
			String bypass = super.midlet.getAppProperty("Bypass-Enter-Name");
			if (bypass != null) {
				if (bypass.toLowerCase().equals("false")) {
					nameEntryEnabled = true;
				}
			} else {
				nameEntryEnabled = true;
			}

			readMotoKeys();
			String locale = super.midlet.getAppProperty("Locale");
			if (locale == null) {
				locale = super.midlet.getAppProperty("Locale");
			}
			// "multi" in any case enables the language menu. Any other value must equal a language
			// code in lower case. If no code matches, localeIndex keeps its value, which is 0 on a
			// new object.
			if (locale != null) {
				if (locale.toLowerCase().equals("multi")) {
					menu.multiLocale = true;
					localeIndex = 0;
				} else {
					for (int i = 0; i < GameConstants.languageCodes.length; i++) {
						if (locale.equals(GameConstants.languageCodes[i].toLowerCase())) {
							localeIndex = i;
							break;
						}
					}
				}

			} else {
				localeIndex = 0;
			}

			loadLanguage(localeIndex);
			screenRenderer.loadingText = texts.getString(96);
			String zapakLogo = super.midlet.getAppProperty("Zapak-Logo-Enabled");
			// When this flag is set, startIntro shows the intro in state 0 before the question
			// screen.
			if (zapakLogo != null) {
				if (zapakLogo.toLowerCase().equals("true")) {
					zapakLogoEnabled = true;
				}
			}
			String startNote = super.midlet.getAppProperty("Start-Note");
			// Both Start-Note and Cheat-Enabled must be exactly "true" in lower case. The start
			// note also needs its text property.
			if (startNote != null && startNote.equals("true")) {
				startNoteText = super.midlet.getAppProperty("Start-Note-Text");
				if (startNoteText != null) {
					startNoteEnabled = true;
				}
			}

			String cheat = super.midlet.getAppProperty("Cheat-Enabled");
			if (cheat != null && cheat.equals("true")) {
				cheatEnabled = true;
			}
			scene = new TurretLevel(this);
		} else if (event == 1) {
			// Event 1 is an interruption. It stops sound in states 2 and 10 and freezes the
			// countdowns until selectItemInScene resumes them.
			if (state == 2) {
				tones.stop();
			}

			if (state == 10) {

				tones.stop();
			}

			countdowns.pause();
			log("System event Interrupt");
			interrupted = true;

			if (state == 10) {
				// Play in subState 2 goes straight to the pause menu, and its keys are flushed so
				// that no press carries over.
				if (subState == 2) {
					tones.stop();
					state = 8;
					flushKeys(10);
				}
			}
		} else if (event == 2) {
			log("System event RESUME");
			introStartTime = 0;
			// Needs scene, so event 0 must have arrived first.
			if (scene.helper.fireTimers != null) {
				for (int i = 0; i < scene.helper.fireTimers.length; i++) {
					scene.helper.fireTimers[i][0] = 0;
				}
			}

		} else if (event == 5) {

			// Event 5 resumes audio. It clears interrupted and restarts the title music only when
			// sound is on and state is 1.
			if (subState == 2) {

				endSoundStep = 0;
			}

			log("System event Resume audio");
			interrupted = false;
			if (tones != null) {
				if (tones.soundEnabled) {
					if (state == 1) {
						tones.titleMusic(1);
					}
				}
			}
			if (state == 2) {
				tones.stop();
			}
		} else if (event == 3) {
			log("System event Exit");
			countdowns.stop();
		} else if (event == 4) {
			log("System event Canvas size changed");
		}
		// Every event, including unknown ones, goes on to the superclass after this handling.
		super.onSystemEvent(event);
	}

	public void handleResize() {
		int w = getWindowWidth();
		int h = getWindowHeight();
		// A window counts as the 240 by 320 layout when its height is 320 or its width is 240. Any
		// other size shows the size notice in state 9.
		if (320 != h && 240 != w) {
			screenWidth = w;
			screenHeight = h;
			// The state-9 guard keeps stateBeforeResize from being overwritten with 9 on later
			// frames of the same resize.
			if (state != 9) {
				if (state == 2) {
					tones.stop();
				}

				countdowns.pause();
				sizeChanged = true;
				stateBeforeResize = state;
				state = 9;
				endSoundStep = 0;
				textScroll = 0;
				screenRenderer.loadStateText();
				if (tones != null && tones.soundEnabled) {
					tones.stop();
				}
			}
		} else {
			// The size is forced to the layout values, and the saved state comes back only once
			// after a notice.
			screenWidth = 240;
			screenHeight = 320;
			if (sizeChanged) {
				sizeChanged = false;
				state = stateBeforeResize;
				Rect[] menuBoxes;
				// Play that was in subState 2 resumes in the pause menu, not in play.
				if (state == 10 && subState == 2) {
					state = 8;
				} else if (state == 5 || state == 6) {

					// With a height of 320, titleY is 288. The cursor sits on the middle of the
					// first part of frame 8 of the soft key sprite.
					screenRenderer.titleY = screenHeight * 90 / 100;
					screenRenderer.softKeyLayer.setY(screenRenderer.titleY);
					menuBoxes = Rect.create(null, 5);
					screenRenderer.softKeySprite.frame(8).copyParts(0, menuBoxes, 0);
					screenRenderer.cursorY = screenRenderer.titleY + menuBoxes[0].y
							+ (menuBoxes[0].height >> 1);

				}
				if (tones != null) {
					if (tones.soundEnabled) {
						if (state == 1) {
							tones.titleMusic(1);
						}
					}
				}
				// The soft keys and the state text are reloaded for the restored state.
				applyState();
				textScroll = 0;
				screenRenderer.loadStateText();
			}
		}
	}

	public void readMotoKeys() {
		final String p = super.midlet.getAppProperty("Moto-Keys");
		if ((p != null) && p.equalsIgnoreCase("true")) {
			motoKeys = true;
		}
	}

	public void computeLayout() {

		// For 240 by 320 the box is 208 by 249, at 16,36. Integer division truncates each
		// percentage.
		boxWidth = screenWidth * 87 / 100;
		boxHeight = screenHeight * 78 / 100;
		boxX = (screenWidth >> 1) - (boxWidth >> 1);
		boxY = (screenHeight >> 1) - (boxHeight >> 1);
	}

	public void runTick() {
		// Clearing comes before polling, so keyStates holds only the keys found by this tick's
		// pollKeys.
		super.setTickRate(70);
		tickTime = getTickTime();
		clearInput();

		pollKeys();
		updateState();
	}

	public void updateState() {

		// Only states 1, 11, 17, 18 and 19 read input here. Other screens read keys inside their
		// paint calls, as drawDialog does for scrolling.
		switch (state) {
		case 1: {
			titleScreen.handleInput();
			break;
		}
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 9:
		case 10: {
			break;
		}
		case 11: {
			screenRenderer.handleAllLevelsDoneInput();
			break;
		}
		case 17: {
			screenRenderer.handleOnlineBoardInput();
			break;
		}
		case 18: {
			screenRenderer.handleQuestionInput();
			break;
		}
		case 19: {
			screenRenderer.handleLocalScoresInput();
			break;
		}
		}
	}

	public static void log(String text) {
		System.out.println(text);
	}

	public void paintState(Graphics graphics) {
		// handleResize and checkPausedResume run before drawing, so a size change or interruption
		// swaps state before the switch picks a screen.
		handleResize();
		checkPausedResume();

		switch (state) {
		case 0: {
			introScreen.paint(graphics, state);
			// After 2500 ms the intro moves to the loading state 18 with actionIndex 0.
			if (introDone()) {
				introScreen.start(0);
				System.gc();
				state = 18;
				setNextState(0);
				textScroll = 0;
				screenRenderer.loadStateText();
				introStartTime = 0;

			}
			break;
		}
		case 1: {
			titleScreen.paintTitle(graphics);
			break;
		}
		case 2: {
			screenRenderer.drawMainMenu(graphics);
			break;
		}
		case 3: {
			screenRenderer.drawHelp(graphics);
			break;
		}
		case 5: {
			screenRenderer.runLevelLoading(graphics);
			break;
		}
		case 6: {
			screenRenderer.runStartupLoading(graphics);
			break;
		}
		case 7: {
			screenRenderer.drawAbout(graphics);
			break;
		}
		case 8: {
			screenRenderer.drawPauseMenu(graphics);
			break;
		}
		case 9: {
			screenRenderer.drawSizeNotice(graphics);
			break;
		}
		case 10: {
			scene.render(graphics);
			break;
		}
		case 11: {
			screenRenderer.drawAllLevelsDone(graphics);
			break;
		}
		case 12: {
			screenRenderer.drawContinueDialog(graphics);
			break;
		}
		case 13: {
			screenRenderer.nameEntry.paint(graphics);
			break;
		}
		case 15: {
			screenRenderer.drawOptions(graphics);
			break;
		}
		case 16: {
			screenRenderer.drawScoresMenu(graphics);
			break;
		}
		case 17: {
			screenRenderer.drawOnlineBoard(graphics);
			break;
		}
		case 18: {
			screenRenderer.drawQuestion(graphics);
			break;
		}
		case 19: {
			screenRenderer.drawScoreList(graphics);
			break;
		}
		case 20: {
			screenRenderer.drawOnlineRequest(graphics);
			break;
		}
		case 21: {
			screenRenderer.drawLanguageMenu(graphics);
			break;
		}
		case 22: {
			screenRenderer.drawOnlineResult(graphics);
			break;
		}
		case 23: {
			screenRenderer.drawStartNote(graphics);
			break;
		}
		}
		// During play, scene.render draws everything and no soft keys appear.
		if (state != 10) {
			screenRenderer.drawSoftKeys(graphics);
		}
	}

	public boolean introDone() {
		long m = System.currentTimeMillis();
		// The first call starts the timer. Setting introStartTime to 0 elsewhere restarts it.
		if (introStartTime == 0) {
			introStartTime = m;
		}
		m = m - introStartTime;
		if (m >= 2500) {
			return true;
		}
		return false;
	}

	public void applyState() {
		// Call after every state or subState change. Unlisted states get -1 on both sides.
		switch (state) {

		case 2:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = 0;
			break;
		case 3:
		case 19:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = 2;
			break;
		case 7:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = 2;
			break;
		case 8:
		case 12:
		case 21:
		case 22:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = -1;
			break;

		case 10: {
			// A subState outside 0 to 4 leaves the soft keys as they were, unlike the outer
			// default, which blanks both.
			switch (subState) {
			case 0:
				screenRenderer.leftSoftKey = -1;
				screenRenderer.rightSoftKey = 5;
				break;
			case 1:
				screenRenderer.leftSoftKey = -1;
				screenRenderer.rightSoftKey = 5;
				break;
			case 2:
				screenRenderer.leftSoftKey = -1;
				screenRenderer.rightSoftKey = 3;
				break;
			case 3:
				screenRenderer.leftSoftKey = -1;
				screenRenderer.rightSoftKey = 5;
				break;
			case 4:
				screenRenderer.leftSoftKey = 4;
				screenRenderer.rightSoftKey = 7;
				break;
			default:
				break;
			}
		}
			break;
		case 11:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = 5;
			break;
		case 13:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = 1;
			break;
		case 15:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = 2;
			break;
		case 16:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = 2;
			break;
		case 17:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = 1;
			break;
		case 18:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = 7;
			break;
		case 20:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = 7;
			break;
		case 23:
			screenRenderer.leftSoftKey = 4;
			screenRenderer.rightSoftKey = -1;
			break;
		default:
			screenRenderer.leftSoftKey = -1;
			screenRenderer.rightSoftKey = -1;
			break;

		}

	}

	/**
	 * Uses integer math that truncates: percentOf(240, 87) is 20880 / 100 = 208.
	 */
	public static int percentOf(int value, int percent) {
		return value * percent / 100;
	}

	public void startIntro() {
		// Without the logo flag, the intro in state 0 is skipped and state 18 starts at once with
		// actionIndex 0 and the text scrolled to the top.
		if (zapakLogoEnabled) {
			state = 0;
		} else {
			state = 18;
			setNextState(0);
			textScroll = 0;
			screenRenderer.loadStateText();
		}
	}

	/**
	 * Despite the parameter name, only actionIndex changes. The state field stays the same.
	 */
	public void setNextState(int state) {
		actionIndex = state;
	}

	/**
	 * pendingText must be non-null. "Score: 120 " becomes "120" with hasSuffix true. With no
	 * colon, or a colon at the end, pendingText stays unchanged and hasSuffix is false.
	 */
	public void parseLine() {
		int index = pendingText.indexOf(':', 0);
		if (index == -1 || index == pendingText.length() - 1) {
			hasSuffix = false;
			return;
		} else {
			pendingText = pendingText.substring(index + 1).trim();
			hasSuffix = true;
		}
	}

	/**
	 * Returns the text before the first '#', or "NULL" for null or empty text. Text that is not
	 * empty must contain '#', or substring gets an end index of -1 and throws.
	 */
	public String trimAfterHash(String text) {
		String number = "NULL";
		if (text != null && text.length() > 0) {
			number = text.substring(0, text.indexOf('#'));
		}
		return number;
	}

	public void checkLevelTime() {
		// When countdown 0 reads zero, the game ends and the countdown is set to 0.
		levelTimeLeft = countdowns.getValue(0);
		if (levelTimeLeft == 0) {
			gameOver = true;
			waitingForAd = false;
			countdowns.setValue(0);
		}
	}

	public void checkShieldTime() {
		// The shield time is copied into the scene on every call, and shieldExpired is set once
		// the time reaches zero. Nothing here clears it again.
		scene.shieldSeconds = countdowns.getValue(1);
		if (scene.shieldSeconds == 0) {
			scene.shieldExpired = true;
		}
	}

	public void checkPausedResume() {
		// This catches an interruption that arrives during play after event 1 has run. It moves to
		// the pause menu with the countdowns paused.
		if (state == 10) {
			if (subState == 2) {
				if (interrupted) {
					endSoundStep = 0;
					countdowns.pause();
					state = 8;
				}
			}
		}
	}

	public void resetProgress() {
		// This resets every countdown and the intro and shield start times, so the next level
		// times from zero.
		countdowns.reset();
		introStartTime = 0;
		scene.shieldStartTime = 0;
		// Unlike event 2, this assumes fireTimers is non-null. Column 0 is cleared and column 2
		// reloaded from column 3.
		for (int i = 0; i < scene.helper.fireTimers.length; i++) {
			scene.helper.fireTimers[i][0] = 0;
			scene.helper.fireTimers[i][2] = scene.helper.fireTimers[i][3];
		}
		lastReset = 0;
	}

	/**
	 * Computes x / 4 rounded up for x of zero or more. For x = 5: 50 >> 1 = 25, >> 1 = 12,
	 * remainder 2, 12 / 10 = 1, plus 1 = 2.
	 */
	public int quarterRoundedUp(int x) {
		x = x * 10 >> 1;
		x = x >> 1;
		int mod = x % 10;
		x = x / 10;
		if (mod > 0) {
			x += 1;
		}
		return x;
	}

	public void cueLevelDoneSound() {
		// endSoundStep goes 0, 1, 2 and stops. The sound plays only on the 1-to-2 step, once per
		// reset to 0.
		if (endSoundStep == 1) {
			tones.levelDoneSound(1);
		}
		if (endSoundStep <= 1) {
			endSoundStep++;
		}
	}

	/**
	 * Allows one action per 400 ms. Calls at 1000, 1300 and 1450 ms return true, false and true,
	 * because a refused call does not move lastClickTime.
	 */
	public boolean canRepeatAction() {
		long m = System.currentTimeMillis();
		if (lastClickTime == 0) {
			lastClickTime = m;
			return true;
		} else if ((m - lastClickTime) < 400) {
			return false;
		}
		lastClickTime = m;
		return true;
	}

	public void setDialogText(String text, int width, FrameTable fontTable) {
		// Wraps the text to width with the given font table, then starts the renderer with 3.
		textRenderer.wrapText(fontTable, text, width);
		textRenderer.start(3);
	}

	public void loadLevelBackground() {
		// A negative savedLevel gives a negative remainder and leaves levelBackground unchanged.
		switch (savedLevel % 3) {
		case 0:
			levelBackground = ResourceUtil.loadImage(18432);
			break;
		case 1:
			levelBackground = ResourceUtil.loadImage(18433);
			break;
		case 2:
			levelBackground = ResourceUtil.loadImage(18434);
			break;
		}
	}

	public void loadLanguage(int index) {
		// Indexes 0 to 6 only; any other index keeps the previous texts. The resource IDs
		// are not in index order.
		switch (index) {
		case 0:
			texts = ResourceUtil.loadStrings(16384);
			break;

		case 1:
			texts = ResourceUtil.loadStrings(16385);
			break;

		case 2:
			texts = ResourceUtil.loadStrings(16387);
			break;

		case 3:
			texts = ResourceUtil.loadStrings(16386);
			break;
		case 4:
			texts = ResourceUtil.loadStrings(16390);
			break;

		case 5:
			texts = ResourceUtil.loadStrings(16388);
			break;

		case 6:
			texts = ResourceUtil.loadStrings(16389);
			break;
		}
		// release runs even when the index matched no case.
		ResourceUtil.release();
	}

	public void clearScreen(Graphics graphics) {
		drawBackdrop(graphics, 0);
	}

	public void drawHeading(Graphics graphics) {
		int textID = 0;
		// States other than 2, 8, 15, 16 and 21 draw string 0. Anchor 17 centres the heading on x
		// with its top at one eighth of the height.
		switch (state) {
		case 2:
			textID = 24;
			break;
		case 8:
			textID = 26;
			break;
		case 15:
			textID = 89;
			break;
		case 16:
			textID = 88;
			break;
		case 21:
			textID = 87;
			break;
		}
		if (state != 21) {
			int y = screenHeight >> 3;
			resources.font.drawString(graphics, texts.getString(textID), screenWidth >> 1, y, 17);
		} else {
			resources.font.drawString(graphics, texts.getString(textID), screenWidth >> 1, screenHeight >> 3,
					17);
		}
	}

	public void showMessageLater(String line, int code, FrameTable fontTable) {
		// The code argument is passed on as the wrap width.
		setDialogText(line, code, fontTable);
		textRenderer.start(3);
	}

	public void drawDialog(Graphics surface, int x, int y, int width, int height, int margin, boolean showTitle, String title, boolean dimLine) {
		// height drives the vertical layout and line count, width is the clip width and title
		// centre offset, and margin sets the text's left edge. Example: height 320 and 10
		// lines of height 12 with a title give 12 lines, textHeight 144, padding 18, boxY y+70 and
		// boxHeight 180.
		int totalLines = textRenderer.getLineCount();
		int lineHeight = textRenderer.getLineHeight();
		// visible lines: 5 percent of the area, at most the text's lines, plus two for the title
		int maxLines = height * 5 / 100;
		int numLines = maxLines;
		if (totalLines < maxLines) {
			numLines = totalLines;
		}
		if (showTitle) {
			numLines += 2;
		}
		int textHeight = numLines * lineHeight;
		int padding = lineHeight + (lineHeight >> 1);
		int boxY = y + ((height >> 1) - (textHeight >> 1)) - padding;
		int boxHeight = textHeight + (padding << 1);
		// Compute text drawing region inside the box
		int startY = boxY + padding;
		int textRegionH = boxHeight - (padding << 1);
		// Default vertical text start (before title offsets)
		textTop = y + ((height >> 1) - (textHeight >> 1)) + (lineHeight >> 1 >> 1);
		if (dimLine) {
			screenRenderer.dimArea(surface, 0, 0, screenWidth, screenHeight);
		}
		// The left edge of the wrap box, in which TextRenderer centres each line
		textLeft = x + (margin >> 1);
		// Scrollable region
		int maxOffset = totalLines - numLines;
		// Draw title (if needed)
		if (showTitle) {
			if (title != null) {
				// In Java, + binds tighter than >>, so the title sits halfway through padding plus
				// two lines below boxY, raised by a quarter of the font height.
				resources.font.drawString(surface, title, x + (width >> 1),
						boxY + (padding + (lineHeight << 1) >> 1) - (resources.font.lineHeight() >> 1 >> 1), 17);
			}
			textTop += (lineHeight << 1);
			startY += (lineHeight << 1);
			textRegionH -= (lineHeight << 1);
			maxOffset += 2;
		}
		// Reserve space for bottom button row if needed
		if (numLines < totalLines) {
			textRegionH -= lineHeight;
			maxOffset += 1;
		}
		// Apply clipping region for text drawing
		surface.setClip(textLeft, startY, width, textRegionH);
		// Each step of textScroll moves the wrapped text up by one line inside the clip.
		textRenderer.draw(surface, textLeft, (textTop - (textScroll * lineHeight)), 17);
		// The clip goes back to the full screen so that the arrows and later drawing are not cut
		// off.
		surface.setClip(0, 0, screenWidth, screenHeight);
		// ------------------ INPUT HANDLING ------------------
		// Handle scroll-up / scroll-down key presses
		if (isDownPressed() || isKey24Down()) {
			// Flushing after each press means one press scrolls by a single line.
			flushKeys(3);
			if (textScroll < maxOffset) {
				textScroll++;
			}
		} else if (isUpPressed() || isKey18Down()) {
			flushKeys(3);
			if (textScroll > 0) {
				textScroll--;
			}
		}
		// Frame 0 shows while more text lies below, and frame 1 shows once the text has scrolled.
		// Both use the same spot at the bottom centre of the box.
		if (textScroll < maxOffset) {
			screenRenderer.borderSprite.drawFrame(surface, 0, screenWidth >> 1, boxY + boxHeight
					- screenRenderer.borderSprite.frame(0).width - 2, 0);
		}
		if (textScroll > 0) {
			screenRenderer.borderSprite.drawFrame(surface, 1, screenWidth >> 1, boxY + boxHeight
					- screenRenderer.borderSprite.frame(0).width - 2, 0);
		}
	}

	public void loadSavedGame() {
		String record = saves.read(1); // reads the saved game
		// A record equal to "NULL" counts as no save. The defaults are level 0, no lives, 200
		// energy, difficulty 2 and no force field.
		if (record.equals("NULL")) {
			log("****************************************** No Previous Game");
			hasSavedGame = false;
			log("No record Present as saved game");
			savedLevel = 0;
			savedState.lives = 0;
			savedState.energy = 200;
			savedState.difficulty = 2;
			savedState.currentEnergy = savedState.energy;
			savedState.forceField = false;

		} else {
			int last = 0;
			int next = record.indexOf(',', last);
			// The record is "level,lives,energy,difficulty,field", with at least four commas. For
			// "3,2,150,1,1" this gives savedLevel 4, 2 lives, 150 energy, difficulty 1 and the
			// force field on.
			savedLevel = NumberWriter.parse(record.substring(last, next), 0) + 1;
			// A stored level of 11 or more gives savedLevel 12 or more. That record is deleted and
			// the defaults apply.
			if (savedLevel < 12) {

				hasSavedGame = true;
				log("************************* User has saved game please continue with that.");
				last = next + 1;
				next = record.indexOf(',', last);
				savedState.lives = NumberWriter.parse(record.substring(last, next), 0);
				last = next + 1;
				next = record.indexOf(',', last);
				savedState.energy = NumberWriter.parse(record.substring(last, next), 0);
				last = next + 1;
				next = record.indexOf(',', last);
				savedState.difficulty = NumberWriter.parse(record.substring(last, next), 0);
				last = next + 1;
				int i = NumberWriter.parse(record.substring(last, record.length()), 0);
				savedState.forceField = i == 1;
				savedState.currentEnergy = savedState.energy;
			} else {
				saves.delete(1);
				hasSavedGame = false;
				savedLevel = 0;
				savedState.lives = 0;
				savedState.energy = 200;
				savedState.difficulty = 2;
				savedState.forceField = false;
				savedState.currentEnergy = savedState.energy;

			}
		}
		log("done checking prev game");

	}

	public void drawBackdrop(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	// grab keys
	public void pollKeys() {
		// Keys are scanned from 0 up. Outside play in subState 2 only the lowest pressed key is
		// latched. In that mode every pressed key is latched, and lastKeyCode ends on the highest.
		if (!anyKeyDown()) {
			return;
		}
		for (byte i = 0; i < 42; i++) {
			if (isKeyDown(i)) {
				lastKeyCode = i;
				keyStates[i] = true;
				// only the first key counts, except in game mode 2 of the game screen
				if (state != 10 || subState != 2) {
					return;
				}
			}
		}

	}

	/**
	 * Drops the read presses and their latches: every tick before pollKeys, and on the screens
	 * after a handled key, so a key acts once.
	 */
	public void clearInput() {
		// The superclass clears its own state first, then every keyStates entry is set false.
		super.clearInput();
		clearKeys();
	}

	/** Play goes on from the pause menu, with the countdowns. */
	public void selectItemInScene() {
		countdowns.resume();
		applyState();
	}

	/** Keeps the player id of the online leaderboard in record slot 2. */
	public void saveScore() {
		saves.write(2, userId);
	}

	public void clearKeys() {
		for (byte i = 0; i < 42; i++) {
			keyStates[i] = false;
		}
	}

	public void flushKeys(int delay) {
		// This clears both the superclass's pressed state and the keyStates latch at once.
		resetPressed();
		clearKeys();
	}

	public void releaseKey21() {
		keyStates[21] = false;
	}

	public void releaseActionKeys() {
		keyStates[8] = false;
		keyStates[28] = false;
		keyStates[34] = false;
	}

	public void releaseKey2() {
		keyStates[2] = false;
	}

	public void releaseKey20() {
		keyStates[20] = false;
	}

	public void releaseKey5() {
		keyStates[5] = false;
	}

	public void releaseKey22() {
		keyStates[22] = false;
	}

	public boolean isKey21Pressed() {
		// This and the next five checks ask isKeyHeld instead of the keyStates latch, so the
		// release methods do not change their answers.
		if (isKeyHeld((byte) 21)) {
			return true;
		}
		return false;
	}

	public boolean isActionPressed() {
		if (isKeyHeld((byte) 28) || isKeyHeld((byte) 8) || isKeyHeld((byte) 34)) {
			return true;
		}
		return false;
	}

	public boolean isKey2Pressed() {
		if (isKeyHeld((byte) 2)) {
			return true;
		}

		return false;
	}

	public boolean isKey5Pressed() {
		if (isKeyHeld((byte) 5)) {
			return true;
		}

		return false;
	}

	public boolean isKey20Pressed() {
		if (isKeyHeld((byte) 20)) {
			return true;
		}

		return false;
	}

	public boolean isKey22Pressed() {
		if (isKeyHeld((byte) 22)) {
			return true;
		}

		return false;
	}

	public boolean isKey3Down() {
		return keyStates[3];
	}
 
	public boolean isKey4Down() {
		return keyStates[4];
	}

	public boolean isBackPressed() {
		// Back is 27 normally and 29 with motoKeys. isSelectPressed uses the other key.
		if (motoKeys) {
			return keyStates[29];
		} else {
			return keyStates[27];
		}
	}

	public boolean isSelectPressed() {
		// During play in subState 2, select is key 29 even with motoKeys.
		if (motoKeys && !(state == 10 && subState == 2)) {
			return keyStates[27];
		} else {
			return keyStates[29];
		}
	}

	public boolean isOkPressed() {
		// These are the same three keys as isActionPressed, but read from the latch of this tick.
		if (keyStates[28] || keyStates[8] || keyStates[34]) {
			return true;
		}
		return false;
	}

	public boolean isLeftPressed() {
		if (keyStates[2] || keyStates[32]) {
			return true;
		}
		return false;
	}

	public boolean isRightPressed() {
		if (keyStates[5] || keyStates[33]) {
			return true;
		}
		return false;
	}

	public boolean isUpPressed() {
		if (keyStates[1] || keyStates[30]) {
			return true;
		}
		return false;
	}

	public boolean isDownPressed() {
		if (keyStates[6] || keyStates[31]) {
			return true;
		}
		return false;
	}

	public boolean isConfirmPressed() {
		return keyStates[21];
	}

	public boolean isKey17Down() {
		return keyStates[17];
	}

	public boolean isKey22Down() {
		return keyStates[22];
	}

	public boolean isKey20Down() {
		return keyStates[20];
	}

	public boolean isKey18Down() {
		return keyStates[18];
	}

	public boolean isKey24Down() {
		return keyStates[24];
	}

	public int firstPressedKey() {
		// Keys 16 to 25 map to 1 to 10, and the lowest latched one wins. For example,
		// keyStates[18] gives 3. With none of them latched it returns -1.
		for (int d = 16; d <= 25; d++) {
			if (keyStates[d]) {
				return d - 15;
			}
		}
		return -1;
	}

}
