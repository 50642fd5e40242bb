/*
 * Checks the start-up, the menu and its screens, and reads the record stores directly: "BOOLS" for
 * the options and "BYTES" for the best score. Phone.restart exits and launches again in the same
 * host, so stored records carry over and show what a new start reads back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The start, the menu and its screens, as a player goes through them.
public class StartTest {
	@Test
	public void startShowsTheThreeSplashScreensThenTheMenu() throws Exception {
		// Returns on the first splash, so the loop below sees every screen change.
		Phone.restart();
		long end = Phone.deadline(15000);
		StringBuffer screens = new StringBuffer();
		int screen = -1;
		// Only changes of screenId are appended, so each screen appears once however long it
		// shows; 12 is the menu.
		while (screen != 12) {
			if (Phone.number("screenId") != screen) {
				screen = Phone.number("screenId");
				screens.append(screen).append(' ');
			}
			Phone.tick(end);
		}
		assertEquals("15 16 17 12 ", screens.toString());
		List menu = (List) Phone.shown();
		assertEquals("Flowboarding", menu.getTitle());
		String[] items = new String[menu.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = menu.getString(i);
		assertArrayEquals(new String[] { "New game", "Practice", "High score", "Help", "About",
				"Options", "Exit" }, items);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Phone.start();
		Phone.choose("About");
		Alert about = (Alert) Phone.shown();
		assertEquals("About", about.getTitle());
		assertEquals("A wave riding game\nVersion\n3.1", about.getString());
		Phone.command("OK");
		Phone.menu();
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		Flowboarding game = Phone.start();
		Phone.choose("Exit");
		// After Exit the host no longer runs this MIDlet and shows its launcher.
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
		assertEquals("Launcher", Phone.title());
		// Launched again so later tests find the game at its menu.
		Phone.launch();
		Phone.menu();
	}

	@Test
	public void optionsAreKeptForTheNextStartAndSilenceTheGame() throws Exception {
		Phone.start();
		setOptions(false);
		// 1: off, for sound and vibration
		assertEquals(1, record("BOOLS")[0]);
		assertEquals(1, record("BOOLS")[1]);
		// A new start must read the options back from the store.
		Phone.restart();
		Phone.menu();
		Phone.choose("Options");
		List options = (List) Phone.shown();
		assertFalse(options.isSelected(0));
		assertFalse(options.isSelected(1));
		Phone.command("Back");
		// Clears earlier output so the crash's output alone is checked.
		Phone.printed();
		Phone.choose("New game");
		Phone.crash();
		String printed = Phone.printed();
		Phone.leaveGame();
		// Options go back on before the assertion, so a failure does not leave the other tests
		// silent.
		setOptions(true);
		assertEquals("", printed);
	}

	@Test
	public void highScoreIsResetOnlyOnYes() throws Exception {
		Phone.start();
		RecordStore store = RecordStore.openRecordStore("BYTES", true);
		// 300, low byte first
		byte[] best = { 44, 1 };
		// An empty store gets its first record with id 1; otherwise record 1 is overwritten.
		if (store.getNumRecords() == 0)
			store.addRecord(best, 0, 2);
		else
			store.setRecord(1, best, 0, 2);
		store.closeRecordStore();
		// The game reads the record on start, so it must restart to see 300.
		Phone.restart();
		Phone.menu();
		Phone.choose("High score");
		assertEquals("Score 300", text());
		Phone.command("Reset");
		assertEquals("Are you sure?", text());
		Phone.command("No");
		assertEquals("Score 300", text());
		Phone.command("Reset");
		Phone.command("Yes");
		assertEquals("Score 0", text());
		// Yes also writes zeros to the store, not only to the screen.
		assertArrayEquals(new byte[] { 0, 0 }, record("BYTES"));
		Phone.backToMenu();
	}

	private static void setOptions(boolean on) throws Exception {
		Phone.choose("Options");
		List options = (List) Phone.shown();
		// up to the first item, then down through both
		Phone.press("UP");
		Phone.press("UP");
		for (int i = 0; i < 2; i++) {
			if (i > 0)
				Phone.press("DOWN");
			// SELECT only when the state differs, so the option ends at the wanted state whatever
			// it was.
			if (options.isSelected(i) != on)
				Phone.press("SELECT");
			assertEquals(on, options.isSelected(i));
		}
		Phone.command("Back");
	}

	private static String text() {
		return ((StringItem) ((Form) Phone.shown()).get(0)).getText();
	}

	/**
	 * Reads record 1; opening without create fails if the game never wrote the store.
	 */
	static byte[] record(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}
}
