/*
 * Acts as the game for one session: a toast, a two-button quit dialog answered Yes, and an 8×8
 * image stored to the gallery. It prints what happened instead of asserting, and any replies
 * appear in the printed log.
 */
package com.dalveria.androidutilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Plays Unity's part and no more: an Activity in front, then the calls a game script makes.
 * Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void playAsTheGame()
	{
		// Set before any library call so that the stub's "Unity" log lines, which carry the
		// replies, are printed to the console.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		CallActivity library = CallActivity.getInstance();
		library.setObjectName("GameManager");

		library.toastShort("Level saved");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());

		library.dialogBoxWithTwoButtons("Quit", "Leave the game?", "Yes", "No", "android:drawable/ic_dialog_alert", "quitDialog");
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing Yes should log "GameManager.pressedPositive(quitDialog)" after the idle on the
		// next line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		library.StoreImageToGallery(png.toByteArray(), "MyGame", "screenshot.png");
		// This is the same DCIM/MyGame/screenshot.png path the call above wrote to, so exists
		// reports whether the save worked.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyGame/screenshot.png");
		System.out.println("image saved: " + saved + " (exists: " + saved.exists() + ")");
	}
}
