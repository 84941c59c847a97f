/*
 * Checks the first frame after launch and the erase itself: marks from the first pen are erased
 * from the photo, marks from the second are kept, and erasing with no marks changes nothing.
 */
package jp.gr.javaconf.mtech.SpaceEraserFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;

public class StartEraseTest extends AppTest {

	@Test
	public void startDrawsThePictureOverTheBackground() throws Exception {
		start();
		NextSurfaceView v = activity.nextview;
		assertEquals(sv.getWidth() - 72, v.width);
		assertEquals(sv.getHeight(), v.height);
		assertEquals(Color.rgb(240, 230, 210), screen.getPixel(sv.getWidth() - 1, 0));	//washi4
		// No photo is open yet; this samples the centre of the picture area.
		assertEquals(Color.rgb(64, 64, 64), screen.getPixel((int) v.x + v.scbmwidth / 2, (int) v.y + v.scbmheight / 2));	//nextview_top3d
	}

	@Test
	public void eraseRemovesTheMagentaMarkAndKeepsTheGreenOne() throws Exception {
		start();
		open(photo("erase.png", 200, 150));
		click(R.id.imageButton1);	//マゼンタ
		drag(75, 50, 75, 89);
		click(R.id.imageButton1);	//緑
		// Column 155 from row 40 to 99 spans the full height of the blue box.
		drag(155, 40, 155, 99);
		activity.nextview.holder = shadowOf(sv).getFakeSurfaceHolder();	//消去中にアプリを離れ、サーフェイスがない
		erase();

		Bitmap b = activity.nextview.bitmap;
		assertEquals(200, b.getWidth());
		assertEquals(150, b.getHeight());
		int[] px = pixels(b);
		int blue = 0, left = 200, right = 0, top = 150, bottom = 0;
		for (int i = 0; i < 200 * 150; i++) {
			// The background and the blue box both have red 0, so a red of 128 or more can only be
			// a red box pixel left behind.
			assertTrue("red left at " + i, Color.red(px[i]) < 128);
			if (px[i] == Color.BLUE) {
				blue++;
				left = Math.min(left, i % 200);
				right = Math.max(right, i % 200);
				top = Math.min(top, i / 200);
				bottom = Math.max(bottom, i / 200);
			}
		}
		assertEquals(30 * 60, blue);
		// 1800 exact-blue pixels filling a 30x60 bounding box means the blue box is whole and
		// nothing else turned pure blue.
		assertEquals(30 * 60, (right - left + 1) * (bottom - top + 1));
		// The mask is all zero after the erase.
		assertArrayEquals(new int[200 * 150], pixels(activity.nextview.bmp_msk));
	}

	@Test
	public void eraseWithoutMarkLeavesThePhoto() throws Exception {
		start();
		open(photo("plain.png", 200, 150));
		int[] before = pixels(activity.nextview.bitmap);
		erase();
		assertArrayEquals(before, pixels(activity.nextview.bitmap));
	}
}
