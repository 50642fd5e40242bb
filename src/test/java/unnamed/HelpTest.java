/*
 * Walks the Help list and the trick screen (screenId 19), where the game runs and reacts to a
 * trick's keys with its phase going 0, 1, 2. The @After method leaves the trick screen if a test
 * ended on it, then presses Back up to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

// Help: the instructions, the tricks, and the trick screen that shows each one on its keys.
public class HelpTest {
	@After
	public void backToTheMenu() throws Exception {
		// The trick screen is left with the right soft key, as the second test shows, before Back
		// can lead on.
		if (Phone.number("screenId") == 19)
			Phone.press("SOFT2");
		Phone.backToMenu();
	}

	@Test
	public void helpShowsTheInstructionsAndTheThirteenTricks() throws Exception {
		Phone.start();
		Phone.choose("Help");
		List tricks = (List) Phone.shown();
		assertEquals("Tricks", tricks.getTitle());
		// 13 tricks plus the "Help" entry at index 0.
		assertEquals(14, tricks.size());
		assertEquals("Backside Air", tricks.getString(1));
		assertEquals("Frontflip", tricks.getString(13));
		// "Help" inside the Tricks list opens the instructions alert.
		Phone.choose("Help");
		Alert instructions = (Alert) Phone.shown();
		assertEquals("Help", instructions.getTitle());
		assertTrue(instructions.getString().startsWith("4 and 6 turn the board"));
		Phone.command("OK");
		assertEquals("Tricks", Phone.title());
	}

	@Test
	public void aOneKeyTrickPlaysOnItsKeyAndTheRightSoftKeyGoesBack() throws Exception {
		Flowboarding game = Phone.start();
		Phone.choose("Help");
		Phone.choose("Backside Air");
		assertEquals(19, Phone.number("screenId"));
		assertTrue(game.active);
		Phone.press("DOWN");
		// DOWN is not this trick's key, so nothing starts.
		assertEquals(0, Phone.number("phase"));
		Phone.press("UP");
		// Its one key, UP, goes straight to phase 2.
		assertEquals(2, Phone.number("phase"));
		// it rises, plays the trick's frames, comes down and waits for the key again
		long end = Phone.deadline(5000);
		while (Phone.number("subPhase") != 1)
			Phone.tick(end);
		while (Phone.number("phase") != 0)
			Phone.tick(end);
		Phone.press("SOFT2");
		assertEquals("Tricks", Phone.title());
		assertFalse(game.active);
	}

	@Test
	public void aTwoKeyTrickWaitsForBothKeysInOrder() throws Exception {
		Phone.start();
		Phone.choose("Help");
		Phone.choose("Kickflip");
		Phone.press("RIGHT");
		assertEquals(1, Phone.number("phase"));
		Phone.press("LEFT");
		// A wrong second key leaves the trick waiting in phase 1.
		assertEquals(1, Phone.number("phase"));
		Phone.press("RIGHT");
		assertEquals(2, Phone.number("phase"));
	}
}
