/*
 * Stand-in for the Nokia UI API, which no registry serves: only what the game calls.
 * It hands out a DirectGraphics that draws onto the MIDP Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		return new DirectGraphics(graphics);
	}
}
