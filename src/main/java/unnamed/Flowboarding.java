/*
 * Runs a 128x128 wave-riding game with a table-driven menu system. createScreen builds LCDUI
 * forms, lists, alerts and canvases from packed int pairs in screenData, and handleCommand routes
 * the command codes those screens carry. changeScreen runs leaveScreen, sets screenId, then runs
 * enterScreen, so per-screen values are saved under the old id before the new screen is built. On
 * the play screen (6) and the trick practice screen (19), updateGame advances one frame and draws
 * into a shared offscreen image that paint then copies. Play moves through gameState: 1 riding, 2
 * airborne, 3 crashed, 4 round over. Strings come from a language resource held in langData, and
 * the best score and option flags are kept in two RecordStores.
 */
package unnamed;

import a.GameHost;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the MIDlet, the command listener for every form and list it builds, and the game logic
 * that the canvas forwards keys and paint calls to.
 */
public class Flowboarding extends MIDlet implements CommandListener {
	/**
	 * Both are shared by every frame: updateGame, land and the pause key draw into
	 * offscreenGraphics, and paint copies offscreen to the device for screens 6 and 19.
	 */
	private static Image offscreen;
	private static Graphics offscreenGraphics;
	public boolean active;
	public Tricks tricks;
	public int score;
	/**
	 * 1 riding the wave, 2 airborne, 3 crash animation, 4 final score box; updateGame and
	 * keyPressed both switch on it.
	 */
	private byte gameState;
	/**
	 * Counts animation steps in flight: every third frame when no trick is chosen, or every
	 * stepInterval frames while a trick plays.
	 */
	private int stepCounter;
	private int frameCounter;
	private Image overlayImage;
	private Image[] backgrounds;
	private Sprite[] arrowSprites;
	public Sprite digitFont;
	public Trick currentTrick;
	public Sprite trickSprite;
	private Sprite playerSprite;
	private Sprite padSprite;
	private Sprite leftFlap;
	private Sprite rightFlap;
	private Sprite ballSprite;
	/**
	 * playerX is a world coordinate and scrollX the background offset, kept between -48 and 0 by
	 * the step methods; screenX is their sum and is where sprites are drawn.
	 */
	private int playerX;
	private int playerY;
	private int scrollX;
	private int screenX;
	/**
	 * Index 0 to 15 into ringOffsets and the leg offset tables, and the frame shown on both flap
	 * sprites.
	 */
	private int pose;
	/**
	 * Milliseconds left in a timed round, starting at 90000; subtractTime lowers it, and the round
	 * ends once it goes below 0.
	 */
	private long timeLeft;
	private int speedX;
	private int speedY;
	/**
	 * Per-update counter wrapped at 125000 and reset to 0 on launch; its remainders pace the
	 * physics and pick the wave frame.
	 */
	private int frame;
	private int stepInterval;
	private int animIndex;
	/**
	 * Key currently held on the play screen, or -99 when none; keyReleased on screen 6 sets it
	 * back to -99.
	 */
	private int lastKey;
	private int tick;
	/**
	 * Rider height on the trick screen: 78 at rest, rising to 50 at the top of the demo jump.
	 */
	private int riderY;
	private long lastTickTime;
	private long lastToggleTime;
	private int trickScrollX;
	/**
	 * Number of frames a jump lasts, set in launch from speedY.
	 */
	private int flightLength;
	private SpriteList spriteList;
	private GameCanvas gameScreen;
	public boolean noTimer;
	public boolean pendingPause;
	/**
	 * Set at launch from playerX: below 75 gives true, above 101 gives false, and in between the
	 * previous value stays.
	 */
	private boolean lowPath;
	/**
	 * Three animation frames of 4400 16-bit pixels each, which is one 88 by 50 block as drawPixels
	 * uses it.
	 */
	private short[][] waveFrames;
	private boolean fontLoaded;
	/**
	 * Trick screen state: 0 waits for the first direction, 1 for the second, 2 plays the demo
	 * jump; subPhase is the step within a phase.
	 */
	private int phase;
	private int subPhase;
	private int selectedTrick;
	private int bestScore;
	/**
	 * Text field contents kept across screen visits, indexed by idAndFlags >>> 10 of the field's
	 * table entry.
	 */
	private String[] fieldValues;
	/**
	 * -1 until the first screen is entered.
	 */
	private int screenId;
	/**
	 * Screen ids pushed when a command carries bit 0x400 and popped by back commands.
	 */
	private Vector screenStack;
	private Vector listScreenIds;
	/**
	 * Each Integer packs a text field's form index in the low 8 bits and its fieldValues slot
	 * above, so leaveScreen can read the text back.
	 */
	private Vector formFieldRefs;
	private Form form;
	private List menuList;
	/**
	 * Each Integer packs screen id << 8 with a list selection in the low 8 bits, one entry per
	 * screen.
	 */
	private Vector savedValues;
	/**
	 * Descriptor of the last container createScreen built: the low nibble is its kind and bits 4-7
	 * the list type, which leaveScreen reads.
	 */
	private int screenFlags;
	private int[] screenData;
	public static byte[] langData;
	/**
	 * options[0] gates playSound and options[1] gates vibration; the list on screen 13 edits all
	 * three.
	 */
	public static boolean[] options = new boolean[3];
	/**
	 * Indexed by descriptor >>> 24 in kind 5 table items, where 255 means no image.
	 */
	private static Image[] images;
	/**
	 * commandAction ignores events from any other displayable.
	 */
	private Displayable currentDisplayable;
	private boolean initialized;
	private static int[][] ringOffsets;
	private static int[][] hitZones;
	private static int[][] speedTable;
	private static int[][] legOffsetsLeft;
	private static int[][] legOffsetsRight;
	private static int[][] arrowPositions;

	/**
	 * Sets up screens, language, offscreen buffer, sprites and saved data. resume calls it once,
	 * before the first screen is shown.
	 */
	public void init() {
		screenId = -1;
		// Screen table: pairs of (descriptor, screen id and flags)
		screenData = (new int[] {
				1081350, 0, 530, 1, 16777347, 1, 177, 2, 16515, 2, 833, 3,
				32899, 3, 33620803, 1027, 4194788, 3, 593, 4, 16826499, 4,
				33588035, 1028, 4194900, 1028, 0, 4102, 801, 7, 66115, 7,
				33637443, 7, -16777099, 7, 705, 18, 16876099, 1042, 148547, 18,
				-16777099, 18, 337, 8, 16875651, 8, 33669923, 1032, 328102, 10,
				15634, 11, -16612955, 2059, 16875651, 11, 3858, 12, -16677947,
				1036, -16595947, 12, -16645803, 1036, -16596571, 1036,
				-16777211, 2060, -16563579, 1036, -16661819, 12, 10290, 13,
				16875651, 13, -16776267, 13, -16776139, 13, 769, 14, 16826499,
				14, 33686115, 14, 4195076, 2062, 13586, 9, 98435, 9, -16645259,
				9, -16727195, 1033, 0, 4115, 49152256, 1039, 49152272, 1040,
				49152192, 1041
		});
		// -99 marks that no key is held, so handleKeyHold does nothing.
		lastKey = -99;
		animIndex = -1;
		arrowSprites = new Sprite[4];
		lastToggleTime = 0;
		System.out.println("Compiled on 05/21/03 13:40:31");
		fontLoaded = false;
		// Without language data no screen text can be built, so the app exits.
		loadLanguage("en");
		if (langData == null)
			destroyApp(true);
		screenId = -1;
		screenStack = new Vector();
		savedValues = new Vector();
		fieldValues = new String[3];
		images = new Image[25];
		try {
			offscreen = Image.createImage(128, 128);
			offscreenGraphics = offscreen.getGraphics();
			directGraphics = DirectUtils.getDirectGraphics(offscreenGraphics);
			tricks = new Tricks();
			loadResources();
		} catch (Exception exception) {
		}
		// loadRecord returns a zeroed array on any failure, so a missing store gives bestScore 0;
		// the two bytes are little-endian, so {44, 1} gives 300.
		byte[] stored = loadRecord(1, 2);
		bestScore = (stored[1] + 256) % 256 << 8 | (stored[0] + 256) % 256;
		// loadBools returns all true when the store is missing.
		options = loadBools(1, 3);
		try {
			DeviceControl.setLights(0, 100);
		} catch (Exception exception) {
		}
	}

	/**
	 * Runs init on the first call only. A pending pause is cleared by resuming play, and the
	 * splash screen 15 is shown only when no screen has been entered yet.
	 */
	public void resume() {
		if (!initialized) {
			initialized = true;
			init();
		}
		if (pendingPause)
			active = true;
		else if (screenId == -1)
			changeScreen(15);
	}

	/**
	 * Drops the flaps and the ball from the sprite list. Clearing fontLoaded makes the next
	 * loadGameSprites reload the digits, pad and arrows.
	 */
	private void releaseSprites() {
		if (leftFlap != null)
			spriteList.remove(leftFlap);
		if (rightFlap != null)
			spriteList.remove(rightFlap);
		if (ballSprite != null)
			spriteList.remove(ballSprite);
		leftFlap = null;
		rightFlap = null;
		ballSprite = null;
		fontLoaded = false;
		System.gc();
	}

	/**
	 * Loads the left flap lazily, image 9 with 16 frames (one per pose), hidden until startPlay
	 * shows it.
	 */
	private void ensureLeftFlap() throws Exception {
		if (leftFlap == null) {
			leftFlap = createSprite(9, 16);
			spriteList.add(leftFlap);
			leftFlap.setVisible(false);
		}
	}

	/**
	 * Same as ensureLeftFlap but for image 13, the flap shown after prevFrame.
	 */
	private void ensureRightFlap() throws Exception {
		if (rightFlap == null) {
			rightFlap = createSprite(13, 16);
			spriteList.add(rightFlap);
			rightFlap.setVisible(false);
		}
	}

	/**
	 * Builds the sprite list and background, and reads the three wave frames only on the first
	 * call. Any exception is swallowed, leaving the fields as far as they got.
	 */
	public void loadResources() {
		InputStream inputstream = null;
		try {
			if (spriteList == null)
				spriteList = new SpriteList(12);
			backgrounds = new Image[1];
			backgrounds[0] = Image.createImage("/bg.png");
			if (waveFrames == null) {
				waveFrames = new short[3][4400];
				for (int wave = 0; wave < 3; wave++) {
					try {
						inputstream = getClass().getResourceAsStream(
								(new StringBuffer()).append("/w").append(wave)
										.append(".dat").toString());
						// Both DataInputStreams wrap the same stream, so the body read continues
						// right after the 4-byte header.
						byte[] header = new byte[4];
						new DataInputStream(inputstream).readFully(header);
						// The first four bytes give the total file length big-endian, including
						// themselves, so 4 is subtracted.
						byte[] body = new byte[((header[0] + 256) % 256 << 24
								| (header[1] + 256) % 256 << 16
								| (header[2] + 256) % 256 << 8
								| (header[3] + 256) % 256) - 4];
						new DataInputStream(inputstream).readFully(body);
						// Pixels start 12 bytes into the body, and each is a big-endian 16-bit
						// value; the loop fills length - 1 entries.
						for (int offset = 12, pixel = 0; pixel < waveFrames[wave].length - 1; pixel++) {
							waveFrames[wave][pixel] = (short) ((body[offset] + 256) % 256 << 8 | (body[offset + 1] + 256) % 256);
							offset += 2;
						}
					} finally {
						if (inputstream != null)
							inputstream.close();
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Skipped while fontLoaded is set, so the images load once until releaseSprites clears the
	 * flag.
	 */
	private void loadGameSprites() throws Exception {
		if (fontLoaded)
			return;
		// Digit font with 10 frames, where frame n shows digit n for drawDigit.
		digitFont = new Sprite(Image.createImage("/font_1.png"), 10);
		digitFont.setVisible(true);
		padSprite = createSprite(4, 1);
		// arrowSprites[i] is image i, so the index equals the direction number 0 to 3 used by the
		// trick code.
		for (int i = 0; i < arrowSprites.length; i++)
			arrowSprites[i] = createSprite(i, 1);
		fontLoaded = true;
	}

	/**
	 * Only a higher score is written, which keeps the record the best so far.
	 */
	private void saveScoreIfBetter(int newScore) {
		if (newScore > bestScore)
			saveBestScore(newScore);
	}

	/**
	 * Stores the score as two little-endian bytes in record 1; land caps score at 20000, so it
	 * fits. For example, 300 is stored as {44, 1}.
	 */
	private void saveBestScore(int newScore) {
		bestScore = newScore;
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (newScore & 0xff);
		bytes[1] = (byte) (newScore >>> 8 & 0xff);
		saveRecord(bytes, 1);
	}

	/**
	 * Order matters: setupSprites loads the pad and arrows before resetGameState sets the
	 * position, and createPlayerSprite needs lowPath as last set.
	 */
	private void initGame() {
		tricks.newGame();
		setupSprites();
		resetGameState();
		createPlayerSprite();
	}

	private void resetGameState() {
		gameState = 1;
		timeLeft = 90000L;
		score = 0;
		// scrollX -24 with playerX 88 puts the rider at screenX 64, the middle of the 128 pixel
		// screen, with the background half scrolled.
		scrollX = -24;
		playerX = 88;
		playerY = 88;
		screenX = scrollX + playerX;
		pose = 5;
	}

	/**
	 * Takes the flight sprite for the current side from tricks and adds it hidden; launch later
	 * makes it visible.
	 */
	private void createPlayerSprite() {
		try {
			playerSprite = tricks.getFlightSprite(lowPath);
			spriteList.add(playerSprite);
			playerSprite.setVisible(false);
			playerSprite.setPosition(0, 0);
		} catch (Exception exception) {
		}
	}

	public void pauseApp() {
		active = false;
	}

	public void destroyApp(boolean unconditional) {
		GameHost.exit(4);
		GameHost.exit(4);
	}

	/**
	 * An implicit list select looks up the code stored for the chosen row. Other commands carry
	 * their code in the priority, and the 0x3fff mask keeps the target id plus flag bits 10-13.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable != currentDisplayable)
			return;
		if (command == List.SELECT_COMMAND)
			handleCommand(
					((Integer) listScreenIds.elementAt(menuList
							.getSelectedIndex())).intValue() & 0x3fff, false);
		else
			handleCommand(command.getPriority() & 0x3fff,
					command.getCommandType() == Command.BACK);
	}

	/**
	 * Linear search comparing the screen id held above the low 8 bits; -1 when the screen has no
	 * entry.
	 */
	private int findSavedSlot(int screen) {
		for (int i = 0; i < savedValues.size(); i++)
			if (((Integer) savedValues.elementAt(i)).intValue() >>> 8 == screen)
				return i;
		return -1;
	}

	/**
	 * Replaces an existing entry for the screen or appends one. For example, screen 11 with value
	 * 3 is stored as 0xB03.
	 */
	private void saveValue(int screen, int value) {
		value |= screen << 8;
		int slot = findSavedSlot(screen);
		if (slot == -1)
			savedValues.addElement(new Integer(value));
		else
			savedValues.setElementAt(new Integer(value), slot);
	}

	/**
	 * Returns 0 for a screen with no saved entry, which selects the first list row.
	 */
	private int loadValue(int screen) {
		int slot = findSavedSlot(screen);
		if (slot == -1)
			return 0;
		else
			return ((Integer) savedValues.elementAt(slot)).intValue() & 0xff;
	}

	public void pushScreen(int screen) {
		screenStack.addElement(new Integer(screen));
	}

	/**
	 * Expects a non-empty stack; Vector.lastElement throws on an empty one.
	 */
	private int popScreen() {
		int screen = ((Integer) screenStack.lastElement()).intValue();
		screenStack.removeElementAt(screenStack.size() - 1);
		return screen;
	}

	public void changeScreen(int screen) {
		leaveScreen();
		screenId = screen;
		enterScreen();
	}

	/**
	 * Scans the whole table and handles every entry whose low 10 bits match the screen. Containers
	 * are created first and later entries add to them. Returns the last container built, after
	 * restoring an implicit list's saved selection.
	 */
	private Displayable createScreen(int screen) {
		Displayable displayable = null;
		for (int i = 0; i < screenData.length; i += 2) {
			int descriptor = screenData[i];
			int idAndFlags = screenData[i + 1];
			// Each table entry is a pair (descriptor, idAndFlags). The low 10 bits of idAndFlags
			// give the screen id, bits 10-13 carry flags that travel into command codes, and the
			// low nibble of descriptor selects the item kind. Entries for one screen must appear in
			// order: the container (kind 0, 1, 2 or 6) before its commands and items, or
			// displayable is null when a command is added.
			if (screen != (idAndFlags & 0x3ff))
				continue;
			switch (descriptor & 0xf) {

			case 0: // '\0'
				// Kind 0: a canvas whose code combines the entry's flag bits 10-13 with descriptor
				// bits 4-13; descriptor >>> 14 is passed as the second argument.
				displayable = new GameCanvas(this, descriptor >>> 14, idAndFlags
						& 0x3c00 | descriptor >> 4 & 0x3ff);
				screenFlags = descriptor;
				break;

			case 1: // '\001'
				// Kind 1: a form titled by string id bits 4-13, with a fresh field reference list.
				form = new Form(getString(descriptor >> 4 & 0x3ff));
				displayable = form;
				displayable.setCommandListener(this);
				formFieldRefs = new Vector();
				screenFlags = descriptor;
				break;

			case 2: // '\002'
				// Kind 2: a list titled by string id bits 8-17.
				int listType = 0;
				switch (descriptor >> 4 & 0xf) {

				case 1: // '\001'
					// Bits 4-7 of descriptor map to a List type: 1 gives IMPLICIT, 2 gives
					// EXCLUSIVE, 3 gives MULTIPLE, and anything else gives 0.
					listType = List.IMPLICIT;
					break;

				case 2: // '\002'
					listType = List.EXCLUSIVE;
					break;

				case 3: // '\003'
					listType = List.MULTIPLE;
					break;

				default:
					listType = 0;
					break;
				}
				menuList = new List(getString(descriptor >> 8 & 0x3ff), listType);
				listScreenIds = new Vector();
				displayable = menuList;
				displayable.setCommandListener(this);
				screenFlags = descriptor;
				break;

			case 3: // '\003'
				// Kind 3: label from bits 4-13, BACK when bit 24 is set and SCREEN otherwise. The
				// priority packs descriptor >>> 25 from bit 13 up, the entry's flags in bits 10-13
				// and the target in bits 14-23 moved down to bits 0-9.
				displayable.addCommand(new Command(
						getString(descriptor >> 4 & 0x3ff),
						(descriptor >> 24 & 1) != 1 ? Command.SCREEN : Command.BACK, descriptor
								>>> 25 << 13 | idAndFlags & 0x3c00
								| descriptor >> 14 & 0x3ff));
				break;

			case 4: // '\004'
				// Kind 4: bits 22 and up pick the TextField constraint, and any value above 5
				// falls back to ANY.
				int constraints = 0;
				switch (descriptor >>> 22) {

				default:
					constraints = TextField.ANY;
					break;

				case 0: // '\0'
					constraints = TextField.ANY;
					break;

				case 1: // '\001'
					constraints = TextField.EMAILADDR;
					break;

				case 2: // '\002'
					constraints = TextField.NUMERIC;
					break;

				case 3: // '\003'
					constraints = TextField.PASSWORD;
					break;

				case 4: // '\004'
					constraints = TextField.PHONENUMBER;
					break;

				case 5: // '\005'
					constraints = TextField.URL;
					break;
				}
				// form.size() before the append equals the new field's index, which leaveScreen
				// later uses with form.get.
				formFieldRefs.addElement(new Integer(form.size()
						| idAndFlags >>> 10 << 8));
				// Label from bits 4-13, initial text from the remembered slot, and maximum size
				// from bits 14-21.
				form.append(new TextField(getString(descriptor
						>> 4 & 0x3ff), fieldValues[idAndFlags >>> 10],
						descriptor >> 14 & 0xff, constraints));
				break;

			case 5: // '\005'
				// Kind 5: an item added to whichever container is open, either an image or a
				// string.
				Image image = null;
				if (descriptor >>> 24 != 255)
					image = images[descriptor >>> 24];
				// A form takes priority, so the item goes to the form whenever the form field is
				// set.
				if (form != null) {
					if (image != null)
						form.append(image);
					else
						form.append(getString(descriptor >> 4 & 0x3ff));
					break;
				}
				// A list row also records its code: target bits 14-23 plus the entry's flags, read
				// back by commandAction.
				if (menuList != null) {
					menuList.append(getString(descriptor >> 4 & 0x3ff), image);
					listScreenIds.addElement(new Integer(descriptor
							>> 14 & 0x3ff | idAndFlags & 0x3c00));
				}
				break;

			case 6: // '\006'
				// Kind 6: an alert titled by bits 4-13, whose text is string id bits 14-23.
				Alert alert = new Alert(getString(descriptor >> 4 & 0x3ff));
				// Screen 0's alert instead shows string 66 with a fixed second line.
				if (screen == 0)
					alert.setString((new StringBuffer()).append(
							getString(66)).append("\n").append(
							"3.1").toString());
				else
					alert.setString(getString(descriptor
							>> 14 & 0x3ff));
				// The timeout is counted in 50 ms units. A stored 0 gives Alert.FOREVER.
				int timeout = (descriptor >>> 24) * 50;
				alert.setTimeout(timeout != 0 ? timeout : Alert.FOREVER);
				displayable = alert;
				break;
			}
		}

		// Only implicit lists restore a selection. The saved index is clamped to the last row, and
		// a failed setSelectedIndex, such as on an empty list, is ignored.
		if (displayable instanceof List && (screenFlags >> 4 & 0xf) == 1) {
			int i = loadValue(screen);
			if (i >= menuList.size())
				i = menuList.size() - 1;
			try {
				menuList.setSelectedIndex(i, true);
			} catch (Exception exception) {
			}
		}

		return displayable;
	}

	/**
	 * Shows the screen without changing screenId, the stack or currentDisplayable, so
	 * commandAction ignores commands from it.
	 */
	private void showScreen(int screen) {
		GameHost.show(createScreen(screen));
	}

	/**
	 * Builds and shows the screen for screenId, then does per-screen setup. Screen 6 is handled
	 * apart because its canvas is kept between visits.
	 */
	private void enterScreen() {
		Displayable displayable = null;
		// Screen 6 is skipped here so a kept gameScreen is not rebuilt.
		if (screenId != 6)
			displayable = createScreen(screenId);

		switch (screenId) {
		case 6: // '\006'
			frameCounter = 0;
			// A new game starts only when no canvas is kept. Returning from the pause screen finds
			// gameScreen set and simply resumes, and cleanupGame clears it so the next visit
			// starts fresh.
			if (gameScreen == null) {
				gameScreen = (GameCanvas) createScreen(screenId);
				initGame();
				startPlay();
				if (!noTimer)
					startClock();
			} else {
				// The canvas has no form or list, so clearing screenFlags keeps leaveScreen's
				// container cleanup from acting on stale flags.
				screenFlags = 0;
				active = true;
			}
			displayable = gameScreen;
			break;

		case 8: // '\b'
			// Adds the best score line, string 43 followed by the number.
			form.append((new StringBuffer()).append(getString(43))
					.append(" ").append(Integer.toString(bestScore)).toString());
			break;

		case 11: // '\013'
			// Appends the 13 trick names after the table's rows, each routed to command 10.
			for (int i = 0; i < 13; i++) {
				menuList.append(getString(tricks.getNameId(i)), null);
				listScreenIds.addElement(new Integer(10));
			}
			// The list offset is +1 because handleCommand case 10 subtracts 1 to get
			// selectedTrick.
			menuList.setSelectedIndex(selectedTrick + 1, true);
			break;

		case 13: // '\r'
			// Shows the current options as the list's checked rows; leaveScreen reads them back.
			menuList.setSelectedFlags(options);
			break;

		case 15: // '\017'
			try {
				overlayImage = Image.createImage("/hg_logo.png");
			} catch (Exception exception) {
			}
			break;

		case 16: // '\020'
			try {
				overlayImage = Image.createImage("/s_logo.png");
			} catch (Exception exception) {
			}
			break;

		case 17: // '\021'
			try {
				overlayImage = Image.createImage("/splash.png");
			} catch (Exception exception) {
			}
			// The splash screen also plays sound 0 when sound is on.
			playSound(0);
			break;

		case 19: // '\023'
			// Reloads the pad, arrows and digits after releaseSprites, then places the chosen
			// trick and the rider at x 56, y 78 for the demo jump.
			releaseSprites();
			try {
				loadGameSprites();
			} catch (Exception exception) {
			}
			frameCounter = 0;
			currentTrick = tricks.createTrick(selectedTrick);
			currentTrick.sprite.setVisible(true);
			tick = 56;
			riderY = 78;
			// Low-path tricks start with the background unscrolled, others with it fully scrolled
			// to -48, and updateGame then scrolls the other way.
			if (currentTrick.lowPath) {
				playerSprite = tricks.getFlightSprite(true);
				trickScrollX = 0;
			} else {
				playerSprite = tricks.getFlightSprite(false);
				trickScrollX = -48;
			}
			if (playerSprite != null)
				playerSprite.setFrame(0);
			if (currentTrick != null)
				currentTrick.rewind();
			if (currentTrick != null && currentTrick.sprite != null
					&& playerSprite != null) {
				currentTrick.sprite.setPosition(56, riderY);
				playerSprite.setPosition(56, riderY);
			}
			if (playerSprite != null)
				playerSprite.setVisible(true);
			if (padSprite != null) {
				padSprite
						.setPosition(padSprite.frameWidth / 2, 64 - padSprite.frameHeight);
				padSprite.setVisible(true);
			}
			// The first direction's arrow is shown, and a second direction's arrow is placed
			// relative to the pad.
			if (arrowSprites != null && currentTrick != null
					&& arrowSprites[currentTrick.directions[0]] != null) {
				arrowSprites[currentTrick.directions[0]].setVisible(true);
				if (currentTrick.directions.length > 1
						&& arrowSprites[currentTrick.directions[1]] != null) {
					arrowSprites[currentTrick.directions[1]]
							.setPosition(arrowPositions[currentTrick.directions[1]][0]
									+ padSprite.getX()
									- padSprite.frameWidth / 2
									+ arrowSprites[currentTrick.directions[1]].frameWidth / 2,
									arrowPositions[currentTrick.directions[1]][1]
											+ padSprite.getY()
											- padSprite.frameHeight / 2
											+ arrowSprites[currentTrick.directions[1]].frameHeight / 2);
					arrowSprites[currentTrick.directions[1]].setVisible(true);
				}
			}
			// Starts waiting for the first direction key.
			subPhase = 0;
			phase = 0;
			break;
		}
		// Only a built screen is shown and remembered for commandAction.
		if (displayable != null) {
			currentDisplayable = displayable;
			GameHost.show(displayable);
		}
	}

	/**
	 * Cleans up the screen being left: first its own extras by id, then its form or list by the
	 * kind in screenFlags.
	 */
	private void leaveScreen() {
		switch (screenId) {

		// Screen 13 reads the checked rows into options, resets the lights, and saves the flags to
		// the store.
		case 13: // '\r'
			menuList.getSelectedFlags(options);
			try {
				DeviceControl.setLights(0, 100);
			} catch (Exception exception) {
			}
			saveBools(options, 1);
			break;

		case 15: // '\017'
		case 16: // '\020'
		case 17: // '\021'
			overlayImage = null;
			break;

		case 19: // '\023'
			// Leaving the trick screen hides its sprites and releases the trick so the next visit
			// starts clean.
			pendingPause = false;
			active = false;
			if (playerSprite != null)
				playerSprite.setVisible(false);
			if (padSprite != null)
				padSprite.setVisible(false);
			if (arrowSprites != null) {
				for (int i = 0; i < arrowSprites.length; i++)
					if (arrowSprites[i] != null)
						arrowSprites[i].setVisible(false);

			}
			// The trick screen changes the offscreen font, so the default is restored for the next
			// screen.
			offscreenGraphics.setFont(Font.getDefaultFont());
			if (currentTrick != null) {
				currentTrick.release();
				currentTrick = null;
			}
			break;
		}
		// screenFlags still describes the container of the screen being left, since enterScreen
		// has not yet run.
		switch (screenFlags & 0xf) {

		case 1: // '\001'
			// Copies each text field back into its fieldValues slot so the text returns when the
			// form is rebuilt.
			for (int i = 0; i < formFieldRefs.size(); i++) {
				int ref = ((Integer) formFieldRefs.elementAt(i)).intValue();
				fieldValues[ref >> 8] = ((TextField) form
						.get(ref & 0xff)).getString();
			}

			formFieldRefs = null;
			form = null;
			break;

		case 2: // '\002'
			// Remembers an implicit list's selection so createScreen can restore it on the next
			// visit.
			if ((screenFlags >> 4 & 0xf) == 1)
				saveValue(screenId, menuList.getSelectedIndex());
			menuList = null;
			listScreenIds = null;
			break;
		}
	}

	/**
	 * Bit 0x400 pushes the current screen and moves to the target, bit 0x800 overlays a screen
	 * without moving, and other codes run actions. A back command or code 3 pops the stack. For
	 * example, 0x40B pushes the current id and changes to screen 11.
	 */
	public void handleCommand(int command, boolean back) {
		if ((command & 0x400) != 0) {
			pushScreen(screenId);
			changeScreen(command & 0x3ff);
			return;
		}
		if ((command & 0x800) != 0) {
			showScreen(command & 0x3ff);
			return;
		}
		if (!back && command != 3) {
			switch (command & 0x3ff) {

			case 4: // '\004'
				changeScreen(8);
				break;

			case 5: // '\005'
				saveBestScore(0);
				changeScreen(8);
				break;

			case 6: // '\006'
				switch (screenId) {

				case 8: // '\b'
					changeScreen(12);
					break;

				case 11: // '\013'
					changeScreen(10);
					break;
				}
				break;

			case 7: // '\007'
				destroyApp(true);
				break;

			case 9: // '\t'
				// Only timed games can set a best score; practice games set noTimer.
				if (!noTimer)
					saveScoreIfBetter(score);
				cleanupGame();
				changeScreen(12);
				break;

			case 10: // '\n'
				// The list's first row precedes the trick names, so row 1 is trick 0.
				selectedTrick = menuList.getSelectedIndex() - 1;
				changeScreen(19);
				break;

			case 11: // '\013'
				// Practice play: enterScreen sees noTimer and does not start the clock.
				noTimer = true;
				changeScreen(6);
				break;
			}
			return;
		} else {
			// Saving 0 and clearing list-type bits 4-7 keeps leaveScreen from saving the current
			// selection again, so the screen reopens at its first row.
			saveValue(screenId, 0);
			screenFlags &= ~0xf0;
			changeScreen(popScreen());
			return;
		}
	}

	/**
	 * Advances one frame of the current canvas screen and draws it into the offscreen image.
	 * Screen 6 runs the physics for gameState, and screen 19 runs the demo jump before
	 * drawTrickScreen draws it.
	 */
	public void updateGame() {
		switch (screenId) {

		case 6: // '\006'
			frameCounter++;
			switch (gameState) {

			default:
				break;

			case 2: // '\002'
				// The rider moves sideways every frame in flight, and the jump ends early when no
				// further move is possible.
				if (lowPath) {
					if (!advanceRight()) {
						land();
						return;
					}
				} else if (!advanceLeft()) {
					land();
					return;
				}
				// The flight arc is cut at flightLength/2 ± flightLength/7. The player rises fast,
				// then slowly, then falls slowly, then fast, with a still span of a few frames
				// around the peak. For example, flightLength 25 rises fast for frames below 9.
				if (frame < flightLength / 2 - flightLength / 7) {
					liftUp();
					if (frame % 2 == 0)
						liftUp();
					if (frame % 3 == 0)
						liftUp();
				}
				if (frame >= flightLength / 2 - flightLength / 7
						&& frame < flightLength / 2 - 2) {
					if (frame % 2 == 0)
						liftUp();
					liftUp();
				}
				if (frame <= flightLength - flightLength / 2 + flightLength / 7
						&& frame > flightLength / 2 + 2) {
					if (frame % 2 == 0)
						dropDown();
					dropDown();
				}
				if (frame > flightLength - flightLength / 2 + flightLength / 7) {
					dropDown();
					if (frame % 2 == 0)
						dropDown();
					if (frame % 3 == 0)
						dropDown();
				}
				// With no trick chosen, the pose image changes every third frame; at mid-flight
				// the counter restarts and the input targets are hidden, since keyPressed ignores
				// keys after that point.
				if (currentTrick == null) {
					if (frame == flightLength / 2) {
						stepCounter = 0;
						hideTargets();
					}
					if (frame % 3 == 0) {
						if (frame < flightLength / 2) {
							if (stepCounter < 2)
								if (stepCounter == 0)
									animIndex = 0;
								else
									animIndex = 1;
							else
								animIndex = 2;
						}
						if (frame > flightLength / 2) {
							if (stepCounter < 3)
								animIndex = 3;
							else
								animIndex = 4;
						}
						stepCounter++;
					}
				} else {
					if (currentTrick.sprite != null)
						trickSprite = currentTrick.sprite;
					// Trick frames advance every stepInterval frames. Step 0 swaps the player
					// sprite for the trick's, the steps before currentTrick.steps animate it, that
					// step restores the player, and the next one sets the landing pose.
					if (frame % stepInterval == 0) {
						if (stepCounter == 0) {
							playerSprite.setVisible(false);
							spriteList.remove(playerSprite);
							playerSprite = null;
							currentTrick.ready();
							currentTrick.addTo(spriteList);
							currentTrick.sprite.setVisible(true);
						} else if (stepCounter > 0
								&& stepCounter < currentTrick.steps)
							currentTrick.nextFrame();
						else if (stepCounter == currentTrick.steps) {
							currentTrick.finish(spriteList);
							trickSprite = null;
							playerSprite = tricks.getFlightSprite(lowPath);
							spriteList.add(playerSprite);
							playerSprite.setVisible(true);
							animIndex = 3;
						} else if (stepCounter == currentTrick.steps + 1)
							animIndex = 4;
						stepCounter++;
					}
				}
				// A jump lasts exactly flightLength frames unless a sideways move fails first.
				if (frame == flightLength) {
					land();
					return;
				}
				if (trickSprite != null)
					trickSprite.setPosition(screenX, playerY);
				if (playerSprite != null) {
					playerSprite.setFrame(animIndex);
					playerSprite.setPosition(screenX, playerY);
				}
				// The background scrolls with scrollX. The wave is drawn as two 88 by 50 ARGB 4444
				// halves at y 78, and the left half uses manipulation 8192, DirectGraphics'
				// horizontal flip, so it mirrors the right half.
				offscreenGraphics.drawImage(backgrounds[0], scrollX, 0, Graphics.TOP | Graphics.LEFT);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, 88 + scrollX, 78, 88, 50, 0, 4444);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, scrollX, 78, 88, 50, 8192, 4444);
				// Score at the top left, and seconds left in a field four digits wide at the right
				// edge.
				drawNumber(offscreenGraphics, score, 0, 10);
				if (!noTimer)
					drawNumber(offscreenGraphics, (int) timeLeft / 1000,
							128 - digitFont.frameWidth * 4, 10);
				spriteList.paint(offscreenGraphics, 0, 0);
				break;

			case 3: // '\003'
				// Running out of time during a crash ends the round once the ball is removed.
				if (timeLeft < 0L) {
					stopFlightSprites();
					resetBall();
					endRound();
					return;
				}
				// Frame 0 falls 3 pixels per update until y 115, then snaps to 120 and plays sound
				// 2. Frames 1 to 5 advance every other update, and keyPressed restarts play only
				// at frame 5.
				if (ballSprite != null)
					if (ballSprite.getFrame() == 0) {
						if (playerY < 115)
							playerY += 3;
						else {
							playerY = 120;
							ballSprite.setFrame(ballSprite.getFrame() + 1);
							playSound(2);
						}
					} else if (ballSprite.getFrame() < 5 && frame % 2 == 0)
						ballSprite.setFrame(ballSprite.getFrame() + 1);
				screenX = scrollX + playerX;
				if (ballSprite != null)
					ballSprite.setPosition(screenX, playerY);
				offscreenGraphics.drawImage(backgrounds[0], scrollX, 0, Graphics.TOP | Graphics.LEFT);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, 88 + scrollX, 78, 88, 50, 0, 4444);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, scrollX, 78, 88, 50, 8192, 4444);
				drawNumber(offscreenGraphics, score, 0, 10);
				if (!noTimer)
					drawNumber(offscreenGraphics, (int) timeLeft / 1000,
							128 - digitFont.frameWidth * 4, 10);
				spriteList.paint(offscreenGraphics, 0, 0);
				break;

			// Riding: held keys adjust pose and speed, then the rider moves on the wave between
			// heights 80 and 125.
			case 1: // '\001'
				handleKeyHold();
				if (timeLeft < 0L) {
					stopFlightSprites();
					endRound();
					return;
				}
				// Speeds fall toward zero by one every seventh frame.
				if (frame % 7 == 0)
					decayVelocity();
				// Inside the band the wave lifts 1 pixel every other frame, the pose's vertical
				// offset applies every third frame, and speed times that offset applies each
				// frame. Upward products round by thirds and downward ones divide by 4: pose 0
				// with speedY 4 gives roundDiv3(-8) = -3, while pose 7 with speedY 4 gives 8 / 4 =
				// 2.
				if (playerY > 80 && playerY < 125) {
					if (frame % 2 == 0)
						playerY--;
					if (frame % 3 == 0)
						playerY += ringOffsets[pose][1];
					if (ringOffsets[pose][1] * speedY < 0)
						playerY += roundDiv3(ringOffsets[pose][1] * speedY);
					else
						playerY += (ringOffsets[pose][1] * speedY) / 4;
					// Rising to y 80 either launches a jump or crashes, depending on canTakeOff.
					if (playerY <= 80) {
						if (canTakeOff()) {
							stopFlightSprites();
							launch();
							return;
						}
						stopFlightSprites();
						crash();
						return;
					}
				} else if (playerY >= 125) {
					stopFlightSprites();
					crash();
					return;
				}
				if (playerY >= 125) {
					stopFlightSprites();
					crash();
					return;
				}
				// Sideways steps come from speedX times the pose's horizontal offset, rounded by
				// thirds. For example, speedX 3 with pose 3 (offset -2) gives -2, so two stepBack
				// calls.
				if (speedX >= 0) {
					int steps = roundDiv3(speedX * ringOffsets[pose][0]);
					if (steps < 0)
						for (int i = 0; i < -steps; i++)
							stepBack();

					if (steps > 0)
						for (int i = 0; i < steps; i++)
							stepForward();

				}
				// Every third frame the pose's horizontal offset also moves the rider by its own
				// amount.
				if (frame % 3 == 0 && speedY >= 0) {
					if (ringOffsets[pose][0] < 0)
						for (int i = 0; i < -ringOffsets[pose][0]; i++)
							stepBack();

					if (ringOffsets[pose][0] > 0)
						for (int i = 0; i < ringOffsets[pose][0]; i++)
							stepForward();

				}
				screenX = scrollX + playerX;
				// Zone 0 means the leg point is outside every hit zone, which counts as a crash.
				if (getZone() == 0) {
					stopFlightSprites();
					crash();
					return;
				}
				if (leftFlap != null)
					leftFlap.setPosition(screenX, playerY);
				if (rightFlap != null)
					rightFlap.setPosition(screenX, playerY);
				offscreenGraphics.drawImage(backgrounds[0], scrollX, 0, Graphics.TOP | Graphics.LEFT);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, 88 + scrollX, 78, 88, 50, 0, 4444);
				directGraphics.drawPixels(waveFrames[frame % 3], true, 0,
						88, scrollX, 78, 88, 50, 8192, 4444);
				drawNumber(offscreenGraphics, score, 0, 10);
				if (!noTimer)
					drawNumber(offscreenGraphics, (int) timeLeft / 1000,
							128 - digitFont.frameWidth * 4, 10);
				spriteList.paint(offscreenGraphics, 0, 0);
				break;

			// Round over: draws a white rounded box with string 62 and the final score, sized to
			// the wider of the two lines.
			case 4: // '\004'
				Font savedFont = offscreenGraphics.getFont();
				Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				String text = (new StringBuffer()).append("  ").append(
						getString(62)).toString();
				int width = smallFont.stringWidth((new StringBuffer()).append(" ")
						.append(getString(43)).append(" ").append(score)
						.toString());
				if (smallFont.stringWidth(text) > width)
					width = smallFont.stringWidth(text);
				offscreenGraphics.setFont(smallFont);
				offscreenGraphics.setColor(255, 255, 255);
				offscreenGraphics.fillRoundRect((128 - width) / 2, 44, width + 5, 36,
						10, 10);
				offscreenGraphics.setColor(0);
				offscreenGraphics.drawRoundRect((128 - width) / 2 - 1, 43, width + 6,
						37, 10, 10);
				offscreenGraphics.drawString(text, (128 - smallFont.stringWidth(text) - 10) / 2 + 2,
						48, Graphics.TOP | Graphics.LEFT);
				text = (new StringBuffer()).append("  ").append(getString(43))
						.append(" ").append(score).toString();
				offscreenGraphics.drawString(text, (128 - smallFont.stringWidth(text)) / 2,
						63, Graphics.TOP | Graphics.LEFT);
				offscreenGraphics.setFont(savedFont);
				break;
			}
			// Wraps the counter; 125000 is a multiple of 2 and 5 but not of 3, so only the
			// three-way checks jump at the wrap.
			frame = (frame + 1) % 125000;
			break;

		case 19: // '\023'
			switch (phase) {

			// Waiting for input: subPhase counts up each frame, and drawTrickScreen blinks the
			// awaited arrow on even values.
			case 0: // '\0'
			case 1: // '\001'
				frameCounter++;
				subPhase++;
				if (subPhase % 2 == 0)
					offscreenGraphics.setFont(Font.getDefaultFont());
				else
					offscreenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				break;

			case 2: // '\002'
				frameCounter++;
				tick++;
				// The demo rises 3 pixels per frame from 78 until at or above 50 (10 frames,
				// ending at 48). It then plays a trick frame every second tick until nextFrame
				// returns false, and drops back past 78 to return to phase 0. Low-path tricks
				// scroll the background left, others right.
				if (currentTrick != null)
					if (currentTrick.lowPath) {
						switch (subPhase) {

						case 0: // '\0'
							trickScrollX--;
							riderY -= 3;
							if (riderY <= 50)
								subPhase = 1;
							break;

						case 1: // '\001'
							trickScrollX--;
							if (playerSprite != null)
								playerSprite
										.setFrame(playerSprite.getFrameCount() - 1);
							if (tick % 2 == 0 && !currentTrick.nextFrame())
								subPhase = 2;
							break;

						case 2: // '\002'
							trickScrollX--;
							riderY += 3;
							if (riderY > 78) {
								subPhase = 0;
								phase = 0;
								riderY = 78;
								trickScrollX = 0;
								playerSprite.setFrame(0);
								currentTrick.rewind();
							}
							break;
						}
					} else {
						switch (subPhase) {

						case 0: // '\0'
							trickScrollX++;
							riderY -= 3;
							if (riderY <= 50)
								subPhase = 1;
							break;

						case 1: // '\001'
							trickScrollX++;
							playerSprite.setFrame(playerSprite.getFrameCount() - 1);
							if (tick % 2 == 0 && !currentTrick.nextFrame())
								subPhase = 2;
							break;

						case 2: // '\002'
							trickScrollX++;
							riderY += 3;
							if (riderY > 78) {
								subPhase = 0;
								phase = 0;
								trickScrollX = -48;
								riderY = 78;
								playerSprite.setFrame(0);
								currentTrick.rewind();
							}
							break;
						}
					}
				// Rider and trick sprite share one position so the trick images overlay the rider
				// exactly.
				if (playerSprite != null)
					playerSprite.setPosition(56, riderY);
				if (currentTrick != null && currentTrick.sprite != null)
					currentTrick.sprite.setPosition(56, riderY);
				if (subPhase >= 0x7fffffff)
					subPhase = 0;
				break;
			}
			break;
		}
		// Screen 19 draws after its update, so keys released in between show on the next frame.
		if (screenId == 19)
			drawTrickScreen();
	}

	/**
	 * Digits are placed at x + i times the font width, so the number is right-aligned in a
	 * four-digit field: 305 skips slot 0 and draws 3, 0 and 5 in slots 1 to 3. A negative value
	 * leaves an out-of-range last digit, which drawDigit skips.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y) {
		byte first = 0;
		// first is the index of the first significant digit, so leading zeros are skipped but 0
		// still draws one digit. Values of 10000 or more give a first digit of 10 or more, which
		// drawDigit discards.
		if (value >= 1000)
			first = 0;
		else if (value >= 100)
			first = 1;
		else if (value >= 10)
			first = 2;
		else
			first = 3;
		int digits[] = new int[4];
		digits[0] = value / 1000;
		digits[1] = (value - digits[0] * 1000) / 100;
		digits[2] = (value - (digits[0] * 1000 + digits[1] * 100)) / 10;
		digits[3] = value - (digits[0] * 1000 + digits[1] * 100 + digits[2] * 10);
		for (int i = 0; i < digits.length; i++)
			if (i >= first)
				drawDigit(graphics, digits[i], x + i * digitFont.frameWidth, y);

	}

	/**
	 * Digits outside 0 to 9 are skipped so odd values draw nothing rather than a wrong frame.
	 */
	private void drawDigit(Graphics graphics, int digit, int x, int y) {
		if (digit < 0 || digit >= 10)
			return;
		digitFont.setFrame(digit);
		digitFont.setPosition(x, y);
		digitFont.paint(graphics);
	}

	/**
	 * A RoundClock is started on this game; subtractTime is the public way to lower timeLeft from
	 * another class.
	 */
	private void startClock() {
		(new RoundClock(this)).start();
	}

	/**
	 * Applies the held key once per frame while riding: sideways keys turn the pose, and up and
	 * down change speed at a rate limited by the current zone.
	 */
	private void handleKeyHold() {
		if (lastKey == -99)
			return;
		switch (lastKey) {

		case -4: // '\uFFFC'
		case Canvas.KEY_NUM6:
			prevFrame();
			break;

		case -3: // '\uFFFD'
		case Canvas.KEY_NUM4:
			nextFrame();
			break;

		// Down slows both speeds, no more often than every 100 times (5 - zone) ms, so 100 ms in
		// zone 4 and 400 ms in zone 1; speedY stops at -5 and speedX at -3.
		case -2: // '\uFFFE'
		case Canvas.KEY_NUM8:
			if (System.currentTimeMillis() - lastTickTime < 100 * (5 - getZone()))
				return;
			lastTickTime = System.currentTimeMillis();
			if (speedY > -5)
				speedY--;
			if (speedX > -3)
				speedX--;
			break;

		// Up allows a change every 50 times (5 - zone) ms and raises speedX to at most 4.
		case -1: // '\uFFFF'
		case Canvas.KEY_NUM2:
			int zone = getZone();
			if (System.currentTimeMillis() - lastTickTime < 50 * (5 - zone))
				return;
			lastTickTime = System.currentTimeMillis();
			if (speedX < 4)
				speedX++;
			// Below 7, speedY gains the table value for its magnitude and the zone lowered by one.
			// With speedY floored at -5 the row stays within 0 to 6. For example, speedY 2 in zone
			// 3 adds speedTable[2][2] = 3 for 5. From 7 up it gains 1 per tick until 14.
			if (speedY < 7) {
				if (zone > 0)
					zone--;
				speedY += speedTable[abs(speedY)][zone];
				break;
			}
			if (speedY < 14)
				speedY++;
			break;
		}
	}

	/**
	 * Only the play screen reacts to key presses; the trick screen acts on releases.
	 */
	public void keyPressed(int key) {
		switch (screenId) {

		case 6: // '\006'
			switch (gameState) {
			case 1: // '\001'
				lastKey = key;
				// Key -7 pauses into screen 18. Key 0 toggles active no faster than every 500 ms,
				// and on pausing it draws image 14 over the frame and forces a repaint.
				if (key == -7) {
					active = false;
					changeScreen(18);
				} else if (key == Canvas.KEY_NUM0
						&& System.currentTimeMillis() - lastToggleTime > 500L) {
					active = !active;
					lastToggleTime = System.currentTimeMillis();
					if (!active) {
						try {
							offscreenGraphics.drawImage(Image
									.createImage("/14.png"), 64, 64, Graphics.HCENTER | Graphics.VCENTER);
						} catch (Exception exception) {
						}
						gameScreen.repaint();
						gameScreen.serviceRepaints();
					}
				}
				break;
			// In the air, direction keys are fed to tricks until mid-flight or until a trick is
			// chosen. Keys 2 or -1 give direction 0, 6 or -4 give 1, 8 or -2 give 2, and 4 or -3
			// give 3.
			case 2: // '\002'
				if (frame > flightLength / 2)
					return;
				if (currentTrick != null)
					return;
				int dir = -1;
				switch (key) {
				case -4: // '\uFFFC'
				case Canvas.KEY_NUM6:
					dir = 1;
					break;

				case -3: // '\uFFFD'
				case Canvas.KEY_NUM4:
					dir = 3;
					break;

				case -2: // '\uFFFE'
				case Canvas.KEY_NUM8:
					dir = 2;
					break;

				case -1: // '\uFFFF'
				case Canvas.KEY_NUM2:
					dir = 0;
					break;
				}
				// Result 0 hides the targets, so no more input counts for this jump.
				switch (tricks.addKey(dir)) {
				case 0: // '\0'
					hideTargets();
					return;
				case 1: // '\001'
					currentTrick = tricks.getCompletedTrick();
					int steps = currentTrick.steps;
					if (lowPath)
						steps += 3;
					else
						steps++;
					// The trick steps are spread across the remaining flight, with 2 spare slots.
					// For example, flightLength 25 and steps=4 give 4 frames per step. The interval
					// is kept at least 1 so the modulo in updateGame never divides by 0.
					stepInterval = flightLength / (steps + 2);
					if (stepInterval == 0)
						stepInterval++;
					stepCounter = 0;
					hideTargets();
					break;
				// Any other result keeps the sequence open and shows the arrows tricks still
				// allows.
				default:
					boolean arrows[] = tricks.getArrows();
					for (int i = 0; i < arrowSprites.length; i++)
						arrowSprites[i].setVisible(arrows[i]);

					break;
				}
				break;
			// Restarts riding only after the crash animation reaches its last frame.
			case 3: // '\003'
				if (ballSprite.getFrame() == 5) {
					resetBall();
					startPlay();
				}
				break;
			// Any key on the final score box ends the game and goes to screen 12.
			case 4: // '\004'
				cleanupGame();
				changeScreen(12);
				break;
			}
			break;
		}
	}

	/**
	 * The trick screen checks each released key against the trick's directions, and -7 or -11
	 * return to the list. On the play screen a release stops hold handling.
	 */
	public void keyReleased(int key) {
		switch (screenId) {

		case 19: // '\023'
			switch (phase) {
			case 0: // '\0'
			case 1: // '\001'
				int dir = -1;
				switch (key) {
				case -4: // '\uFFFC'
				case Canvas.KEY_NUM6:
					dir = 1;
					break;

				case -3: // '\uFFFD'
				case Canvas.KEY_NUM4:
					dir = 3;
					break;

				case -2: // '\uFFFE'
				case Canvas.KEY_NUM8:
					dir = 2;
					break;

				case -1: // '\uFFFF'
				case Canvas.KEY_NUM2:
					dir = 0;
					break;

				// After changeScreen, leaveScreen has cleared currentTrick, so the direction check
				// below does nothing.
				case -7: // '\uFFF9'
				case -11: // '\uFFF5'
					changeScreen(11);
					break;
				}
				// Keys must match the trick's directions in order. A single-direction trick
				// goes straight to phase 2.
				if (currentTrick != null
						&& dir == currentTrick.directions[phase != 0 ? 1
								: 0]) {
					if (phase == 0 && currentTrick.directions.length > 1) {
						phase = 1;
						break;
					}
					phase = 2;
					subPhase = 0;
				}
				break;

			case 2: // '\002'
				switch (key) {
				case -7: // '\uFFF9'
				case -11: // '\uFFF5'
					changeScreen(11);
					break;
				}
				break;
			}
			break;

		case 6: // '\006'
			lastKey = -99;
			break;
		}
	}

	/**
	 * Moves the rider left. Away from the left margin of 12 only playerX moves. At the margin the
	 * background scrolls while playerX falls, keeping screenX, until scrollX reaches 0, and then
	 * playerX may fall to 1.
	 */
	private void stepBack() {
		if (screenX > 12)
			playerX--;
		else if (scrollX < 0) {
			playerX--;
			scrollX++;
		} else if (playerX > 1)
			playerX--;
	}

	/**
	 * Mirror of stepBack: free movement below screenX 72, then scrolling down to scrollX -48, then
	 * free movement up to screenX 84.
	 */
	private void stepForward() {
		if (screenX < 72)
			playerX++;
		else if (scrollX > -48) {
			playerX++;
			scrollX--;
		} else if (screenX < 84)
			playerX++;
	}

	/**
	 * Moves right one step in flight and updates screenX directly. Returns false only when
	 * scrolling is done and playerX has reached 133, which makes updateGame land at once.
	 */
	private boolean advanceRight() {
		if (screenX < 54) {
			playerX++;
			screenX++;
		} else if (scrollX > -48) {
			playerX++;
			scrollX--;
		} else if (playerX < 133) {
			playerX++;
			screenX++;
		} else
			return false;
		return true;
	}

	/**
	 * Moves left one step in flight; returns false only when scrolling is done and playerX is at 1
	 * or less.
	 */
	private boolean advanceLeft() {
		if (screenX > 30) {
			playerX--;
			screenX--;
		} else if (scrollX < -1) {
			playerX -= 2;
			scrollX++;
		} else if (playerX > 1)
			playerX--;
		else
			return false;
		return true;
	}

	/**
	 * Moves the rider up 2 pixels per call while playerY is above -130.
	 */
	private void liftUp() {
		if (playerY > 10)
			playerY -= 2;
		else if (playerY > -130)
			playerY -= 2;
	}

	/**
	 * Moves the rider down 2 pixels per call; updateGame calls it one to three times per frame on
	 * the way down.
	 */
	private void dropDown() {
		if (playerY < 10)
			playerY += 2;
		else if (playerY > -2)
			playerY += 2;
		else if (playerY < 17)
			playerY += 2;
	}

	/**
	 * Turns the pose one step forward on the 16-pose ring and shows the left flap. pose is read
	 * back from the sprite, so 15 wraps to 0.
	 */
	private void nextFrame() {
		if (rightFlap == null)
			return;
		if (rightFlap.isVisible()) {
			leftFlap.setVisible(true);
			rightFlap.setVisible(false);
		}
		// Poses form a 16-step ring; the flap sprite shown switches when the visible one reports
		// isVisible.
		leftFlap.setFrame((pose + 1) % 16);
		rightFlap.setFrame((pose + 1) % 16);
		pose = rightFlap.getFrame();
	}

	/**
	 * Turns the pose one step back, adding 16 before the modulo so 0 wraps to 15, and shows the
	 * right flap.
	 */
	private void prevFrame() {
		if (leftFlap == null)
			return;
		if (leftFlap.isVisible()) {
			leftFlap.setVisible(false);
			rightFlap.setVisible(true);
		}
		leftFlap.setFrame((pose - 1 + 16) % 16);
		rightFlap.setFrame((pose - 1 + 16) % 16);
		pose = rightFlap.getFrame();
	}

	/**
	 * Finds the zone under the rider's leg point, which is the player position plus the visible
	 * flap's leg offset. For example, playerX 88 and playerY 100 with the left flap at pose 5
	 * (offset 4, 12) gives point 92, 112, inside the row 75, 90, 101, 135, so zone 1.
	 */
	public int getZone() {
		if (leftFlap == null || rightFlap == null)
			return -1;
		// The first row that contains the point wins; the far edges are exclusive.
		for (int i = 0; i < hitZones.length; i++)
			if (playerX + getLegX() < hitZones[i][2]
					&& playerX + getLegX() >= hitZones[i][0]
					&& playerY + getLegY() < hitZones[i][3]
					&& playerY + getLegY() >= hitZones[i][1])
				return hitZones[i][4];

		return 0;
	}

	/**
	 * The leg offset depends on which flap is visible, since the two image sets differ slightly
	 * per pose.
	 */
	public int getLegX() {
		if (leftFlap.isVisible())
			return legOffsetsLeft[pose][0];
		else
			return legOffsetsRight[pose][0];
	}

	public int getLegY() {
		if (leftFlap.isVisible())
			return legOffsetsLeft[pose][1];
		else
			return legOffsetsRight[pose][1];
	}

	/**
	 * Returns to riding: both flaps exist, the left one shows the current pose, and the hold timer
	 * restarts so the first key tick waits its full interval.
	 */
	private void startPlay() {
		try {
			ensureLeftFlap();
			ensureRightFlap();
		} catch (Exception exception) {
		}
		gameState = 1;
		if (leftFlap != null && rightFlap != null) {
			leftFlap.setVisible(true);
			rightFlap.setVisible(false);
			leftFlap.setFrame(pose);
			rightFlap.setFrame(pose);
		}
		// Resets the timer that rate-limits held speed keys.
		lastTickTime = System.currentTimeMillis();
	}

	/**
	 * Hides the flaps and, through stopFlight, releases the flaps, the ball and the sprite-loaded
	 * flag.
	 */
	private void stopFlightSprites() {
		if (leftFlap != null)
			leftFlap.setVisible(false);
		if (rightFlap != null)
			rightFlap.setVisible(false);
		stopFlight();
	}

	/**
	 * Starts a jump: fixes the side, shows the flight sprite and target arrows, and sizes the
	 * flight from speedY.
	 */
	public void launch() {
		if (speedY < 2)
			speedY = 1;
		// Between 75 and 101 lowPath keeps its last value.
		if (playerX < 75)
			lowPath = true;
		if (playerX > 101)
			lowPath = false;
		createPlayerSprite();
		if (options[1])
			try {
				DeviceControl.startVibra(50, 100L);
			} catch (Exception exception) {
			}
		gameState = 2;
		// 2.5 times speedY plus 5 in integer steps: speedY 8 gives 16 + 4 + 5 = 25 frames, and the
		// floor of 1 gives 7.
		flightLength = speedY * 2 + speedY / 2 + 5;
		frame = 0;
		padSprite.setVisible(true);
		// tricks is told the side before getArrows, so the first targets shown match this jump.
		tricks.startJump(lowPath);
		boolean arrows[] = tricks.getArrows();
		for (int i = 0; i < arrowSprites.length; i++)
			arrowSprites[i].setVisible(arrows[i]);

		currentTrick = null;
		stepCounter = 0;
		lastKey = -99;
		if (playerSprite != null)
			playerSprite.setVisible(true);
	}

	/**
	 * Ends a jump: scores and shows a finished trick, then puts the rider back on the wave at y
	 * 82. Riding resumes unless an unfinished trick turns it into a crash.
	 */
	public void land() {
		boolean scored = false;
		if (options[1])
			try {
				DeviceControl.startVibra(50, 100L);
			} catch (Exception exception) {
			}
		if (playerSprite != null)
			playerSprite.setVisible(false);
		try {
			// Points are scored only when the trick finished exactly at the end of the flight and
			// removeFrom reports it done. Otherwise a pending trick ends in a crash below.
			if (currentTrick != null && currentTrick.removeFrom(spriteList)
					&& frame == flightLength) {
				// Base points come from the trick's table entry. speedY 4 to 7 adds speedY, 8 to 9
				// adds speedY + 2, and 10 or more adds speedY + 4, so base 10 at speedY 9 gives
				// 21.
				int points = currentTrick.entry[4];
				if (speedY >= 4)
					if (speedY < 8)
						points += speedY;
					else if (speedY < 10)
						points += speedY + 2;
					else
						points += speedY + 4;
				score += points;
				// The cap keeps score within the two bytes saveBestScore stores.
				if (score > 20000)
					score = 20000;
				Font savedFont = offscreenGraphics.getFont();
				Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				int width = 0;
				String name = getString(currentTrick.entry[5]);
				String lines[] = new String[6];
				int lineCount = 0;
				// word-wrap the trick name into lines narrower than 80 pixels
				int firstSpace = name.indexOf(' ');
				if (firstSpace < 0)
					firstSpace = name.length();
				String line = name.substring(0, firstSpace);
				firstSpace++;
				String afterFirst;
				if (firstSpace < name.length())
					afterFirst = name.substring(firstSpace);
				else
					afterFirst = "";
				int secondSpace = afterFirst.indexOf(' ');
				if (secondSpace < 0)
					secondSpace = afterFirst.length();
				String word = afterFirst.substring(0, secondSpace);
				secondSpace++;
				String rest;
				if (secondSpace < afterFirst.length())
					rest = afterFirst.substring(secondSpace);
				else
					rest = "";
				while (word.length() > 0) {
					if (smallFont.stringWidth((new StringBuffer()).append(line)
							.append(" ").append(word).toString()) < 80)
						line = (new StringBuffer()).append(line).append(" ")
								.append(word).toString();
					else {
						lines[lineCount] = line;
						lineCount++;
						int lineWidth = smallFont.stringWidth(line);
						if (lineWidth > width)
							width = lineWidth;
						line = word;
					}
					int nextSpace = rest.indexOf(' ');
					if (nextSpace < 0)
						nextSpace = rest.length();
					word = rest.substring(0, nextSpace);
					// The condition uses nextSpace + 1 < length, so a single trailing word is
					// dropped into word on the next pass only if followed by text. The loop ends
					// when word is empty.
					if (nextSpace + 1 < rest.length())
						rest = rest.substring(nextSpace + 1);
					else
						rest = "";
				}

				int lastWidth = smallFont.stringWidth(line);
				if (lastWidth > width)
					width = lastWidth;
				lines[lineCount] = line;
				lineCount++;
				String pointsText = (new StringBuffer()).append(getString(43)).append(
						" ").append(points).toString();
				int pointsWidth = smallFont.stringWidth(pointsText);
				if (pointsWidth > width)
					width = pointsWidth;
				lines[lineCount] = pointsText;
				lineCount++;
				// Each line takes the font height plus 2, with 2 more for the border.
				int height = (smallFont.getHeight() + 2) * lineCount;
				height += 2;
				offscreenGraphics.setFont(smallFont);
				offscreenGraphics.setColor(0xffffff);
				offscreenGraphics.fillRoundRect((128 - width) / 2 - 5,
						(128 - height - 5) / 2, width + 11, height + 2, 10, 10);
				offscreenGraphics.setColor(0);
				offscreenGraphics.drawRoundRect((128 - width) / 2 - 6,
						(128 - height - 5) / 2 - 1, width + 12, height + 3, 10, 10);
				for (int i = 0; i < lineCount; i++)
					offscreenGraphics.drawString(lines[i], 64,
							(128 - height) / 2 + i
									* (smallFont.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);

				offscreenGraphics.setFont(savedFont);
				playSound(1);
				scored = true;
				// The box is pushed to the screen at once, and active stays false while the thread
				// sleeps 750 ms so the box stays up.
				gameScreen.repaint();
				gameScreen.serviceRepaints();
				active = false;
				try {
					Thread.sleep(750L);
				} catch (Exception exception) {
				}
				active = true;
			}
		} catch (Exception exception) {
		}
		// Pose 9 for the low side and pose 5 otherwise; y 82 sits just under the takeoff line at
		// 80, and speedY 3 is the starting speed on the wave.
		if (lowPath)
			pose = 9;
		else
			pose = 5;
		// Brings playerX in line with where the rider was last drawn.
		if (screenX < 75)
			playerX = screenX - scrollX;
		speedY = 3;
		playerY = 82;
		releaseFlightSprite();
		if (!scored && currentTrick != null)
			crash();
		else
			startPlay();
	}

	/**
	 * Switches to the crash state: hides the flaps, vibrates for 300 ms when enabled, and starts
	 * the ball animation at the rider's position.
	 */
	public void crash() {
		if (leftFlap != null)
			leftFlap.setVisible(false);
		if (rightFlap != null)
			rightFlap.setVisible(false);
		if (options[1])
			try {
				DeviceControl.startVibra(50, 300L);
			} catch (Exception exception) {
			}
		createBallSprite();
		gameState = 3;
		if (ballSprite != null) {
			ballSprite.setVisible(true);
			ballSprite.setFrame(0);
			ballSprite.setPosition(screenX, playerY);
		}
		// The fall animation starts from at most y 115, where it snaps to the ground.
		if (playerY > 115)
			playerY = 115;
	}

	/**
	 * Puts the rider back on the wave after a crash: x clamped to 10 to 168, y 105, zero speed,
	 * pose 5; the ball is removed.
	 */
	public void resetBall() {
		if (playerX < 10)
			playerX = 10;
		if (playerX > 168)
			playerX = 168;
		playerY = 105;
		speedY = 0;
		speedX = 0;
		pose = 5;
		if (ballSprite != null)
			ballSprite.setVisible(false);
		spriteList.remove(ballSprite);
		ballSprite = null;
		System.gc();
	}

	/**
	 * Ends the round: shows the score box from updateGame, plays sound 3, and saves a timed score
	 * if it is the best.
	 */
	public void endRound() {
		gameState = 4;
		playSound(3);
		if (!noTimer)
			saveScoreIfBetter(score);
	}

	/**
	 * A takeoff needs the leg point outside zone 1. On the left side (x below 75) the pose must be
	 * 12 to 14, and on the right side (x above 101) 0 to 2; anything between fails.
	 */
	public boolean canTakeOff() {
		if (getZone() == 1)
			return false;
		if (playerX < 75 && pose > 11 && pose < 15)
			return true;
		return playerX > 101 && pose < 3;
	}

	/**
	 * Moves each speed one step toward zero.
	 */
	private void decayVelocity() {
		if (speedY > 0)
			speedY--;
		if (speedY < 0)
			speedY++;
		if (speedX > 0)
			speedX--;
		if (speedX < 0)
			speedX++;
	}

	private int abs(int value) {
		if (value < 0)
			return -value;
		else
			return value;
	}

	/**
	 * Zero counts as positive.
	 */
	private int sign(int value) {
		if (value < 0)
			return -1;
		else
			return 1;
	}

	/**
	 * Divides by 3 and rounds to nearest on the magnitude, keeping the sign: 7 gives 2, 8 gives 3,
	 * -8 gives -3.
	 */
	private int roundDiv3(int value) {
		int valueSign = sign(value);
		int magnitude = abs(value);
		if (magnitude % 3 < 2)
			return (magnitude / 3) * valueSign;
		else
			return (magnitude / 3 + 1) * valueSign;
	}

	/**
	 * Hides the direction arrows and their pad, which closes trick input for this jump.
	 */
	private void hideTargets() {
		for (int i = 0; i < arrowSprites.length; i++)
			arrowSprites[i].setVisible(false);

		padSprite.setVisible(false);
	}

	/**
	 * Adds the pad and arrows to the list hidden at their fixed positions, loading them first if
	 * needed; failures are swallowed.
	 */
	private void setupSprites() {
		try {
			if (!fontLoaded)
				loadGameSprites();
			padSprite.setVisible(false);
			padSprite.setPosition(58, 7);
			spriteList.add(padSprite);
			for (int i = 0; i < arrowSprites.length; i++) {
				spriteList.add(arrowSprites[i]);
				arrowSprites[i].setPosition(arrowPositions[i][0],
						arrowPositions[i][1]);
				arrowSprites[i].setVisible(false);
			}

			if (ballSprite != null)
				ballSprite.setVisible(false);
		} catch (Exception exception) {
		}
	}

	/**
	 * Image 5 with 6 frames, used for the crash animation that updateGame steps from 0 to 5.
	 */
	private void createBallSprite() {
		if (ballSprite == null) {
			ballSprite = createSprite(5, 6);
			spriteList.add(ballSprite);
		}
	}

	/**
	 * Lets tricks release its flight sprite and removes it from the list.
	 */
	private void releaseFlightSprite() {
		tricks.releaseFlightSprite();
		spriteList.remove(playerSprite);
		playerSprite = null;
		System.gc();
	}

	public void stopFlight() {
		if (leftFlap != null)
			leftFlap.setVisible(false);
		if (rightFlap != null)
			rightFlap.setVisible(false);
		releaseSprites();
	}

	/**
	 * Ends a game: removes the trick and every game sprite from the list. Clearing gameScreen
	 * makes the next visit to screen 6 build a new game, and noTimer returns to timed play.
	 */
	public void cleanupGame() {
		if (currentTrick != null && spriteList != null)
			currentTrick.removeFrom(spriteList);
		currentTrick = null;
		if (padSprite != null) {
			padSprite.setVisible(false);
			spriteList.remove(padSprite);
		}
		if (arrowSprites != null) {
			for (int i = 0; i < arrowSprites.length; i++) {
				arrowSprites[i].setVisible(false);
				spriteList.remove(arrowSprites[i]);
			}

		}
		if (rightFlap != null)
			rightFlap.setVisible(false);
		if (leftFlap != null)
			leftFlap.setVisible(false);
		if (ballSprite != null)
			ballSprite.setVisible(false);
		if (playerSprite != null)
			playerSprite.setVisible(false);
		spriteList.remove(ballSprite);
		spriteList.remove(rightFlap);
		spriteList.remove(leftFlap);
		spriteList.remove(playerSprite);
		ballSprite = null;
		rightFlap = null;
		leftFlap = null;
		playerSprite = null;
		// Clearing noTimer makes the next game timed unless command 11 sets it again.
		noTimer = false;
		active = false;
		pendingPause = false;
		gameScreen = null;
	}

	/**
	 * Images numbered above 14 are loaded from the /add folder. Returns null if loading fails, so
	 * callers that may see a missing image check for null.
	 */
	public Sprite createSprite(int number, int frames) {
		try {
			if (number > 14)
				return new Sprite(Image.createImage(
						(new StringBuffer()).append("/add/").append(number)
								.append(".png").toString()), frames);
			else
				return new Sprite(Image.createImage(
						(new StringBuffer()).append("/").append(number)
								.append(".png").toString()), frames);
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Draws the trick screen: the background at trickScrollX and the wave, still in phases 0 and 1
	 * and animated by tick in phase 2. Then come the direction pads with their arrows, the awaited
	 * one blinking, and the rider or trick sprite.
	 */
	private void drawTrickScreen() {
		switch (screenId) {
		case 19: // '\023'
			switch (phase) {
			default:
				break;

			case 0: // '\0'
			case 1: // '\001'
			case 2: // '\002'
				offscreenGraphics.drawImage(backgrounds[0], trickScrollX, 0, Graphics.TOP | Graphics.LEFT);
				directGraphics.drawPixels(waveFrames[phase != 2 ? 0 : tick % 3], true, 0, 88, 88 + trickScrollX, 78, 88, 50, 0, 4444);
				directGraphics.drawPixels(waveFrames[phase != 2 ? 0 : tick % 3], true, 0, 88, trickScrollX, 78, 88, 50, 8192, 4444);
				// The first pad sits at 58, 7 with the first direction's arrow, which blinks on
				// even subPhase values in phase 0.
				if (padSprite != null && currentTrick != null) {
					padSprite.setPosition(58, 7);
					padSprite.paint(offscreenGraphics);
					arrowSprites[currentTrick.directions[0]].setPosition(arrowPositions[currentTrick.directions[0]][0], arrowPositions[currentTrick.directions[0]][1]);
					if (phase == 0) {
						if (subPhase % 2 == 0)
							arrowSprites[currentTrick.directions[0]].paint(offscreenGraphics);
					} else {
						arrowSprites[currentTrick.directions[0]].paint(offscreenGraphics);
					}
				}
				if (phase != 0)
					offscreenGraphics.setFont(Font.getDefaultFont());
				// A second direction gets a second pad 1.5 pad widths to the right, and its arrow
				// blinks in phase 1.
				if (currentTrick != null && currentTrick.directions != null && currentTrick.directions.length > 1) {
					if (padSprite != null) {
						padSprite
								.setPosition(58 + padSprite.frameWidth + padSprite.frameWidth / 2,
										7);
						padSprite.paint(offscreenGraphics);
						arrowSprites[currentTrick.directions[1]]
								.setPosition(arrowPositions[currentTrick.directions[1]][0]
										+ padSprite.frameWidth + padSprite.frameWidth / 2,
										arrowPositions[currentTrick.directions[1]][1]);
						if (phase == 1) {
							if (subPhase % 2 == 0)
								arrowSprites[currentTrick.directions[1]].paint(offscreenGraphics);
						} else {
							arrowSprites[currentTrick.directions[1]].paint(offscreenGraphics);
						}
					}
					if (phase != 1)
						offscreenGraphics.setFont(Font.getDefaultFont());
				}
				// In phase 2 the trick sprite shows only while subPhase is 1, and the return skips
				// the rider paint below.
				if (phase == 2) {
					if (currentTrick != null && currentTrick.sprite != null)
						if (subPhase == 1)
							currentTrick.sprite.paint(offscreenGraphics);
						else
							playerSprite.paint(offscreenGraphics);
					return;
				}
				if (playerSprite != null)
					playerSprite.paint(offscreenGraphics);
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Screens 6 and 19 copy the offscreen frame. Screen 17 clears to black first and falls into
	 * the logo case, and screens 15 and 16 draw their logo centered at 64, 64.
	 */
	public void paint(Graphics graphics) {
		switch (screenId) {

		case 6: // '\006'
		case 19: // '\023'
			graphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;

		case 17: // '\021'
			graphics.setColor(0);
			graphics.fillRect(0, 0, 128, 128);
			// falls through to draw the splash image

		case 15: // '\017'
		case 16: // '\020'
			if (overlayImage != null)
				graphics.drawImage(overlayImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	/**
	 * Reads a record from the BYTES store. An exception or a length mismatch gives a zeroed array
	 * of the requested length.
	 */
	private byte[] loadRecord(int id, int length) {
		byte bytes[] = null;
		try {
			RecordStore recordstore = RecordStore.openRecordStore("BYTES",
					false);
			bytes = recordstore.getRecord(id);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			bytes = new byte[length];
		}
		// Callers index fixed positions, so a record of another size is replaced by zeros.
		if (length != bytes.length)
			bytes = new byte[length];
		return bytes;
	}

	private void saveRecord(byte bytes[], int id) {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("BYTES", true);
			// setRecord needs record id to exist, so placeholder one-byte records are added until
			// it does. Record ids start at 1.
			while (recordstore.getNumRecords() < id)
				recordstore.addRecord(bytes, 0, 1);
			recordstore.setRecord(id, bytes, 0, bytes.length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Reads flags from the BOOLS store, where a stored 0 means true. A missing store or a record
	 * shorter than count throws, and the catch sets every flag true.
	 */
	private boolean[] loadBools(int id, int count) {
		boolean flags[] = new boolean[count];
		try {
			RecordStore recordstore = RecordStore.openRecordStore("BOOLS",
					false);
			byte record[] = recordstore.getRecord(id);
			// Any nonzero byte leaves the flag false.
			for (int i = 0; i < count; i++)
				if (record[i] == 0)
					flags[i] = true;

			recordstore.closeRecordStore();
		} catch (Exception exception) {
			for (int i = 0; i < count; i++)
				flags[i] = true;

		}
		return flags;
	}

	/**
	 * Writes the inverse of loadBools: true is stored as 0 and false as 1.
	 */
	private void saveBools(boolean flags[], int id) {
		byte bytes[] = new byte[flags.length];
		for (int i = 0; i < flags.length; i++)
			bytes[i] = ((byte) (flags[i] ? 0 : 1));

		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("BOOLS", true);
			while (recordstore.getNumRecords() < id)
				recordstore.addRecord(bytes, 0, 1);
			recordstore.setRecord(id, bytes, 0, bytes.length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Loads the language file for the code given, such as "en", into langData.
	 */
	private void loadLanguage(String language) {
		try {
			InputStream inputstream = getClass().getResourceAsStream(
					(new StringBuffer()).append("/").append(language).append(".lng")
							.toString());
			byte header[] = new byte[2];
			new DataInputStream(inputstream).readFully(header, 0, 2);
			// The header is a two-byte little-endian total length that counts the header itself,
			// so 2 is subtracted. langData is set only when the whole body is read. A shorter
			// file leaves it null, and init then calls destroyApp.
			int length = ((header[1] + 256) % 256 << 8 | (header[0] + 256) % 256) - 2;
			byte body[] = new byte[length];
			new DataInputStream(inputstream).readFully(body);
			langData = body;
			inputstream.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * Reads string id from langData. After the increment, string k's start offset is the
	 * little-endian pair at bytes 2k+3 and 2k+4 and its end the pair after, so each end doubles as
	 * the next string's start.
	 */
	public static String getString(int id) {
		id++;
		int entry = id * 2;
		int end = (langData[entry + 4] + 256) % 256 << 8
				| (langData[entry + 3] + 256) % 256;
		int start = (langData[entry + 2] + 256) % 256 << 8
				| (langData[entry + 1] + 256) % 256;
		byte bytes[] = new byte[end - start];
		System.arraycopy(langData, start, bytes, 0, bytes.length);
		// first byte selects the encoding: 0 = 8-bit, 1 = UTF-16LE, 2 = modified UTF-8
		switch (langData[0]) {

		case 0: // '\0'
			return (new String(bytes, 0, bytes.length)).replace('\r', '\n');

		case 1: // '\001'
			// Builds each char from two little-endian bytes; an odd trailing byte is ignored.
			StringBuffer stringbuffer = new StringBuffer(bytes.length / 2);
			for (int i = 0; i < bytes.length - 1; i += 2)
				stringbuffer
						.append((char) ((bytes[i + 1] + 256) % 256 << 8 | (bytes[i] + 256) % 256));

			return stringbuffer.toString().replace('\r', '\n');

		case 2: // '\002'
			// readUTF expects a 2-byte big-endian length first, so one is added before the raw
			// bytes.
			byte prefixed[] = new byte[bytes.length + 2];
			prefixed[0] = (byte) (bytes.length >>> 8);
			prefixed[1] = (byte) bytes.length;
			System.arraycopy(bytes, 0, prefixed, 2, bytes.length);
			try {
				return (new DataInputStream(new ByteArrayInputStream(prefixed)))
						.readUTF().replace('\r', '\n');
			} catch (Exception exception) {

				return null;
			}
		}
		return null;
	}

	/**
	 * Plays resource number.ott when sound is on; failures are ignored.
	 */
	private void playSound(int number) {
		if (!options[0])
			return;
		InputStream inputstream = getClass().getResourceAsStream(
				(new StringBuffer()).append("/").append(number).append(".ott")
						.toString());
		if (inputstream != null) {
			try {
				// At most 150 bytes are read, so longer tunes are cut off.
				byte data[] = new byte[150];
				inputstream.read(data);
				inputstream.close();
				Sound sound = new Sound(data, 1);
				sound.init(data, 1);
				if (sound != null && sound.getState() == 1) {
					sound.play(1);
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Lets another class lower a game's timeLeft; returns the new value.
	 */
	public static long subtractTime(Flowboarding flowboarding, long time) {
		return (flowboarding.timeLeft -= time);
	}

	/**
	 * Starting is delegated to GameHost.instance.
	 */
	public void startApp() {
		GameHost.instance.start();
	}

	/**
	 * Registers this game with GameHost so it can reach it.
	 */
	public Flowboarding() {
		GameHost.game = this;
	}

	/**
	 * Wraps offscreenGraphics so wave pixels can be drawn straight into the offscreen image.
	 */
	private DirectGraphics directGraphics;

	static {
		// One x, y pair per pose, going round a ring of 16 steps; the riding physics scales them
		// by speed.
		ringOffsets = (new int[][] { new int[] { -1, -2 },
				new int[] { -2, -2 }, new int[] { -2, -1 },
				new int[] { -2, 0 }, new int[] { -2, 1 }, new int[] { -2, 2 },
				new int[] { -1, 2 }, new int[] { 0, 2 }, new int[] { 1, 2 },
				new int[] { 2, 2 }, new int[] { 2, 1 }, new int[] { 2, 0 },
				new int[] { 2, -1 }, new int[] { 2, -2 }, new int[] { 1, -2 },
				new int[] { 0, -2 } });
		// Rows are left, top, right (exclusive), bottom (exclusive) and zone number; getZone
		// returns the zone of the first row that contains the point.
		hitZones = (new int[][] { new int[] { 0, 105, 30, 135, 1 },
				new int[] { 75, 90, 101, 135, 1 },
				new int[] { 146, 105, 176, 135, 1 },
				new int[] { 60, 90, 75, 135, 2 },
				new int[] { 101, 90, 116, 135, 2 },
				new int[] { 45, 90, 60, 100, 3 },
				new int[] { 30, 100, 60, 110, 3 },
				new int[] { 116, 90, 131, 100, 3 },
				new int[] { 116, 100, 146, 110, 3 },
				new int[] { 30, 110, 60, 135, 4 },
				new int[] { 116, 110, 146, 135, 4 } });
		// Rows by the magnitude of speedY from 0 to 6, columns by zone minus one clamped to 0;
		// each value is the gain of one up-key tick.
		speedTable = (new int[][] { new int[] { 1, 2, 3, 5 },
				new int[] { 1, 2, 3, 4 }, new int[] { 2, 2, 3, 3 },
				new int[] { 2, 2, 3, 3 }, new int[] { 1, 2, 3, 3 },
				new int[] { 1, 2, 3, 3 }, new int[] { 1, 1, 2, 2 } });
		// Per-pose x, y offset of the leg point used for zone checks while the left flap shows;
		// legOffsetsRight serves the right flap.
		legOffsetsLeft = (new int[][] { new int[] { 6, 13 }, new int[] { 5, 13 },
				new int[] { 7, 14 }, new int[] { 8, 15 }, new int[] { 8, 13 },
				new int[] { 4, 12 }, new int[] { 4, 11 }, new int[] { 3, 11 },
				new int[] { 3, 11 }, new int[] { 4, 11 }, new int[] { 4, 14 },
				new int[] { 5, 14 }, new int[] { 5, 14 }, new int[] { 4, 13 },
				new int[] { 5, 13 }, new int[] { 5, 13 } });
		legOffsetsRight = (new int[][] { new int[] { 6, 13 }, new int[] { 5, 13 },
				new int[] { 7, 14 }, new int[] { 9, 15 }, new int[] { 8, 13 },
				new int[] { 4, 13 }, new int[] { 3, 12 }, new int[] { 3, 11 },
				new int[] { 3, 12 }, new int[] { 4, 11 }, new int[] { 4, 14 },
				new int[] { 5, 15 }, new int[] { 5, 14 }, new int[] { 4, 13 },
				new int[] { 5, 13 }, new int[] { 4, 12 } });
		// Arrow position for each direction 0 to 3, matching the first pad at 58, 7.
		arrowPositions = (new int[][] { new int[] { 62, 7 },
				new int[] { 65, 11 }, new int[] { 62, 14 },
				new int[] { 58, 11 } });
	}
}
