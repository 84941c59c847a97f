// テストの土台。ここにはテスト側の代役(ホストの役目)がある:
// ・SurfaceHolder: RobolectricのholderはlockCanvas()がnullを返し、surfaceCreatedも呼ばないので、
//   画面の大きさのBitmapに描くholderを渡してsurfaceCreatedを呼ぶ
// ・ShadowGetBitmap: RobolectricのMediaStore.Images.Media.getBitmapはどのuriにも白紙の100x100を返すので、
//   cr.openInputStream(uri)を読み込む
// ・MediaProvider: Robolectricのmediaプロバイダは_data列を含む挿入を断るので、挿入を覚えるだけのプロバイダ
package jp.gr.javaconf.mtech.SpaceEraserFree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Subclasses share one flow: start() launches the app and attaches the drawing surface, pick() or
 * open() loads a photo, then click(), drag() and erase() drive the editor while tests read screen,
 * activity.nextview or pixels().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowGetBitmap.class)
public abstract class AppTest {
	/**
	 * Kept so tests can drive the lifecycle; surface() rereads activity from it, since recreate()
	 * swaps in a new activity object.
	 */
	ActivityController<? extends NextActivity> controller;
	NextActivity activity;
	SurfaceView sv;
	/**
	 * Backing bitmap for every lockCanvas() of the replacement holder, so whatever the view draws
	 * can be read back with getPixel.
	 */
	Bitmap screen;

	@Implements(MediaStore.Images.Media.class)
	public static class ShadowGetBitmap {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// The stream is closed by try-with-resources; bytes that are not a decodable image
			// make decodeStream return null rather than throw.
			try (InputStream in = cr.openInputStream(url)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	public static class MediaProvider extends ContentProvider {
		final List<ContentValues> inserted = new ArrayList<>();

		static MediaProvider register() {
			MediaProvider media = new MediaProvider();
			// Resolver calls to the media authority now reach this object, so a test must call
			// register() before the menu action whose inserts it checks.
			ShadowContentResolver.registerProviderInternal("media", media);
			return media;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	//ランチャーのインテントで起動し、サーフェイスを作る
	void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(NextActivity.class), launch).setup();
		// Called after setup() so the surface view has its laid-out size; createBitmap throws on a
		// zero width or height.
		surface();
	}

	void surface() {
		activity = controller.get();
		sv = activity.findViewById(R.id.NextSurfaceView);
		screen = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888);
		// The holder is replaced before the callbacks run, so anything drawn from surfaceCreated
		// lands in screen.
		activity.nextview.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(activity.nextview.holder);
		}
	}

	//模様の背景に、(60,50)から30x40の赤と(140,40)から30x60の青を置いた写真
	static Uri photo(String name, int w, int h) throws IOException {
		// Pixels are row-major at y*w+x. Background red is always 0 and its blue at most 127, so
		// no background pixel equals Color.RED or Color.BLUE; for example (10,20) gives rgb(0, 66,
		// 30).
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				px[y * w + x] = x >= 60 && x < 90 && y >= 50 && y < 90 ? Color.RED
						: x >= 140 && x < 170 && y >= 40 && y < 100 ? Color.BLUE
						: Color.rgb(0, (x * 7 + y * 3) % 128 + 64, (x ^ y) & 127);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so decoding the file gives back exactly these pixels.
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	//メニュー「Gallery」から写真を選び、大きさのダイアログを返す
	AlertDialog pick(Uri uri) {
		shadowOf(activity).clickMenuItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void open(Uri uri) {
		// Item 0 is the first size in the dialog; the pause/resume cycle that follows matches
		// returning from the picker, and tests read button states after it.
		shadowOf(pick(uri)).clickOnItem(0);
		controller.pause().resume();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	//画像の座標(x0,y0)から(x1,y1)まで画面をなぞる
	void drag(float x0, float y0, float x1, float y1) {
		NextSurfaceView v = activity.nextview;
		// Image coordinates become screen ones as v.x + x * v.scale; at scale 2, image x 100 lands
		// 200 pixels right of v.x. Only DOWN and MOVE are sent, never UP.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.x + x0 * v.scale, v.y + y0 * v.scale, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, v.x + x1 * v.scale, v.y + y1 * v.scale, 0));
	}

	//消去ボタンを押し、進捗ダイアログが閉じるまで待つ
	void erase() throws InterruptedException {
		click(R.id.imageButton4);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls for up to 60 seconds, idling the main looper so work posted to the main thread
		// runs. getLatestDialog is null if no dialog opened, so this helper needs an open photo.
		for (long end = System.currentTimeMillis() + 60000; progress.isShowing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	/**
	 * Row-major ARGB values with stride equal to the width, ready for assertArrayEquals.
	 */
	static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}
}
