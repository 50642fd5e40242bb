package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import a.GameHost;

// The phone a test holds: MicroEmulator's Headless host runs the MIDlet in this JVM, and the
// test presses the phone's buttons through the host's input method, as a player would.
public class Phone {
	private static ByteArrayOutputStream printed;

	// The game at its main menu, started once for all tests.
	public static Flowboarding start() throws Exception {
		// printed also marks that the host is up: Headless.main runs once in this JVM.
		if (printed == null) {
			printed = new ByteArrayOutputStream();
			final PrintStream console = System.out;
			System.setOut(new PrintStream(console) {
				public void write(byte[] bytes, int offset, int length) {
					// Synchronized with printed(), as the game's threads write while a test reads
					// and resets.
					synchronized (printed) {
						printed.write(bytes, offset, length);
					}
					super.write(bytes, offset, length);
				}
			});
			// The system class loader, the tests' own, so field() reads the same Flowboarding
			// class and GameHost.game the MIDlet runs.
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.Flowboarding" });
		}
		return menu();
	}

	// Exit from the menu, then a new start of the MIDlet in the same host, which keeps its
	// record stores; returns at once, on the first splash screen.
	public static Flowboarding restart() throws Exception {
		start();
		choose("Exit");
		return launch();
	}

	public static Flowboarding launch() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return GameHost.game;
	}

	public static Flowboarding menu() throws Exception {
		long end = deadline(15000);
		// The menu is the list titled Flowboarding; 15 s covers the splash screens.
		while (!"Flowboarding".equals(title()))
			tick(end);
		return GameHost.game;
	}

	public static Displayable shown() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	public static String title() {
		Displayable shown = shown();
		return shown == null ? null : shown.getTitle();
	}

	// Moves the focus of the shown list to the item.
	private static void focus(String item) throws Exception {
		long end = deadline(5000);
		while (indexOf(item) < 0)
			tick(end);
		List list = (List) shown();
		// One DOWN or UP at a time, checked again after each, until the focus is on the item.
		while (list.getSelectedIndex() != indexOf(item)) {
			press(list.getSelectedIndex() < indexOf(item) ? "DOWN" : "UP");
			tick(end);
		}
	}

	// Selects the item of the shown list, and waits for the screen it leads to.
	public static void choose(String item) throws Exception {
		focus(item);
		Displayable before = shown();
		press("SELECT");
		awaitChange(before);
	}

	// Presses the soft button that shows the command, and waits for the screen it leads to.
	public static void command(String label) throws Exception {
		long end = deadline(5000);
		while (true) {
			Vector buttons = DeviceFactory.getDevice().getSoftButtons();
			for (int i = 0; i < buttons.size(); i++) {
				SoftButton button = (SoftButton) buttons.elementAt(i);
				// Buttons with no command or another label are passed over; the loop waits until
				// the command shows.
				if (button.getCommand() != null && button.getCommand().getLabel().equals(label)) {
					Displayable before = shown();
					press(button.getName());
					awaitChange(before);
					return;
				}
			}
			tick(end);
		}
	}

	private static void awaitChange(Displayable before) throws Exception {
		long end = deadline(5000);
		// Compared by identity: a new screen counts even with the same title.
		while (shown() == before)
			tick(end);
	}

	private static int indexOf(String item) {
		Displayable shown = shown();
		if (shown instanceof List)
			for (int i = 0; i < ((List) shown).size(); i++)
				if (((List) shown).getString(i).equals(item))
					return i;
		return -1;
	}

	// Rides from the start to the left ramp, turns up it with 4 and takes off from its lip.
	public static void takeOff() throws Exception {
		long end = deadline(20000);
		// The rider comes within playerX 50 of the left ramp first.
		while (number("playerX") > 50)
			tick(end);
		down("4");
		// 4 is held until pose 13, then let go to take off; the loop ends once the state leaves
		// riding (1).
		while (number("pose") < 13)
			tick(end);
		up("4");
		while (number("gameState") == 1)
			tick(end);
	}

	// Turns up with 6 in the middle of the pipe, where no pose takes off: the rider crashes,
	// and the ball falls and rolls to its last frame.
	public static void crash() throws Exception {
		long end = deadline(5000);
		down("6");
		// 6 is held until pose 1 or less.
		while (number("pose") > 1)
			tick(end);
		up("6");
		while (number("gameState") != 3)
			tick(end);
		// Frame 5 is the ball's last.
		while (((Sprite) field("ballSprite")).getFrame() < 5)
			tick(end);
	}

	public static void awaitLanding() throws Exception {
		long end = deadline(5000);
		while (number("gameState") == 2)
			tick(end);
	}

	// From a game back to the menu: the quit dialog while riding, a key to go on after a crash
	// or after game over.
	public static void leaveGame() throws Exception {
		long end = deadline(15000);
		while (!"Flowboarding".equals(title())) {
			// 18 is the quit dialog; state 2, in the air, is waited out with no key.
			if (number("screenId") == 18)
				command("Yes");
			else if (number("gameState") == 1)
				press("SOFT2");
			else if (number("gameState") != 2)
				press("5");
			tick(end);
		}
	}

	// High score, Reset, Yes, and back to the menu.
	public static void resetBestScore() throws Exception {
		choose("High score");
		command("Reset");
		command("Yes");
		backToMenu();
	}

	public static void backToMenu() throws Exception {
		while (!"Flowboarding".equals(title()))
			command("Back");
	}

	public static void down(String name) {
		input().buttonPressed(button(name), '\0');
	}

	public static void up(String name) {
		input().buttonReleased(button(name), '\0');
	}

	public static void press(String name) throws InterruptedException {
		down(name);
		// 20 ms down and 100 ms after, so the 80 ms game steps see the key and what it led to.
		Thread.sleep(20);
		up(name);
		Thread.sleep(100);
	}

	// A private field of the game, as the screen shows it to a player.
	public static Object field(String name) throws Exception {
		Field field = Flowboarding.class.getDeclaredField(name);
		// The fields are private.
		field.setAccessible(true);
		return field.get(GameHost.game);
	}

	public static int number(String name) throws Exception {
		// Any numeric field, byte to long, comes back as an int.
		return ((Number) field(name)).intValue();
	}

	// What the phone's speaker and vibrator stand-ins printed since the last call.
	public static String printed() {
		synchronized (printed) {
			String text = printed.toString();
			// Reset, so the next call sees only what came after.
			printed.reset();
			return text;
		}
	}

	public static long deadline(long ms) {
		return System.currentTimeMillis() + ms;
	}

	public static void tick(long deadline) throws InterruptedException {
		// Every wait loop ends in an AssertionError naming the shown screen rather than a test
		// that hangs.
		if (System.currentTimeMillis() > deadline)
			throw new AssertionError("timed out on " + title());
		Thread.sleep(2);
	}

	private static J2SEInputMethod input() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	private static J2SEButton button(String name) {
		Vector buttons = DeviceFactory.getDevice().getButtons();
		for (int i = 0; i < buttons.size(); i++)
			if (((J2SEButton) buttons.elementAt(i)).getName().equals(name))
				return (J2SEButton) buttons.elementAt(i);
		throw new IllegalArgumentException(name);
	}
}
