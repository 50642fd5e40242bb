package a;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Flowboarding;

// The glue between the host and the game: starts it, shows its screens, runs its steps while
// it is active, and ends it.
public class GameHost implements Runnable {
	public static Flowboarding game;
	public static GameHost instance = new GameHost();
	// one game step every 80 ms
	private static final int STEP_MS = 80;
	/**
	 * exit sets loop to null and run ends at its next check; volatile makes the step thread see
	 * that write.
	 */
	private volatile Thread loop;
	private Flowboarding ended;

	// startApp: the first time loads everything and shows the splash, after a host pause brings
	// the game back.
	public void start() {
		// Only the first start makes the step thread; a later one, after a host pause, only
		// resumes the game.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
		game.resume();
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long start = System.currentTimeMillis();
			// Read once per step, so the whole step works on one game even if GameHost.game is
			// replaced meanwhile.
			Flowboarding game = GameHost.game;
			if (game.active) {
				game.updateGame();
				Displayable shown = Display.getDisplay(game).getCurrent();
				if (shown instanceof Canvas) {
					((Canvas) shown).repaint();
					((Canvas) shown).serviceRepaints();
				}
			}
			// The step's own time comes off the 80 ms, e.g. 30 ms of work sleeps 50 ms; a step
			// over 80 ms still sleeps 1 ms.
			long wait = STEP_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException exception) {
			}
		}
	}

	public static void show(Displayable displayable) {
		Display.getDisplay(game).setCurrent(displayable);
	}

	// Ends the program: the steps stop and the host is told, once for each MIDlet.
	public static void exit(int state) {
		Flowboarding game = GameHost.game;
		// A second exit for the same game does nothing, so notifyDestroyed runs once per MIDlet.
		if (instance.ended == game)
			return;
		instance.ended = game;
		instance.loop = null;
		game.notifyDestroyed();
	}
}
