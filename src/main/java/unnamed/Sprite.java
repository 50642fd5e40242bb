package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A sprite: an image cut into equal frames side by side, drawn one frame at a time at its
// top-left corner.
public class Sprite {
	// frame width and height
	public int e;
	public int d;
	private Image image;
	private int frames;
	private int frame;
	private int x;
	private int y;
	private boolean shown;

	public Sprite(Image image, int frames) {
		this.image = image;
		this.frames = frames;
		e = image.getWidth() / frames;
		d = image.getHeight();
	}

	public void a(boolean show) {
		shown = show;
	}

	public boolean a_3() {
		return shown;
	}

	public void a(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int c() {
		return x;
	}

	public int d() {
		return y;
	}

	public void a(int frame) {
		this.frame = frame;
	}

	public int a() {
		return frame;
	}

	public int b() {
		return frames;
	}

	public void a(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, e, d);
		graphics.drawImage(image, x - frame * e, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
