package unnamed;

// The clock of a timed game: counts the round down while the game is active, until the round is
// over, the game is left for practice, or a newer game has its own clock.
public class RoundClock extends Thread {
	private static RoundClock running;
	private Flowboarding game;

	public RoundClock(Flowboarding game) {
		this.game = game;
		// A newer clock takes over: the older one's ownsTheClock turns false and its thread ends.
		running = this;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (ownsTheClock()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException exception) {
			}
			long now = System.currentTimeMillis();
			// checked again after the sleep: the next game may have begun meanwhile
			if (game.active && ownsTheClock()
					&& Flowboarding.subtractTime(game, now - last) < 0)
				return;
			// last moves on even while the game is inactive, so a pause costs no time off the
			// round.
			last = now;
		}
	}

	private boolean ownsTheClock() {
		return running == this && !game.noTimer;
	}
}
