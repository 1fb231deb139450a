package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.connect.avatar.QQAvatar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Checks the save and share buttons of MainActivity. Saving must put a PNG of the picture plus
 * badge into the gallery and show a popup. Each share option must close the share popup and start
 * the intent that the Tencent and WeChat SDK classes define. The QQ avatar must log in once and
 * then reuse that session. Saved images are read back through png, which first checks the file
 * signature.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
	@Test
	public void saveStoresPictureWithBadgeAsPngInGalleryAndShowsPopup() throws Exception {
		MainActivity activity = main();
		click(activity, R.id.save);
		assertNotNull(popup().findViewById(R.id.popup));
		Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The newest gallery row is taken as the file just saved.
		assertTrue(rows.moveToLast());
		Bitmap saved = png(rows.getString(0));
		assertEquals(240, saved.getWidth());
		// The bottom-left pixel comes from the picture and the top-right pixel from the badge, in
		// a 240-wide image.
		assertEquals(color(R.drawable.a1), saved.getPixel(5, 235));
		assertEquals(color(R.drawable.subscript_go), saved.getPixel(235, 5));
		click(popup(), R.id.close);
		assertNull(popup());
	}

	@Test
	public void failedSaveShowsNoSuccessPopup() throws Exception {
		MainActivity activity = main();
		// Storage is unavailable: a plain file stands where the gallery's Pictures folder goes.
		assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).createNewFile());
		click(activity, R.id.save);
		assertNull(popup());
	}

	@Test
	public void sharePopupOpensAndCloses() {
		MainActivity activity = main();
		click(activity, R.id.share);
		assertNotNull(popup().findViewById(R.id.qqAvatar));
		click(popup(), R.id.close);
		assertNull(popup());
	}

	@Test
	public void qqAvatarLogsInFirstThenSetsTheSavedPicture() throws Exception {
		MainActivity activity = main();
		share(activity, R.id.qqAvatar);
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Tencent.ACTION_LOGIN, login.intent.getAction());
		// The login must be started for a result with this request code, and must also appear
		// among the plain started activities.
		assertEquals(10100, login.requestCode);
		assertEquals(login.intent, shadowOf(activity).getNextStartedActivity());
		// Answers the login with a JSON response; the avatar request that follows must carry its
		// token and open id.
		shadowOf(activity).receiveResult(login.intent, 10101, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
				"{\"access_token\":\"token1\",\"expires_in\":\"7776000\",\"openid\":\"open1\"}"));
		Intent avatar = shadowOf(activity).getNextStartedActivity();
		assertAvatar(activity, avatar);

		// A second avatar request starts the avatar intent at once with no new login, and nothing
		// else is started.
		share(activity, R.id.qqAvatar);
		assertAvatar(activity, shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void qqShareHandsOnTheSavedFileAndTexts() throws Exception {
		MainActivity activity = main();
		share(activity, R.id.qqShare);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Tencent.ACTION_SHARE, sent.getAction());
		// The imageUrl extra is a file path, and that file must be a PNG whose corner shows the
		// picture.
		assertEquals(color(R.drawable.a1), png(sent.getStringExtra("imageUrl")).getPixel(5, 235));
		assertEquals("亮角标", sent.getStringExtra("title"));
		assertEquals("最火强迫症头像制作神器来袭，调戏好友必备！", sent.getStringExtra("summary"));
		assertEquals("http://app.example/share.php", sent.getStringExtra("targetUrl"));
		assertEquals("亮角标", sent.getStringExtra("appName"));
	}

	@Test
	public void weixinFriendGetsA200PixelImage() {
		MainActivity activity = main();
		share(activity, R.id.weixinShare);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getPackage());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertEquals("亮角标——强迫症头像制作神器", sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
		assertTrue(sent.getStringExtra(WXAPIFactory.EXTRA_DESCRIPTION).startsWith("心情激动ing"));
		Bitmap image = decode(sent.getByteArrayExtra(WXImageObject.EXTRA_IMAGE_DATA));
		// The image sent to a friend is scaled to 200×200, and its thumbnail is 200 wide too.
		assertEquals(200, image.getWidth());
		assertEquals(200, image.getHeight());
		assertEquals(color(R.drawable.a1), image.getPixel(5, 195));
		assertEquals(200, decode(sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA)).getWidth());
	}

	@Test
	public void weixinMomentsGetsTheWebPage() {
		MainActivity activity = main();
		share(activity, R.id.circleShare);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertEquals("http://app.example/share.php", sent.getStringExtra(WXWebpageObject.EXTRA_WEBPAGE_URL));
		assertTrue(sent.getStringExtra(WXAPIFactory.EXTRA_TRANSACTION).startsWith("circle_"));
		assertEquals("亮角标——强迫症头像制作神器", sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
		// The moments thumbnail is taken from the app icon, not from the picture.
		assertEquals(color(R.drawable.ic_launcher), decode(sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA)).getPixel(5, 5));
	}

	static void share(MainActivity activity, int button) {
		click(activity, R.id.share);
		click(popup(), button);
		// Every share option must close the popup once it has been chosen.
		assertNull(popup());
	}

	private static void assertAvatar(MainActivity activity, Intent avatar) throws Exception {
		assertEquals(QQAvatar.ACTION_SET_AVATAR, avatar.getAction());
		assertEquals("token1", avatar.getStringExtra(QQAvatar.EXTRA_ACCESS_TOKEN));
		assertEquals("open1", avatar.getStringExtra(QQAvatar.EXTRA_OPEN_ID));
		// The avatar intent carries a content URI, and its DATA column gives the path of the saved
		// file.
		Cursor row = activity.getContentResolver().query(avatar.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(color(R.drawable.a1), png(row.getString(0)).getPixel(5, 235));
	}

	/** Decodes a saved file, which must be a PNG. */
	private static Bitmap png(String path) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		// Bytes 1 to 3 of a PNG file signature spell "PNG".
		assertEquals("PNG", new String(bytes, 1, 3, "ISO-8859-1"));
		return decode(bytes);
	}

	private static Bitmap decode(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
