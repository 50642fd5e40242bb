package unnamed;

import a.GameHost;

// The tricks (Flowboarding.tricks): which keys in the air make which trick, and the rider's
// flight sprite for each side.
public class Tricks {
	// The tricks taken off from the left ramp (low path, flying right) come first, then those
	// from the right ramp. On one side no trick's keys begin another's.
	private static final int LEFT_RAMP_TRICKS = 7;
	// Each trick: its sprite /add/N.png, animation steps, first direction, second direction
	// (-1: none), points and name string id. Directions: 0 up, 1 right, 2 down, 3 left.
	private static final int[][] tricks = { { 15, 3, 0, -1, 25, 69 },
			{ 16, 3, 2, -1, 30, 70 }, { 17, 4, 1, 1, 50, 71 },
			{ 18, 4, 1, 0, 55, 72 }, { 19, 4, 1, 2, 60, 73 },
			{ 20, 5, 3, 0, 90, 74 }, { 21, 5, 3, 2, 100, 75 },
			{ 22, 3, 0, -1, 25, 76 }, { 23, 3, 2, -1, 30, 77 },
			{ 24, 4, 3, 3, 50, 78 }, { 25, 4, 3, 0, 55, 79 },
			{ 26, 4, 3, 2, 60, 80 }, { 27, 5, 1, 0, 90, 81 } };
	// The flight sprites, frames 0..4: take-off, rise, peak, fall, landing.
	private static final int FLIGHT_RIGHT = 10;
	private static final int FLIGHT_LEFT = 11;
	private static final int FLIGHT_FRAMES = 5;

	private boolean lowPath;
	private int[] keys = new int[2];
	private int keyCount;
	private boolean failed;
	private Trick trick;
	private Sprite flight;
	private boolean flightSide;

	public void newGame() {
		keyCount = 0;
		trick = null;
		releaseFlightSprite();
	}

	public Sprite getFlightSprite(boolean lowPath) {
		if (flight == null || flightSide != lowPath) {
			// A new sprite only when there is none or the side changed; the same side reuses it.
			flight = GameHost.game.createSprite(lowPath ? FLIGHT_RIGHT : FLIGHT_LEFT, FLIGHT_FRAMES);
			flightSide = lowPath;
		}
		return flight;
	}

	public void releaseFlightSprite() {
		flight = null;
	}

	public void startJump(boolean lowPath) {
		this.lowPath = lowPath;
		keyCount = 0;
		failed = false;
		trick = null;
	}

	// 0: no trick goes on with these keys, 1: a trick is complete (getCompletedTrick), 2: the
	// keys so far begin a trick.
	public int addKey(int dir) {
		// After a match, a miss or a negative direction, every key returns 0 until startJump.
		if (failed || dir < 0) {
			failed = true;
			return 0;
		}
		// keys holds two: after the second key a match or a miss sets failed, so a third is never
		// stored.
		keys[keyCount++] = dir;
		boolean begins = false;
		// A full match returns at once; the table's rule that no trick begins another keeps it the
		// only match.
		for (int i = first(); i < last(); i++) {
			if (!beginsWithKeys(tricks[i]))
				continue;
			if (length(tricks[i]) == keyCount) {
				trick = createTrick(i);
				failed = true;
				return 1;
			}
			begins = true;
		}
		if (begins)
			return 2;
		failed = true;
		return 0;
	}

	// The directions whose arrows show now: those that go on with a trick on this side.
	public boolean[] getArrows() {
		boolean[] arrows = new boolean[4];
		if (failed)
			return arrows;
		for (int i = first(); i < last(); i++)
			if (beginsWithKeys(tricks[i]) && length(tricks[i]) > keyCount)
				arrows[tricks[i][2 + keyCount]] = true;
		return arrows;
	}

	public Trick getCompletedTrick() {
		return trick;
	}

	public Trick createTrick(int i) {
		// The first seven rows are left-ramp tricks, so i < 7 gives the low path.
		return new Trick(i < LEFT_RAMP_TRICKS, tricks[i]);
	}

	public int getNameId(int i) {
		return tricks[i][5];
	}

	private int first() {
		return lowPath ? 0 : LEFT_RAMP_TRICKS;
	}

	private int last() {
		return lowPath ? LEFT_RAMP_TRICKS : tricks.length;
	}

	private static int length(int[] trick) {
		return trick[3] < 0 ? 1 : 2;
	}

	private boolean beginsWithKeys(int[] trick) {
		// More keys than the trick has never match.
		if (keyCount > length(trick))
			return false;
		for (int k = 0; k < keyCount; k++)
			if (trick[2 + k] != keys[k])
				return false;
		return true;
	}
}
