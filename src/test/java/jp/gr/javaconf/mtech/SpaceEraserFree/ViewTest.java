/*
 * Exercises the editing view: the size dialog and the size a photo loads at, zoom levels and their
 * buttons, panning limits, pen and eraser marks on the mask, and buttons that do nothing before a
 * photo is open. icon() reads the resource id a button's drawable came from, which shows the
 * selected tool.
 */
package jp.gr.javaconf.mtech.SpaceEraserFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageButton;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ViewTest extends AppTest {

	int icon(int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void openLoadsThePhotoAtTheChosenSize() throws Exception {
		start();
		Uri large = photo("large.png", 1600, 1200);
		AlertDialog dialog = pick(large);
		// 1600x1200 is 4:3, so the height limits it: 540 high gives 720 wide.
		assertEquals(720, activity.nextview.bitmap.getWidth());	//960x540に収める
		assertEquals(540, activity.nextview.bitmap.getHeight());
		assertArrayEquals(new CharSequence[] {"320x240 (20%)", "854x480 (40%)"}, shadowOf(dialog).getItems());
		// Set to 3 so that choosing a size can be seen to reset it to 1.
		activity.nextview.scalelevel = 3;
		shadowOf(dialog).clickOnItem(0);
		// Again the height limits it: 240 high gives 320 wide.
		assertEquals(320, activity.nextview.bitmap.getWidth());	//427x240に収める
		assertEquals(240, activity.nextview.bitmap.getHeight());
		assertEquals(1, activity.nextview.scalelevel);
		// The mask is resized along with the bitmap.
		assertEquals(320, activity.nextview.bmp_msk.getWidth());
		controller.pause().resume();
		assertFalse(activity.findViewById(R.id.imageButtonZoomdown).isEnabled());
		assertTrue(activity.findViewById(R.id.imageButtonZoomup).isEnabled());

		// A photo that is already small gets one 100% choice.
		assertArrayEquals(new CharSequence[] {"200x150 (100%)"}, shadowOf(pick(photo("small.png", 200, 150))).getItems());
	}

	@Test
	public void zoomDoublesPerLevelWithinOneToFive() throws Exception {
		start();
		open(photo("zoom.png", 200, 150));
		NextSurfaceView v = activity.nextview;
		for (int level = 2; level <= 5; level++) {
			click(R.id.imageButtonZoomup);
			assertEquals(level, v.scalelevel);
			// Scale is 2^(level-1), so level 5 shows at 16 times.
			assertEquals(1 << (level - 1), v.scale, 0);
			assertEquals(level < 5, activity.findViewById(R.id.imageButtonZoomup).isEnabled());
			assertTrue(activity.findViewById(R.id.imageButtonZoomdown).isEnabled());
		}
		for (int level = 4; level >= 1; level--) {
			click(R.id.imageButtonZoomdown);
			assertEquals(level, v.scalelevel);
			assertEquals(1 << (level - 1), v.scale, 0);
			assertEquals(level > 1, activity.findViewById(R.id.imageButtonZoomdown).isEnabled());
			assertTrue(activity.findViewById(R.id.imageButtonZoomup).isEnabled());
		}
	}

	@Test
	public void panMovesThePictureWithinTheView() throws Exception {
		start();
		open(photo("pan.png", 200, 150));
		NextSurfaceView v = activity.nextview;
		click(R.id.imageButtonZoomup);	//400x300
		click(R.id.imageButton3);
		float x = v.x, y = v.y;
		// drag takes image units, which double on screen at scale 2.
		drag(0, 0, -25, 15);	//画面で(-50,30)
		assertEquals(x - 50, v.x, 0);
		assertEquals((v.height - 300) / 2, v.y, 0);	//高さは画面に収まるので中央のまま
		assertEquals(y, v.y, 0);
		drag(0, 0, -1000, 0);
		// Dragging far left stops when the right edges meet, at width - 400; dragging far right
		// stops at 0.
		assertEquals(v.width - 400, v.x, 0);
		drag(0, 0, 1000, 0);
		assertEquals(0, v.x, 0);
	}

	@Test
	public void penMarksTheMaskAndTheEraserClearsIt() throws Exception {
		start();
		open(photo("mark.png", 200, 150));
		click(R.id.imageButtonZoomup);
		NextSurfaceView v = activity.nextview;
		click(R.id.imageButton1);
		assertEquals(R.drawable.ic_menu_edit1_, icon(R.id.imageButton1));
		drag(80, 70, 110, 70);
		// The row-70 stroke from x 80 to 110 marks (105,70) magenta; the mask uses image
		// coordinates.
		assertEquals(Color.MAGENTA, v.bmp_msk.getPixel(105, 70));
		click(R.id.imageButton1);
		assertEquals(R.drawable.ic_menu_edit2_, icon(R.id.imageButton1));
		drag(105, 60, 105, 80);
		controller.pause().stop().restart().start().resume();	//アプリを離れて戻ってもマスクは残る
		surface();
		// The green stroke down x 105 crossed the magenta one, overwriting (105,70), while (85,70)
		// stays magenta.
		assertEquals(Color.GREEN, v.bmp_msk.getPixel(105, 70));
		assertEquals(Color.MAGENTA, v.bmp_msk.getPixel(85, 70));
		assertEquals(0, v.bmp_msk.getPixel(10, 10));
		click(R.id.imageButton2);
		assertEquals(R.drawable.ic_menu_del1, icon(R.id.imageButton2));
		// Picking the eraser changes its icon, and the pen icon returns to ic_menu_edit.
		assertEquals(R.drawable.ic_menu_edit, icon(R.id.imageButton1));
		drag(75, 70, 120, 70);
		// One stroke from 75 to 120 clears both colours.
		assertEquals(0, v.bmp_msk.getPixel(105, 70));
		assertEquals(0, v.bmp_msk.getPixel(85, 70));
		click(R.id.imageButton3);
		assertEquals(R.drawable.ic_menu_hand1, icon(R.id.imageButton3));
		assertEquals(R.drawable.ic_menu_del, icon(R.id.imageButton2));
	}

	@Test
	public void buttonsDoNothingBeforeAPhotoIsOpen() throws Exception {
		// With no photo open, erase() cannot be used, since it expects a progress dialog.
		start();
		click(R.id.imageButtonZoomup);
		click(R.id.imageButton1);
		click(R.id.imageButton4);
		assertEquals(1, activity.nextview.scalelevel);
		assertNull(((ImageButton) activity.findViewById(R.id.imageButton1)).getDrawable());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
