package unnamed;

import a.GameHost;

// One trick (currentTrick): the side it is done from, its keys, and its sprite played frame by
// frame.
public class Trick {
	// the side: taken off from the left ramp (low path), as Flowboarding.lowPath
	public boolean lowPath;
	// its one or two directions, in order
	public int[] directions;
	// its animation steps
	public int steps;
	// sprite, steps, directions, [4] points, [5] name string id
	public int[] entry;
	public Sprite sprite;
	private boolean done;

	Trick(boolean side, int[] trick) {
		lowPath = side;
		entry = trick;
		steps = trick[1];
		// A negative second direction means a one-key trick.
		directions = trick[3] < 0 ? new int[] { trick[2] } : new int[] { trick[2], trick[3] };
		// Needs GameHost.game to be set already.
		sprite = GameHost.game.createSprite(trick[0], steps);
	}

	// ready for a jump
	public void ready() {
		done = false;
		sprite.setFrame(0);
	}

	public void addTo(SpriteList list) {
		list.add(sprite);
	}

	// the next frame; false once past the last
	public boolean nextFrame() {
		// Frames run 0 to steps - 1; e.g. 4 steps play frames 0 to 3, then false.
		if (sprite.getFrame() + 1 >= steps)
			return false;
		sprite.setFrame(sprite.getFrame() + 1);
		return true;
	}

	// takes the sprite out: the trick is done
	public void finish(SpriteList list) {
		list.remove(sprite);
		done = true;
	}

	// takes the sprite out if it is still in, and tells whether the trick was done
	public boolean removeFrom(SpriteList list) {
		list.remove(sprite);
		// done is true only if finish ran since the last ready; running out of frames alone does
		// not set it.
		return done;
	}

	public void release() {
		sprite = null;
	}

	public void rewind() {
		sprite.setFrame(0);
	}
}
