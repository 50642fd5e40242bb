/*
 * Rides whole games through Phone: each test starts at the menu, presses keys, then reads the
 * game's private fields and the "BYTES" record store. As these tests use it, gameState is 1 while
 * riding, 2 in the air, 3 after a crash and 4 once the round ends. The @After method brings any
 * state back to the menu for the next test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// A game as a player rides it: keys on the phone, while MicroEmulator runs the MIDlet.
public class GameTest {
	@After
	public void backToTheMenu() throws Exception {
		// Runs even after a failed assertion, so a test stuck mid-game does not leave the next one
		// off the menu.
		Phone.leaveGame();
	}

	@Test
	public void timedGameScoresATrickAndEndsWithGameOverKeepingTheBestScore() throws Exception {
		Flowboarding game = Phone.start();
		Phone.resetBestScore();
		Phone.choose("New game");
		// Read before the ride, so the drop afterwards shows the round clock counted during the
		// ride.
		int clock = Phone.number("timeLeft");
		Phone.takeOff();
		assertEquals(2, Phone.number("gameState"));
		assertTrue(Phone.number("timeLeft") < clock);
		// All four show because the seven left-ramp tricks start with up, down, right and left
		// among them.
		assertArrows(new boolean[] { true, true, true, true });
		// UP alone completes the first trick of the table, worth 25 points.
		Phone.press("UP");
		assertEquals("Backside Air", Flowboarding.getString(game.currentTrick.entry[5]));
		long end = Phone.deadline(2000);
		while (game.trickSprite == null)
			Phone.tick(end);
		Phone.awaitLanding();
		assertEquals(1, Phone.number("gameState"));
		assertEquals(25, game.score);
		// the rest of the round, as its clock counts it down
		Flowboarding.subtractTime(game, 90000);
		end = Phone.deadline(2000);
		// Waits both for game over and for the record to hold the score, which may be written
		// after the state changes.
		while (Phone.number("gameState") != 4 || StartTest.record("BYTES")[0] != 25)
			Phone.tick(end);
		// The high byte stays 0 because 25 is below 256.
		assertEquals(0, StartTest.record("BYTES")[1]);
		Phone.press("5");
		Phone.menu();
	}

	@Test
	public void aKeyThatIsNoDirectionEndsTheTrickWithoutACrash() throws Exception {
		Flowboarding game = Phone.start();
		Phone.choose("New game");
		Phone.takeOff();
		Phone.press("5");
		assertArrows(new boolean[4]);
		assertFalse(((Sprite) Phone.field("padSprite")).isVisible());
		Phone.awaitLanding();
		assertEquals(1, Phone.number("gameState"));
		assertNull(game.currentTrick);
		assertEquals(0, game.score);
	}

	@Test
	public void aCrashShowsTheBallThenAKeyRidesOn() throws Exception {
		Phone.start();
		Phone.choose("New game");
		// Drops what was printed so far, so the later check sees only what the crash printed.
		Phone.printed();
		Phone.crash();
		assertTrue(((Sprite) Phone.field("ballSprite")).isVisible());
		Phone.press("5");
		assertEquals(1, Phone.number("gameState"));
		assertNull(Phone.field("ballSprite"));
		String printed = Phone.printed();
		// The printed text is the assertion message, so a failure shows it.
		assertTrue(printed, printed.indexOf("vibra: 300 ms") >= 0);
		assertTrue(printed, printed.indexOf("sound: ") >= 0);
	}

	@Test
	public void practiceHasNoClockAndKeepsNoBestScore() throws Exception {
		Flowboarding game = Phone.start();
		Phone.resetBestScore();
		Phone.choose("Practice");
		Phone.takeOff();
		// Still 90000 after take-off: no clock counts in practice.
		assertEquals(90000, Phone.number("timeLeft"));
		Phone.press("UP");
		Phone.awaitLanding();
		assertEquals(25, game.score);
		Phone.leaveGame();
		// Right after the reset, {0, 0} proves practice saved nothing.
		assertArrayEquals(new byte[] { 0, 0 }, StartTest.record("BYTES"));
	}

	@Test
	public void quitDialogGoesOnOrQuitsKeepingTheBestScore() throws Exception {
		Flowboarding game = Phone.start();
		Phone.resetBestScore();
		Phone.choose("New game");
		Displayable canvas = Phone.shown();
		Phone.takeOff();
		Phone.press("UP");
		Phone.awaitLanding();
		Phone.press("SOFT2");
		assertEquals("Exit", Phone.title());
		assertFalse(game.active);
		int clock = Phone.number("timeLeft");
		Thread.sleep(300);
		// The clock must not move while the quit dialog shows.
		assertEquals(clock, Phone.number("timeLeft"));
		Phone.command("No");
		// No returns to the same canvas object, and the game runs again.
		assertSame(canvas, Phone.shown());
		assertTrue(game.active);
		Phone.press("SOFT2");
		Phone.command("Yes");
		Phone.menu();
		assertArrayEquals(new byte[] { 25, 0 }, StartTest.record("BYTES"));
		// the next game runs on its own clock, not on the quit one's too
		Phone.choose("New game");
		clock = Phone.number("timeLeft");
		Thread.sleep(1000);
		// If the quit game's clock still counted too, about 2000 ms would be lost in this second.
		assertTrue(clock - Phone.number("timeLeft") < 1500);
	}

	@Test
	public void zeroPausesAndGoesOn() throws Exception {
		Flowboarding game = Phone.start();
		Phone.choose("New game");
		// Lets the game run a few steps first, so the pause stops something moving.
		Thread.sleep(300);
		Phone.press("0");
		assertFalse(game.active);
		assertStill();
		// the 0 key toggles at most twice a second
		Thread.sleep(500);
		Phone.press("0");
		assertTrue(game.active);
		assertRuns();
	}

	@Test
	public void theHostsPauseAndResumeBringTheGameBack() throws Exception {
		Flowboarding game = Phone.start();
		Phone.choose("New game");
		Displayable canvas = Phone.shown();
		Thread.sleep(300);
		MIDletAccess host = MIDletBridge.getMIDletAccess();
		// Called as the host itself would on a phone call or similar.
		host.pauseApp();
		assertFalse(game.active);
		int x = Phone.number("playerX");
		assertStill();
		host.startApp();
		assertTrue(game.active);
		assertSame(canvas, Phone.shown());
		// playerX unchanged: the game comes back where it stopped, not restarted.
		assertEquals(x, Phone.number("playerX"));
		assertRuns();
	}

	/**
	 * Over 300 ms the step loop would advance frame and the round clock would lower timeLeft; both
	 * must stay put.
	 */
	private static void assertStill() throws Exception {
		int frame = Phone.number("frame");
		int clock = Phone.number("timeLeft");
		Thread.sleep(300);
		assertEquals(frame, Phone.number("frame"));
		assertEquals(clock, Phone.number("timeLeft"));
	}

	private static void assertRuns() throws Exception {
		int frame = Phone.number("frame");
		int clock = Phone.number("timeLeft");
		Thread.sleep(300);
		assertTrue(Phone.number("frame") > frame);
		assertTrue(Phone.number("timeLeft") < clock);
	}

	/**
	 * Compares each arrow's visibility with the expected flag at the same index.
	 */
	private static void assertArrows(boolean[] shown) throws Exception {
		Sprite[] arrows = (Sprite[]) Phone.field("arrowSprites");
		for (int i = 0; i < arrows.length; i++)
			assertEquals("arrow " + i, shown[i], arrows[i].isVisible());
	}
}
