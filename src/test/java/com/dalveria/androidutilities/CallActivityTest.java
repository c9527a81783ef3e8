/*
 * Tests CallActivity under Robolectric: each test puts a freshly built Activity into
 * UnityPlayer.currentActivity, calls the library's toast, dialog or gallery method, and checks the
 * visible result. Replies meant for the game are read back from log entries tagged "Unity", where
 * the stub UnityPlayer writes them as "object.method(argument)". Work that the library queues on
 * the main looper appears only after idle() runs, so each showing call is followed by idle()
 * before anything is asserted or pressed.
 */
package com.dalveria.androidutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest
{
	/**
	 * Holds the object that getInstance returns; replyGoesToTheObjectNamedWhenTheButtonIsPressed
	 * checks that a second getInstance call gives the same object.
	 */
	private CallActivity library;

	@Before
	public void setUp()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		library = CallActivity.getInstance();
		// Every expected reply below begins with "Game." because of this name, and it is reset
		// here because one test changes it.
		library.setObjectName("Game");
	}

	private static void idle()
	{
		// Robolectric holds posted tasks until the looper idles, so without this call no toast or
		// dialog would exist yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int which)
	{
		// Only the most recent dialog is pressed; the idle afterwards lets any reply queued by the
		// click reach the log.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static List<String> replies()
	{
		List<String> replies = new ArrayList<>();
		// Entries come back in the order they were logged, and the list is empty when nothing was
		// replied.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			replies.add(item.msg);
		}
		return replies;
	}

	private static File dcim(String folder, String name)
	{
		// With an empty name this gives the folder path itself, which
		// fileThatCannotBeWrittenAnswersFailed uses to create a file.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder + File.separator + name);
	}

	@Test
	public void toastsShowTheTextWithTheirDuration()
	{
		library.toastLong("long one");
		idle();
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		library.toastShort("short one");
		idle();
		assertEquals("short one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void oneButtonDialogShowsItsTextAndAnswersPositive()
	{
		// The empty fourth argument means no icon, and "one" is the tag that the expected reply
		// echoes back.
		library.dialogBoxWithOneButton("Title", "Message", "OK", "", "one");
		idle();
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", shown.getTitle().toString());
		assertEquals("Message", shown.getMessage().toString());

		press(DialogInterface.BUTTON_POSITIVE);
		// Exactly one entry is expected, so showing the dialog must log nothing and only the press
		// replies.
		assertEquals(Arrays.asList("Game.pressedPositive(one)"), replies());
	}

	@Test
	public void twoButtonDialogAnswersNegative()
	{
		library.dialogBoxWithTwoButtons("T", "M", "Yes", "No", "", "two");
		idle();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Game.pressedNegative(two)"), replies());
	}

	@Test
	public void threeButtonDialogAnswersNeutral()
	{
		library.dialogBoxWithThreeButtons("T", "M", "Yes", "No", "Later", "", "three");
		idle();
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Game.pressedNeutral(three)"), replies());
	}

	@Test
	public void replyGoesToTheObjectNamedWhenTheButtonIsPressed()
	{
		library.dialogBoxWithOneButton("T", "M", "OK", "", "late");
		idle();
		assertSame(library, CallActivity.getInstance());
		// The name changes after the dialog is shown but before it is pressed, and the expected
		// reply uses the new name.
		CallActivity.getInstance().setObjectName("Other");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Other.pressedPositive(late)"), replies());
	}

	@Test
	public void iconShowsOnlyWhenItsNameResolves()
	{
		// The icon is named in "package:type/name" form; the view is expected VISIBLE when the
		// name resolves and GONE when it doesn't.
		library.dialogBoxWithOneButton("T", "M", "OK", "android:drawable/ic_dialog_alert", "icon");
		idle();
		AlertDialog withIcon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, withIcon.findViewById(android.R.id.icon).getVisibility());

		library.dialogBoxWithOneButton("T", "M", "OK", "no_such_icon", "noIcon");
		idle();
		AlertDialog withoutIcon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, withoutIcon.findViewById(android.R.id.icon).getVisibility());
	}

	@Test
	public void storedImageIsWrittenAsPngAndScanned() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 5×3 image is encoded as PNG so the saved file can be decoded and its size
		// checked.
		Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

		// The name ends in .jpg, but the asserts below expect PNG data, so the extension does not
		// choose the format.
		library.StoreImageToGallery(png.toByteArray(), "Shots", "pic.jpg");

		File saved = dcim("Shots", "pic.jpg");
		byte[] written = Files.readAllBytes(saved.toPath());
		Bitmap decoded = BitmapFactory.decodeByteArray(written, 0, written.length);
		assertNotNull(decoded);
		assertEquals(5, decoded.getWidth());
		assertEquals(3, decoded.getHeight());
		// 0x89 followed by 'P' are the first bytes of the PNG signature.
		assertEquals((byte) 0x89, written[0]);
		assertEquals('P', written[1]);

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked; it must ask the media scanner to scan the saved
		// file's Uri.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
	}

	@Test
	public void fileThatCannotBeWrittenAnswersFailed() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		File blocker = dcim("Blocked", "");
		blocker.getParentFile().mkdirs();
		// A plain file now sits where the "Blocked" folder would go, so x.png cannot be written
		// inside it.
		blocker.createNewFile();

		library.StoreImageToGallery(png.toByteArray(), "Blocked", "x.png");

		assertEquals(Arrays.asList("Game.bytesToImageResponse(failed)"), replies());
	}

	@Test
	public void bytesThatDoNotDecodeAnswerFailedAndWriteNothing()
	{
		library.StoreImageToGallery(new byte[] {1, 2, 3}, "Bad", "x.png");
		// Bytes that don't decode and a null array are each expected to give one "failed" reply
		// and leave no file behind.
		library.StoreImageToGallery(null, "Null", "x.png");

		assertEquals(Arrays.asList("Game.bytesToImageResponse(failed)", "Game.bytesToImageResponse(failed)"), replies());
		assertFalse(dcim("Bad", "x.png").exists());
		assertFalse(dcim("Null", "x.png").exists());
	}
}
