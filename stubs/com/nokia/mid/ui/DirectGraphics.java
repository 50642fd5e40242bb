/*
 * Stand-in for the Nokia UI API, which no registry serves: only what the game calls.
 * drawPixels draws 16-bit pixels of format 4444 (4 bits each of alpha, red, green, blue)
 * as a MIDP 2.0 RGB image (so that clip, translation and alpha apply), mirrored left-right when
 * the manipulation has bit 8192.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
	private static final int MIRROR = 8192;
	private Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		int[] rgb = new int[width * height];
		// Only the horizontal flip applies here; Nokia also flips vertically and rotates.
		boolean mirror = (manipulation & MIRROR) != 0;
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int pixel = pixels[offset + row * scanlength + column] & 0xffff;
				int alpha = transparency ? (pixel >> 12 & 0xf) * 17 : 0xff;
				int argb = alpha << 24 | (pixel >> 8 & 0xf) * 17 << 16
						| (pixel >> 4 & 0xf) * 17 << 8 | (pixel & 0xf) * 17;
				rgb[row * width + (mirror ? width - 1 - column : column)] = argb;
			}
		}
		graphics.drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y,
				Graphics.TOP | Graphics.LEFT);
	}
}
