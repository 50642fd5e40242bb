/*
 * Draws one frame of an image strip. paint narrows the clip to the frame's rectangle at the
 * sprite's position, then shifts the whole image left so the chosen frame falls inside that
 * rectangle, then restores the clip. A new sprite is hidden until setVisible(true); SpriteList
 * checks the flag before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sprite: an image cut into equal frames side by side, drawn one frame at a time at its
// top-left corner.
public class Sprite {
	// frame width and height
	public int frameWidth;
	public int frameHeight;
	private Image image;
	private int frames;
	private int frame;
	private int x;
	private int y;
	private boolean shown;

	public Sprite(Image image, int frames) {
		this.image = image;
		this.frames = frames;
		// Integer division: a 100-pixel image cut into 3 frames gives 33-pixel frames, and the
		// last pixel column is never shown.
		frameWidth = image.getWidth() / frames;
		frameHeight = image.getHeight();
	}

	public void setVisible(boolean show) {
		shown = show;
	}

	public boolean isVisible() {
		return shown;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameCount() {
		return frames;
	}

	public void paint(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, frameWidth, frameHeight);
		// With 20-pixel frames, frame 2 at x 50 puts the image at 10, so image columns 40..59 land
		// on 50..69 inside the clip.
		graphics.drawImage(image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
