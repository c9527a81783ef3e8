/*
 * Connects a Unity game to Android UI and storage. Toasts and alert dialogs are built on the UI
 * thread of Unity's current activity. Image bytes are saved as PNG files in a DCIM subfolder.
 * Results go back to Unity through UnitySendMessage, addressed to the object name held in objName.
 * setObjectName should therefore be called before any dialog button is pressed or any save fails,
 * so that the messages reach the intended object. Calls go through the single instance that
 * getInstance returns.
 */
package com.dalveria.androidutilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class CallActivity
{
	/**
	 * Shared instance, created lazily by getInstance; callers may also read it directly.
	 */
	public static CallActivity instance;

	UnityPlayer mUnityPlayer;

	/**
	 * Target GameObject for every UnitySendMessage in this class; it is set only by setObjectName.
	 */
	String objName = "";
	String title = "";
	String msg = "";
	String positive = "";
	String negative = "";
	String neutral = "";
	String iconName = "";
	String funcName = "";
	boolean toastLength = false;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CallActivity getInstance() 
	{
		if (instance == null)
		{
			instance = new CallActivity();
		}
		return instance;
	}

	public Activity getActivity()
	{
		// The activity is read fresh on each call, so work is always posted to whichever activity
		// Unity currently reports.
		return UnityPlayer.currentActivity;
	}


	public void toastLong(final String text)
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
				toast.show();
			}
		};
		// Toast must be created on a thread with a Looper, and Unity may call in from another
		// thread, so creation and display are posted to the UI thread.
		getActivity().runOnUiThread(runnable);
	}

	public void toastShort(final String text)
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		};
		getActivity().runOnUiThread(runnable);
	}



	/**
	 * Returns at once; the dialog appears later on the UI thread, and the button choice arrives in
	 * Unity as a separate message.
	 */
	public void dialogBoxWithTwoButtons(final String title, final String msg, final String PositiveName,
			final String negativeName,final String iconName,final String TAG)
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				// pick a dialog theme by API level
				ContextThemeWrapper themedContext;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar );
				} else {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
				}

				AlertDialog.Builder builder =  new AlertDialog.Builder(themedContext);
				
				builder.setTitle(title);
				builder.setMessage(msg);

				// getIdentifier returns 0 when no drawable of that name exists in this package, so
				// the iconId > 0 check below leaves such dialogs without an icon.
				int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
				// Logs the requested name next to the resolved id, so a missing drawable shows up
				// as id 0.
				Log.d("icon id ", iconName+" "+iconId);

				if (iconId > 0)
				{
					builder.setIcon(iconId);
				}
				
				builder.setPositiveButton(PositiveName, new DialogInterface.OnClickListener() 
				{
		
					public void onClick(DialogInterface dialog, int which) 
					{
						// objName is read when the button is clicked, not when the dialog is
						// built, so a later setObjectName changes where a dialog that is already
						// open reports. TAG is the message argument, which lets Unity tell dialogs
						// apart.
						UnityPlayer.UnitySendMessage(objName, "pressedPositive",TAG);
					}
				});

				builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() 
				{
	
					public void onClick(DialogInterface dialog, int which) 
					{
						UnityPlayer.UnitySendMessage(objName, "pressedNegative",TAG);
					}
				});

				AlertDialog dialog = builder.create();

				dialog.show();

			}
		};

		getActivity().runOnUiThread(runnable);
	}


	/**
	 * Same flow as the two-button dialog, with an added neutral button that reports
	 * "pressedNeutral".
	 */
	public void dialogBoxWithThreeButtons(final String title, final String msg, final String PositiveName,
			final String negativeName,final String neutralName,final String iconName,final String TAG)
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				// pick a dialog theme by API level
				ContextThemeWrapper themedContext;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar );
				} else {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
				}

				AlertDialog.Builder builder =  new AlertDialog.Builder(themedContext);
				
				builder.setTitle(title);
				builder.setMessage(msg);

				int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
				Log.d("icon id ", iconName+" "+iconId);

				if (iconId > 0)
				{
					builder.setIcon(iconId);
				}
				
				builder.setPositiveButton(PositiveName, new DialogInterface.OnClickListener() 
				{
					
				
					public void onClick(DialogInterface dialog, int which) 
					{
						UnityPlayer.UnitySendMessage(objName, "pressedPositive",TAG);
					}
				});

				builder.setNegativeButton(negativeName, new DialogInterface.OnClickListener() 
				{
					
	
					public void onClick(DialogInterface dialog, int which) 
					{
						UnityPlayer.UnitySendMessage(objName, "pressedNegative",TAG);
					}
				});

				builder.setNeutralButton(neutralName, new DialogInterface.OnClickListener() 
				{
					

					public void onClick(DialogInterface dialog, int which) 
					{
						UnityPlayer.UnitySendMessage(objName, "pressedNeutral",TAG);
					}
				});

				AlertDialog dialog = builder.create();
				
				dialog.show();

			}
		};

		getActivity().runOnUiThread(runnable);
	}

	
	/**
	 * A single button is enough to close the dialog; it reports as "pressedPositive", the same as
	 * the positive button of the larger dialogs.
	 */
	public void dialogBoxWithOneButton(final String title, final String msg, 
			final String buttonName,final String iconName,final String TAG)
	{
		Runnable runnable = new Runnable() 
		{
			public void run() 
			{
				// pick a dialog theme by API level
				ContextThemeWrapper themedContext;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar );
				} else {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
				}

				AlertDialog.Builder builder =  new AlertDialog.Builder(themedContext);
				
				builder.setTitle(title);
				builder.setMessage(msg);

				int iconId = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
				Log.d("icon id ", iconName+" "+iconId);

				if (iconId > 0)
				{
					builder.setIcon(iconId);
				}
				
				builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() 
				{

					public void onClick(DialogInterface dialog, int which) 
					{
						// Unity gets the same method name here as from the positive button of the
						// other dialogs, so only TAG separates them.
						UnityPlayer.UnitySendMessage(objName, "pressedPositive",TAG);
					}
				});

				AlertDialog dialog = builder.create();

				dialog.show();

			}
		};

		getActivity().runOnUiThread(runnable);
	}
	

	public void setObjectName(String objectName)
	{
		Log.d("NATIVE","Object Name "+objectName);
		// Every later callback and failure report from this instance goes to this name.
		objName = objectName;
	}
	
	// ==========================================================================
	// saving image to gallery folder
	// ==========================================================================

	
	public void StoreImageToGallery(byte[] imageData,String folderName, String nameWithExtension)
	{
		Log.d("NATIVE","StoreImageToGallery");

		Bitmap bmp=null;
		try
		{
			// A null imageData throws at imageData.length; the catch below turns that into a
			// "failed" report.
			bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		}

		catch(Exception e)
		{
			UnityPlayer.UnitySendMessage(objName,"bytesToImageResponse","failed");
			return;
		}

		// decodeByteArray returns null for data it cannot decode
		if (bmp == null)
		{
			UnityPlayer.UnitySendMessage(objName,"bytesToImageResponse","failed");
			return;
		}

		// Decoding on the caller's thread first means that bytes which cannot be decoded are
		// rejected before any folder or file is created.
		saveImage(bmp,folderName,nameWithExtension);

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	void saveImage(final Bitmap myBitmap,String folderName, String nameWithExtension)
	{
		File path;

		// Example: folderName "Shots" gives the Shots subfolder of the public DCIM directory.
		path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator+folderName+File.separator);

		// if the directory doesn't exist

		if(!path.exists())
		{
			// mkdirs also creates missing parent folders, so a folderName with separators, such as
			// "A/B", builds both levels.
			path.mkdirs();
			// create the directory

			Log.d("NATIVE","path does NOT exist");
		}
		else
		{
			Log.d("NATIVE","path exists");
		}

		String pathInString = path.getAbsolutePath();
		Log.d("NATIVE","pathInString "+pathInString);

		// The data is always PNG-encoded, whatever extension nameWithExtension carries. An
		// existing file with the same name is overwritten, because FileOutputStream truncates by
		// default.
		File fn = new File(path, nameWithExtension);

		try
		{

			FileOutputStream out = new FileOutputStream(fn);
			try
			{
				// compress reports a failed write (a full storage, say) by returning false.
				if (!myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					throw new IOException("could not write " + fn);
				out.flush();
			}
			finally
			{
				// Runs whether compress succeeds, returns false or throws, so the file handle is
				// released on every path.
				out.close();
			}



			// The broadcast asks the media scanner to index the new file, so gallery apps can list
			// it without a rescan of the whole device.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(fn);
			mediaScanIntent.setData(contentUri);
			getActivity().sendBroadcast(mediaScanIntent);

		}

		catch(Exception e)
		{
			e.printStackTrace();
			// Only failures are reported to Unity. A successful save sends no message and ends
			// with the log line below.
			UnityPlayer.UnitySendMessage(objName,"bytesToImageResponse","failed");
		}

		Log.d("NATIVE","saveImage Done");
	}



}
