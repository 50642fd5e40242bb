/*
 * Tests the trick rules on Tricks, Trick, Sprite and SpriteList directly, without key presses. The
 * game still has to run, because tricks create their sprites through GameHost.game. Each trick is
 * fed its own keys from its own ramp, the arrows and the outcome of addKey are checked step by
 * step, and a sprite is painted into an 8 by 8 image.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jumps rest on: which keys make which trick, when a trick counts, and how the
// sprites draw.
public class TricksTest {
	@BeforeClass
	public static void phone() throws Exception {
		// the tricks load their sprites through the running game
		Phone.start();
	}

	@Test
	public void everyTrickIsDoneByItsKeysFromItsRamp() throws Exception {
		// 13 is the number of rows in the tricks table.
		for (int i = 0; i < 13; i++) {
			Tricks tricks = new Tricks();
			Trick trick = tricks.createTrick(i);
			// Its own side, so the search range covers its index; from the other ramp the same
			// keys could make another trick.
			tricks.startJump(trick.lowPath);
			// Every key but the last only begins the trick (2); the last completes it (1).
			for (int k = 0; k < trick.directions.length - 1; k++)
				assertEquals("trick " + i, 2, tricks.addKey(trick.directions[k]));
			assertEquals("trick " + i, 1, tricks.addKey(trick.directions[trick.directions.length - 1]));
			assertEquals(tricks.getNameId(i), tricks.getCompletedTrick().entry[5]);
		}
	}

	@Test
	public void theArrowsShowTheKeysThatGoOnAndAWrongKeyEndsTheTrick() {
		Tricks tricks = new Tricks();
		tricks.startJump(true);
		assertArrayEquals(new boolean[] { true, true, true, true }, tricks.getArrows());
		assertEquals(2, tricks.addKey(1));
		// RIGHT begins three left-ramp tricks whose second keys are right, up and down, so left
		// alone stays hidden.
		assertArrayEquals(new boolean[] { true, true, true, false }, tricks.getArrows());
		// No left-ramp trick goes right then left, so the jump fails: no arrows, and any later key
		// gives 0.
		assertEquals(0, tricks.addKey(3));
		assertArrayEquals(new boolean[4], tricks.getArrows());
		assertEquals(0, tricks.addKey(0));
	}

	@Test
	public void aTrickCountsOnlyOnceItsLastStepIsDone() {
		SpriteList list = new SpriteList(12);
		Trick trick = new Tricks().createTrick(2);
		trick.ready();
		trick.addTo(list);
		for (int step = 1; step < trick.steps; step++)
			assertTrue(trick.nextFrame());
		// Trick 2 has 4 steps: frames 1 to 3 advance, the next call fails.
		assertFalse(trick.nextFrame());
		// Running out of frames does not count the trick; only finish does.
		assertFalse(trick.removeFrom(list));
		trick.ready();
		trick.addTo(list);
		trick.finish(list);
		// finish already took the sprite out; removeFrom now only reports done.
		assertTrue(trick.removeFrom(list));
	}

	@Test
	public void aSpriteDrawsItsFrameWhereItStandsAndOnlyWhenShown() {
		// two frames of one pixel: red, then blue
		Sprite sprite = new Sprite(Image.createRGBImage(new int[] { 0xffff0000, 0xff0000ff }, 2, 1, false), 2);
		SpriteList list = new SpriteList(12);
		list.add(sprite);
		sprite.setFrame(1);
		sprite.setPosition(3, 4);
		Image screen = Image.createImage(8, 8);
		Graphics graphics = screen.getGraphics();
		// List offset (1, 1) plus position (3, 4) puts the sprite at pixel (4, 5).
		list.paint(graphics, 1, 1);
		// Still white, the colour a new mutable image starts with: a hidden sprite is not drawn.
		assertEquals(0xffffff, pixel(screen, 4, 5));
		sprite.setVisible(true);
		list.paint(graphics, 1, 1);
		assertEquals(0x0000ff, pixel(screen, 4, 5));
		// Frame 1 puts the image at x 3, so the red pixel would fall on (3, 5), but the clip keeps
		// it out.
		assertEquals(0xffffff, pixel(screen, 3, 5));
		assertEquals(0xffffff, pixel(screen, 5, 5));
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so only the colour is compared.
		return rgb[0] & 0xffffff;
	}
}
