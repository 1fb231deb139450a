package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Checks how MainActivity takes in pictures from the album and the camera. Each test finds the
 * request the activity started, writes a JPEG with a chosen size, stripes and EXIF orientation,
 * answers with receiveResult, and reads back what the crop view shows. Rotations are checked by
 * where the stripe colours land in the shown bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSourceTest {
	@Test
	public void albumPictureShowsTurnedByItsExifAndCancelClosesTheMenu() throws Exception {
		MainActivity activity = main();
		pick(activity, 0, 0);
		// Cancel must close the popup; getNextStartedActivityForResult below then returns the
		// album request.
		click(popup(), R.id.cancel);
		assertNull(popup());

		pick(activity, 0, 0);
		click(popup(), R.id.album);
		assertNull(popup());
		IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		// Red covers the left half of the 64×48 picture and blue the right. Turned 90° clockwise
		// it becomes 48×64, with red on top (y 5) and blue at the bottom (y 58).
		File picture = picture(File.createTempFile("album", ".jpg"), 64, 48, ExifInterface.ORIENTATION_ROTATE_90, Color.RED, Color.BLUE);
		Bitmap shown = answer(activity, album, Uri.fromFile(picture));
		assertEquals(48, shown.getWidth());
		assertEquals(64, shown.getHeight());
		assertTrue(near(Color.RED, shown.getPixel(24, 5)));
		assertTrue(near(Color.BLUE, shown.getPixel(24, 58)));
	}

	@Test
	public void cameraPictureShowsInTheCropView() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		MainActivity activity = main();
		pick(activity, 0, 0);
		click(popup(), R.id.camera);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write into the public Pictures directory, and the test writes the
		// picture there in its place.
		File output = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(pictures, output.getParentFile());
		picture(output, 80, 60, ExifInterface.ORIENTATION_NORMAL, Color.GREEN);
		// The camera answers with no data intent, so the picture can only come from the file that
		// was named.
		Bitmap shown = answer(activity, camera, null);
		assertEquals(80, shown.getWidth());
		assertTrue(near(Color.GREEN, shown.getPixel(40, 30)));
	}

	@Test
	public void largePicturesAreSubsampledAndTurnedBy180And270() throws Exception {
		MainActivity activity = main();
		File large = picture(File.createTempFile("large", ".jpg"), 1280, 1880, ExifInterface.ORIENTATION_NORMAL, Color.GRAY);
		// The 1280-wide picture must be shown at 1280 / 4 = 320 wide.
		assertEquals(320, album(activity, Uri.fromFile(large)).getWidth());

		File turned = picture(File.createTempFile("turned", ".jpg"), 64, 48, ExifInterface.ORIENTATION_ROTATE_180, Color.RED, Color.BLUE);
		Bitmap shown = album(activity, Uri.fromFile(turned));
		assertEquals(64, shown.getWidth());
		// A 180° turn moves the right-hand blue stripe to the left, where pixel (5, 24) lies.
		assertTrue(near(Color.BLUE, shown.getPixel(5, 24)));

		picture(turned, 64, 48, ExifInterface.ORIENTATION_ROTATE_270, Color.RED, Color.BLUE);
		shown = album(activity, Uri.fromFile(turned));
		assertEquals(64, shown.getHeight());
		// A 270° clockwise turn puts the right-hand blue stripe on top, where pixel (24, 5) lies.
		assertTrue(near(Color.BLUE, shown.getPixel(24, 5)));
	}

	@Test
	public void albumContentUrisAreReadThroughTheGalleryAndOtherSchemesShowNothing() throws Exception {
		MainActivity activity = main();
		Bitmap yellow = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		yellow.eraseColor(Color.YELLOW);
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), yellow, "", "");
		assertTrue(uri.startsWith("content://"));
		assertTrue(near(Color.YELLOW, album(activity, Uri.parse(uri)).getPixel(20, 15)));
		// After the yellow picture was shown, an http URI must leave the crop view with no
		// drawable.
		assertNull(album(activity, Uri.parse("http://app.example/a.jpg")));
	}

	private static Bitmap album(MainActivity activity, Uri uri) {
		pick(activity, 0, 0);
		click(popup(), R.id.album);
		return answer(activity, shadowOf(activity).getNextStartedActivityForResult(), uri);
	}

	/** The album or camera app answers; returns what the crop view then shows. */
	private static Bitmap answer(MainActivity activity, IntentForResult request, Uri picture) {
		// A null picture sends a null data intent, as the camera answer does.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picture == null ? null : new Intent().setData(picture));
		idle();
		return bitmap(((CropImageView) activity.findViewById(R.id.cropImageView)).getDrawable());
	}

	/** Writes a JPEG of vertical stripes, one for each colour from left to right, with an EXIF orientation. */
	static File picture(File file, int width, int height, int orientation, int... colors) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			// Integer division sets the stripe edges: with two colours on 64 pixels, red spans
			// 0–32 and blue 32–64.
			canvas.drawRect(width * i / colors.length, 0, width * (i + 1) / colors.length, height, paint);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The orientation is added to the finished JPEG, and saveAttributes rewrites the file with
		// it.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}
}
