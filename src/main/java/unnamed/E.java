package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The sprite list: draws every shown sprite in the order added.
public class E {
	private Vector sprites;

	public E(int size) {
		sprites = new Vector(size);
	}

	public void a(C sprite) {
		sprites.addElement(sprite);
	}

	public void a(Object sprite) {
		sprites.removeElement(sprite);
	}

	public void a(Graphics graphics, int x, int y) {
		graphics.translate(x, y);
		for (int i = 0; i < sprites.size(); i++) {
			C sprite = (C) sprites.elementAt(i);
			if (sprite.a_3())
				sprite.a(graphics);
		}
		graphics.translate(-x, -y);
	}
}
