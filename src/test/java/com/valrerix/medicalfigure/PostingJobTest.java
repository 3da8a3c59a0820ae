/*
 * Drives the posting flow through Robolectric activities, from the main screen's title button
 * through picture choice, the doodle screen and the upload, to the post-description screen, and
 * checks both the screens and what the server then holds. scene() runs after the base class's own
 * @Before, so the server is already up when it registers, logs in and saves the fetched
 * categories. describeScreen builds on doodleScreen, and takePhoto ends in giveBack, which passes
 * the picker's result back to whichever activity started it. photo() makes the JPEG whose red top
 * band lets the pixel checks tell orientation and strokes apart.
 */
package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrerix.medicalfigure.tool.Bimp;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.view.TuyaView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStoreProvider;

/**
 * Native graphics gives bitmaps real pixels, which every getPixel check in this class depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingJobTest extends ServerTestBase {
	/**
	 * Id returned by the login in scene(); later used as the userid parameter when asking the
	 * server for posts by class.
	 */
	private String userId;

	@Before
	public void scene() throws Exception {
		// Registers on the server and logs in through LoginActivity, so the saved login data is
		// what the later screens read.
		userId = loggedInAs("13800000001", "secret", "张医生");
		// as the splash leaves it, on a phone with an SD card
		ModelUtils.setShareData(RuntimeEnvironment.getApplication(), "catgorys", "catgory", post("user/getBulletinClass.action").toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void cameraPhotoOpensTheDoodleScreenScaledToTheScreen() throws Exception {
		// The title button opens SelectPicActivity; takePhoto expects that start as the next one
		// from main.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.title_right);
		Intent result = takePhoto(main, ExifInterface.ORIENTATION_NORMAL);
		PostsImgActivity img = next(main, PostsImgActivity.class);
		// The returned photo_path must name a file the camera step actually filled.
		assertTrue(new File(result.getStringExtra("photo_path")).length() > 0);
		Bitmap shown = tuya(img).getBitmap();
		assertEquals(img.getWindowManager().getDefaultDisplay().getWidth(), shown.getWidth());
		// The source photo is 300x200, so the shown copy keeps a 2:3 ratio; with delta 1, a width
		// of 481 gives 481*2/3 = 320 and a height of 320 or 321 passes.
		assertEquals(shown.getWidth() * 2 / 3, shown.getHeight(), 1);
	}

	@Test
	public void aTapOutsideClosesTheChoiceAndTheGalleryGivesAPhoto() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.title_right);
		SelectPicActivity select = next(main, SelectPicActivity.class);
		// dialog_layout is tapped rather than a button; the choice screen must finish without a
		// result.
		tap(select, R.id.dialog_layout);
		assertTrue(select.isFinishing());

		// A real file under external storage, so the media row's DATA column points at bytes that
		// can be read.
		File old = new File(Environment.getExternalStorageDirectory(), "Pictures/old.jpg");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), photo(ExifInterface.ORIENTATION_NORMAL));
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, old.getPath());
		// Goes through the MediaStoreProvider that the base class registers under the "media"
		// authority.
		Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		tap(main, R.id.title_right);
		select = next(main, SelectPicActivity.class);
		tap(select, R.id.btn_pick_photo);
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands the gallery's answer to the choice screen, which must then finish with a result of
		// its own; giveBack asserts this.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		giveBack(main, select);
		PostsImgActivity img = next(main, PostsImgActivity.class);
		// The doodle screen gets both the file path read from the row and the content Uri itself.
		assertEquals(old.getPath(), img.getIntent().getStringExtra("picPath"));
		assertEquals(uri, img.getIntent().getParcelableExtra("photoUri"));
	}

	@Test
	public void aRotatedPhotoIsShownUpright() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.title_right);
		takePhoto(main, ExifInterface.ORIENTATION_ROTATE_90);
		Bitmap shown = tuya(next(main, PostsImgActivity.class)).getBitmap();
		// The source is landscape, so a portrait bitmap shows the EXIF rotation was applied.
		assertTrue(shown.getHeight() > shown.getWidth());
		// the red band along the photo's top now runs down its right side
		assertTrue(white(shown.getPixel(10, shown.getHeight() / 2)));
		// Green is checked rather than red because white also has a high red channel; a green
		// value under 0x40 rules out white.
		assertTrue(Color.green(shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2)) < 0x40);
	}

	@Test
	public void theDoodledPictureIsUploaded() throws Exception {
		PostsImgActivity img = doodleScreen();
		// Draws a horizontal stroke at y 100 from x 20 to x 200.
		drag(tuya(img), 100);
		tap(img, R.id.title3_right);
		waitFor(img::isFinishing);
		// peek leaves the intent queued, unlike getNextStartedActivity.
		Intent back = shadowOf(img).peekNextStartedActivity();
		assertEquals(PostsDescriptionActivity.class.getName(), back.getComponent().getClassName());
		// The server names the first upload 1.jpg.
		assertEquals(Arrays.asList("1.jpg"), back.getStringArrayListExtra("pathimgList"));
		ProgressBar progress = (ProgressBar) img.findViewById(R.id.progressBar1);
		// The progress bar's maximum is the uploaded file's size in bytes, and progress must reach
		// it.
		assertEquals(new File(back.getStringExtra("pathimg")).length(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		// Reads the picture back from the server through the same HTTP proxy setting the app uses.
		Bitmap stored = BitmapFactory.decodeStream(new URL("http://203.0.113.10/YiPaiDe/pic/1.jpg").openStream());
		// On the stroke at y 100 red is low; 50 pixels below, the photo's white shows through.
		assertTrue(Color.red(stored.getPixel(100, 100)) < 0x40);
		assertTrue(white(stored.getPixel(100, 150)));
	}

	@Test
	public void resetRestoresThePhoto() throws Exception {
		PostsImgActivity img = doodleScreen();
		drag(tuya(img), 100);
		// The stroke leaves the pixel under it exactly black, not merely dark.
		assertEquals(Color.BLACK, tuya(img).getBitmap().getPixel(100, 100));
		tap(img, R.id.post_reset);
		assertTrue(white(tuya(img).getBitmap().getPixel(100, 100)));
	}

	@Test
	public void aFailedUploadSaysSoAndLeavesTheNextStepUsable() throws Exception {
		PostsImgActivity img = doodleScreen();
		// With the server down the upload request fails.
		server.stop();
		tap(img, R.id.title3_right);
		waitForToast("上传失败！");
		assertTrue(img.findViewById(R.id.title3_right).isClickable());
		assertFalse(img.isFinishing());
		// a save whose row keeps no file path starts no upload, and 下一步 stays usable too
		Robolectric.setupContentProvider(NoPathMediaStore.class, "media");
		tap(img, R.id.title3_right);
		assertTrue(img.findViewById(R.id.title3_right).isClickable());
	}

	@Test
	public void aPictureFileThatIsGoneIsSkipped() throws Exception {
		PostsImgActivity img = doodleScreen();
		tap(img, R.id.title3_right);
		waitFor(img::isFinishing);
		// Takes the intent off the queue so its pathimg file can be deleted before the description
		// screen reads it.
		Intent back = shadowOf(img).getNextStartedActivity();
		new File(back.getStringExtra("pathimg")).delete();
		Robolectric.buildActivity(PostsDescriptionActivity.class, back).setup();
		// Passes only if Bimp.max comes to equal the size of Bimp.drr even with the file gone.
		waitFor(() -> Bimp.max == Bimp.drr.size());
	}

	@Test
	public void thePostScreenOpensBeforeTheCategoriesAreFetched() throws Exception {
		// An empty saved category string leaves the keyword list empty, yet the post must still go
		// out.
		ModelUtils.setShareData(RuntimeEnvironment.getApplication(), "catgorys", "catgory", "");
		PostsDescriptionActivity desc = describeScreen().get();
		assertEquals(0, ((ListView) desc.findViewById(R.id.list)).getAdapter().getCount());
		tap(desc, R.id.title3_right);
		waitForToast("发帖成功");
	}

	@Test
	public void chosenKeywordsAreShownAndSentWithThePost() throws Exception {
		PostsDescriptionActivity desc = describeScreen().get();
		// The uploaded picture is loaded in the background, so the grid is checked only after it
		// arrives.
		waitFor(() -> Bimp.bmp.size() == 1);
		// One picture plus one more cell; the later test taps that cell to add a picture.
		assertEquals(2, ((GridView) desc.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		// Filled from the specialty given at registration, which the login saved.
		assertEquals("内科", text(desc, R.id.gudingguanjiangci));
		tap(desc, R.id.tianjiaguanjianci_text);
		ListView list = (ListView) desc.findViewById(R.id.list);
		// One row per category the server returned in scene().
		assertEquals(17, list.getAdapter().getCount());
		// Row 1 is the category the server lists under classid 2.
		list.getChildAt(1).findViewById(R.id.selected).performClick();
		tap(desc, R.id.list_ll);
		assertEquals("外科", text(desc, R.id.yidongguanjianci));
		// The test expects this layout hidden once list_ll closes the keyword list.
		assertEquals(View.GONE, desc.findViewById(R.id.posts_desctiption_ll).getVisibility());
		type(desc, R.id.edit_discuss, "术后切口");
		tap(desc, R.id.title3_right);
		waitForToast("发帖成功");
		// The chosen keyword files the post under classid 2 as well.
		JSONArray surgery = post("bulletion/getItemByClass.action", "classid", "2", "userid", userId).getJSONArray("result");
		assertEquals("术后切口", surgery.getJSONObject(0).getString("detail"));
		assertEquals("1.jpg", surgery.getJSONObject(0).getString("image"));
		// and under the poster's own specialty, 内科, as the login saved it
		assertEquals(1, post("bulletion/getItemByClass.action", "classid", "1", "userid", userId).getJSONArray("result").length());
	}

	@Test
	public void aSecondPictureAddedAndNoKeywordsChosen() throws Exception {
		// The controller is kept so the second picture can be delivered to this same instance
		// through newIntent.
		ActivityController<PostsDescriptionActivity> controller = describeScreen();
		PostsDescriptionActivity desc = controller.get();
		waitFor(() -> Bimp.bmp.size() == 1);
		GridView grid = (GridView) desc.findViewById(R.id.noScrollgridview);
		// Position 1 is the cell after the only picture, which starts the picker from the
		// description screen.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		takePhoto(desc, ExifInterface.ORIENTATION_NORMAL);
		PostsImgActivity img = next(desc, PostsImgActivity.class);
		tap(img, R.id.title3_right);
		waitFor(img::isFinishing);
		// Delivers the doodle screen's intent to the existing description screen instead of
		// building a new one, so its first picture must survive.
		controller.newIntent(shadowOf(img).getNextStartedActivity());
		waitFor(() -> Bimp.bmp.size() == 2);
		// Two pictures plus the extra cell.
		assertEquals(3, ((GridView) desc.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		tap(desc, R.id.title3_right);
		waitForToast("发帖成功");
		JSONArray major = post("bulletion/getItemByClass.action", "classid", "1", "userid", userId).getJSONArray("result");
		// Image names are joined with ",,," and imagePath keeps only the first.
		assertEquals("1.jpg,,,2.jpg", major.getJSONObject(0).getString("image"));
		assertEquals("1.jpg", major.getJSONObject(0).getString("imagePath"));
		// No keyword was chosen, so nothing is filed under classid 2.
		assertEquals(0, post("bulletion/getItemByClass.action", "classid", "2", "userid", userId).getJSONArray("result").length());
	}

	@Test
	public void aFailedSendIsNotCalledASuccess() throws Exception {
		PostsDescriptionActivity desc = describeScreen().get();
		server.stop();
		tap(desc, R.id.title3_right);
		// Waits until the send button is usable again, which marks the end of the failed request.
		waitFor(() -> desc.findViewById(R.id.title3_right).isClickable());
		assertNotEquals("发帖成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wholePathFromTheMainScreenToTheNewPostFirstInTheFeed() throws Exception {
		String other = registerOnServer("13800000002", "secret", "李医生");
		// Another user's older post in class 1, so the feed has something to show before and
		// after.
		post("bulletion/addBulletion.action", "data.ftUserID", other, "data.detail", "旧帖", "data.imagePath", "logo/logo.png",
				"data.image", "logo/logo.png", "classids", "1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The pull-to-refresh view wraps an inner ListView with the platform's list id.
		ListView feed = (ListView) main.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
		waitFor(() -> screenText(feed).contains("旧帖"));
		tap(main, R.id.title_right);
		takePhoto(main, ExifInterface.ORIENTATION_NORMAL);
		PostsImgActivity img = next(main, PostsImgActivity.class);
		drag(tuya(img), 100);
		tap(img, R.id.title3_right);
		waitFor(img::isFinishing);
		PostsDescriptionActivity desc = next(img, PostsDescriptionActivity.class);
		type(desc, R.id.edit_discuss, "新的病例");
		tap(desc, R.id.title3_right);
		waitForToast("发帖成功");
		// Pausing and resuming the main screen is what makes it fetch the feed again.
		controller.pause().resume();
		waitFor(() -> screenText(feed).contains("新的病例"));
		// screenText lists texts in view order, so a smaller index means higher in the feed.
		assertTrue(screenText(feed).indexOf("新的病例") < screenText(feed).indexOf("旧帖"));
	}

	/** MainActivity's doodle screen for a photo just taken. */
	private PostsImgActivity doodleScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.title_right);
		takePhoto(main, ExifInterface.ORIENTATION_NORMAL);
		// Consumes main's start of the doodle screen and builds it from that intent.
		return next(main, PostsImgActivity.class);
	}

	/** The post screen that an uploaded, doodled photo leads to (the upload's own return, built anew). */
	private ActivityController<PostsDescriptionActivity> describeScreen() throws Exception {
		PostsImgActivity img = doodleScreen();
		tap(img, R.id.title3_right);
		waitFor(img::isFinishing);
		// getNextStartedActivity consumes the intent the doodle screen started, so callers cannot
		// read it again.
		return Robolectric.buildActivity(PostsDescriptionActivity.class, shadowOf(img).getNextStartedActivity()).setup();
	}

	/** In the SelectPicActivity that caller started: take a photo, as the camera writes it to the row it was given. */
	private Intent takePhoto(Activity caller, int orientation) throws Exception {
		// Consumes the caller's start of the picker and builds it.
		SelectPicActivity select = next(caller, SelectPicActivity.class);
		tap(select, R.id.btn_take_photo);
		// The camera intent carries the output Uri in EXTRA_OUTPUT; the test writes the photo
		// there itself.
		Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
		OutputStream out = select.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(photo(orientation));
		out.close();
		// No data intent, because the photo is already in the row the camera was given.
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
		return giveBack(caller, select);
	}

	private Intent giveBack(Activity caller, SelectPicActivity select) {
		// The picker must have finished after handling the camera or gallery result.
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		// Answers the caller's own start-for-result of the picker with the picker's code and
		// intent.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), result);
		return result;
	}

	/** A 300x200 white JPEG with a red band along its top, EXIF orientation as given. */
	private static byte[] photo(int orientation) throws Exception {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				// Rows 0 to 19 of 200 are red, the rest white.
				image.setRGB(x, y, y < 20 ? 0xff0000 : 0xffffff);
			}
		}
		// ExifInterface edits a file by path, so the JPEG goes through a temporary file before its
		// bytes are read back.
		File file = File.createTempFile("photo", ".jpg");
		ImageIO.write(image, "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	/** The media store of newer Android versions: its rows keep no file path. */
	public static class NoPathMediaStore extends MediaStoreProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			// One row with _ID 1 and a null DATA, whatever the query asks.
			cursor.addRow(new Object[] { 1, null });
			return cursor;
		}
	}

	private static TuyaView tuya(PostsImgActivity img) {
		// The drawing view is the first child of imageView_pll.
		return (TuyaView) ((ViewGroup) img.findViewById(R.id.imageView_pll)).getChildAt(0);
	}

	/** A finger drawn across at height y, and the frame the screen then draws. */
	private static void drag(TuyaView tuya, float y) {
		long t = SystemClock.uptimeMillis();
		tuya.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		// One frame is drawn into a throwaway canvas sized like the view's bitmap, between the
		// move and the lift; checks read getBitmap(), not this canvas.
		tuya.draw(new Canvas(Bitmap.createBitmap(tuya.getBitmap().getWidth(), tuya.getBitmap().getHeight(), Bitmap.Config.ARGB_8888)));
		tuya.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
	}

	private static boolean white(int pixel) {
		// Each channel above 0xc0 allows for JPEG noise: 0xfafcf8 counts as white, while 0xfe0000
		// fails on green.
		return Color.red(pixel) > 0xc0 && Color.green(pixel) > 0xc0 && Color.blue(pixel) > 0xc0;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
