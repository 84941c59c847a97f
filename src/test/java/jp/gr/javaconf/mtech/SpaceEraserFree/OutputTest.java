/*
 * Tests the save and share menu items. A photo is opened, the red box is marked and erased, and
 * then a save writes a numbered JPEG into a SpaceEraser folder and inserts one row into the
 * recording provider. Share saves first when needed and then starts a send chooser. Both refuse
 * with a toast before any erase. A new number is used only after a further erase, a failed save
 * leaves share doing nothing, and the saved path and working buttons survive recreation.
 */
package jp.gr.javaconf.mtech.SpaceEraserFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class OutputTest extends AppTest {

	//写真を開いて赤を消去する
	MediaProvider edit(String name) throws Exception {
		start();
		open(photo(name, 200, 150));
		click(R.id.imageButton1);
		// The stroke runs down column 75 from row 50 to 89, the middle of the red box.
		drag(75, 50, 75, 89);
		erase();
		// Registered after the erase, so inserted holds only rows from the save and share calls
		// that follow.
		return MediaProvider.register();
	}

	@Test
	public void saveWritesTheNextNumberedJpegOncePerErase() throws Exception {
		MediaProvider media = edit("save.png");
		shadowOf(activity).clickMenuItem(2);
		File file = new File(activity.ISfpath);
		assertEquals("SpaceEraser", file.getParentFile().getName());
		// The name is the photo name, then _SE, then a four-digit count starting at 0001.
		assertEquals("save.png_SE0001.jpg", file.getName());
		Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
		assertEquals(200, jpeg.getWidth());
		assertEquals(150, jpeg.getHeight());
		ContentValues values = media.inserted.get(0);
		assertEquals("save.png_SE0001", values.get(Images.Media.TITLE));
		assertEquals("save.png_SE0001.jpg", values.get(Images.Media.DISPLAY_NAME));
		assertEquals("image/jpeg", values.get(Images.Media.MIME_TYPE));
		assertEquals(file.length(), values.get(Images.Media.SIZE));
		assertEquals(file.getPath(), values.get(Images.Media.DATA));
		assertEquals("save", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(2);	//消去していないので書かない
		assertEquals(1, media.inserted.size());
		assertFalse(new File(file.getParent(), "save.png_SE0002.jpg").exists());
		// A further erase allows the next save, which takes count 0002.
		erase();
		shadowOf(activity).clickMenuItem(2);
		assertEquals("save.png_SE0002.jpg", new File(activity.ISfpath).getName());
		assertEquals(2, media.inserted.size());

		erase();
		File dir = file.getParentFile();
		// The folder is moved aside and a plain file takes its name.
		assertTrue(dir.renameTo(new File(dir.getPath() + "_")) && dir.createNewFile());	//保存先のフォルダが作れない
		shadowOf(activity).clickMenuItem(2);
		assertEquals("save failed", ShadowToast.getTextOfLatestToast());
		// Share after a failed save starts no chooser.
		shadowOf(activity).clickMenuItem(3);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Removing the plain file lets the folder be made again.
		dir.delete();
		shadowOf(activity).clickMenuItem(2);	//もう一度保存できる
		assertEquals(3, media.inserted.size());
	}

	@Test
	public void shareSavesThenSendsAndReloadsOnReturn() throws Exception {
		MediaProvider media = edit("share.png");
		shadowOf(activity).clickMenuItem(3);
		assertEquals("share.png_SE0001.jpg", new File(activity.ISfpath).getName());
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		// The stream is the uri returned by the first provider insert.
		assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Bitmap edited = activity.nextview.bitmap;
		// Returning from the chooser loads a new bitmap, still 200 wide, in place of the edited
		// one.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertNotSame(edited, activity.nextview.bitmap);
		assertEquals(200, activity.nextview.bitmap.getWidth());
		shadowOf(activity).clickMenuItem(3);	//保存済みなら保存しない
		assertEquals(1, media.inserted.size());
		Bitmap shown = activity.nextview.bitmap;
		new File(activity.ISfpath).delete();	//戻る前に保存したファイルが消された
		// This result answers the chooser started by the second share.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// With the saved file gone, the shown bitmap is kept.
		assertSame(shown, activity.nextview.bitmap);
	}

	@Test
	public void recreationKeepsTheFileNamesAndTheButtons() throws Exception {
		edit("recreate.png");
		shadowOf(activity).clickMenuItem(2);
		String saved = activity.ISfpath;
		controller.recreate();
		// recreate() gives a new activity, so surface() must refresh activity and the holder.
		surface();
		assertEquals(saved, activity.ISfpath);
		erase();	//ボタンが有効なまま
		shadowOf(activity).clickMenuItem(2);
		// Numbering continues from the path kept across recreation.
		assertEquals("recreate.png_SE0002.jpg", new File(activity.ISfpath).getName());
	}

	@Test
	public void saveAndShareBeforeAnyEraseAskToEdit() throws Exception {
		start();
		open(photo("unedited.png", 200, 150));
		MediaProvider media = MediaProvider.register();
		shadowOf(activity).clickMenuItem(2);
		assertEquals("please edit", ShadowToast.getTextOfLatestToast());
		// Cleared so that the second check cannot pass on the first toast.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(3);
		assertEquals("please edit", ShadowToast.getTextOfLatestToast());
		assertTrue(media.inserted.isEmpty());
		// ISfpath is the four-letter string "null" while nothing has been saved.
		assertEquals("null", activity.ISfpath);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
