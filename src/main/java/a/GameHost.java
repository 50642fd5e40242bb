package a;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Flowboarding;

// The glue between the host and the game: starts it, shows its screens, runs its steps while
// it is active, and ends it.
public class GameHost implements Runnable {
	public static Flowboarding a_6;
	public static GameHost a_8 = new GameHost();
	// one game step every 80 ms
	private static final int STEP_MS = 80;
	private volatile Thread loop;
	private Flowboarding ended;

	// startApp: the first time loads everything and shows the splash, after a host pause brings
	// the game back.
	public void d() {
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
		a_6.resume();
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long start = System.currentTimeMillis();
			Flowboarding game = a_6;
			if (game.active) {
				game.updateGame();
				Displayable shown = Display.getDisplay(game).getCurrent();
				if (shown instanceof Canvas) {
					((Canvas) shown).repaint();
					((Canvas) shown).serviceRepaints();
				}
			}
			long wait = STEP_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException exception) {
			}
		}
	}

	public static void a(Displayable displayable) {
		Display.getDisplay(a_6).setCurrent(displayable);
	}

	// Ends the program: the steps stop and the host is told, once for each MIDlet.
	public static void b(int state) {
		Flowboarding game = a_6;
		if (a_8.ended == game)
			return;
		a_8.ended = game;
		a_8.loop = null;
		game.notifyDestroyed();
	}
}
