package unnamed;

// The clock of a timed game: counts the round down while the game is active, until the round is
// over, the game is left for practice, or a newer game has its own clock.
public class A extends Thread {
	private static A running;
	private Flowboarding game;

	public A(Flowboarding game) {
		this.game = game;
		running = this;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running == this && !game.noTimer) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException exception) {
			}
			long now = System.currentTimeMillis();
			if (game.active && running == this
					&& Flowboarding.subtractTime(game, now - last) < 0)
				return;
			last = now;
		}
	}
}
