package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The canvas of the game (6), the trick screen (19) and the splash screens (15, 16, 17). Its
// paint and keys go to the game.
public class GameCanvas extends Canvas implements Runnable {
	// screen flag: the game runs while this canvas shows
	private static final int RUNS = 0x1000;
	private Flowboarding game;
	private int time;
	private int command;
	private boolean timing;

	// time: ms after which the command goes to handleCommand (0: never)
	public GameCanvas(Flowboarding game, int time, int command) {
		this.game = game;
		this.time = time;
		this.command = command;
	}

	protected void paint(Graphics graphics) {
		game.paint(graphics);
	}

	protected void keyPressed(int key) {
		game.keyPressed(key);
	}

	protected void keyReleased(int key) {
		game.keyReleased(key);
	}

	protected void showNotify() {
		// A running screen makes the game active each time it shows, and starts no timer.
		if ((command & RUNS) != 0) {
			// pendingPause: a host pause and resume brings this screen back running
			game.pendingPause = true;
			game.active = true;
		} else if (time > 0 && !timing) {
			timing = true;
			new Thread(this).start();
		}
	}

	public void run() {
		try {
			Thread.sleep(time);
		} catch (InterruptedException exception) {
		}
		// Only timed screens get here, so RUNS is clear; bits above the low 14 are dropped.
		game.handleCommand(command & 0x3fff, false);
	}
}
