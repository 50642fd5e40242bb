package unnamed;

import a.GameHost;

// One trick (currentLevel): the side it is done from, its keys, and its sprite played frame by
// frame.
public class Trick {
	// the side: taken off from the left ramp (low path), as Flowboarding.lowPath
	public boolean b;
	// its one or two directions, in order
	public int[] b_2;
	// its animation steps
	public int a_5;
	// sprite, steps, directions, [4] points, [5] name string id
	public int[] a_3;
	public Sprite a_4;
	private boolean done;

	Trick(boolean side, int[] trick) {
		b = side;
		a_3 = trick;
		a_5 = trick[1];
		b_2 = trick[3] < 0 ? new int[] { trick[2] } : new int[] { trick[2], trick[3] };
		a_4 = GameHost.a_6.createSprite(trick[0], a_5);
	}

	// ready for a jump
	public void a() {
		done = false;
		a_4.a(0);
	}

	public void a(SpriteList list) {
		list.a(a_4);
	}

	// the next frame; false once past the last
	public boolean a_3() {
		if (a_4.a() + 1 >= a_5)
			return false;
		a_4.a(a_4.a() + 1);
		return true;
	}

	// takes the sprite out: the trick is done
	public void b(SpriteList list) {
		list.a((Object) a_4);
		done = true;
	}

	// takes the sprite out if it is still in, and tells whether the trick was done
	public boolean a_4(SpriteList list) {
		list.a((Object) a_4);
		return done;
	}

	public void b() {
		a_4 = null;
	}

	public void c() {
		a_4.a(0);
	}
}
