/*
 * Keeps sprites in a Vector and paints the shown ones in the order added, so later sprites cover
 * earlier ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The sprite list: draws every shown sprite in the order added.
public class SpriteList {
	private Vector sprites;

	public SpriteList(int size) {
		sprites = new Vector(size);
	}

	public void add(Sprite sprite) {
		sprites.addElement(sprite);
	}

	public void remove(Sprite sprite) {
		sprites.removeElement(sprite);
	}

	public void paint(Graphics graphics, int x, int y) {
		// Sprite positions count from (x, y); the undo afterwards keeps later drawing unshifted.
		graphics.translate(x, y);
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (sprite.isVisible())
				sprite.paint(graphics);
		}
		graphics.translate(-x, -y);
	}
}
