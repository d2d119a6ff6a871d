/*
 * Handles the account photo. Two methods start the camera or the image picker with request codes 0
 * and 1, and the calling activity receives the results. saveMyBitmap and getMyBitmap write and
 * read one PNG per uid in the app's private files directory, and both find that file through
 * getPhotoFile.
 */
package com.zaltavex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltavex.android.data.IhealthConfig;
import com.zaltavex.android.data.IhealthSharePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The account photo: taken or picked, kept per user in the app's files dir.
 */
public class LocalMeth {

	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int AVATAR_SIZE = 100;

	/**
	 * Starts the camera for result 0; the picture is written to the returned file.
	 */
	public static File getPicFromCapture(Activity activity, String uid) {
		// Named by uid, so each user's capture gets its own file in the external cache directory.
		// The caller must keep the returned file to read it once the result arrives.
		File file = new File(activity.getExternalCacheDir(), uid + "_capture.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
		return file;
	}

	/**
	 * Opens the image picker for result 1.
	 */
	public static void getPicFromContent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Writes the photo of user uid and records its file name under "photoname".
	 */
	public static void saveMyBitmap(Bitmap bitmap, Context context, String uid) throws IOException {
		File file = getPhotoFile(context, uid);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Only the file name is kept, and it goes into the app-wide settings, so this value names
		// the photo saved last, for whichever user.
		IhealthSharePreference.putStringData(context, IhealthConfig.KEY_PHOTO_NAME, file.getName());
	}

	/**
	 * The photo of user uid, or null when there is none.
	 */
	public static Bitmap getMyBitmap(Context context, String uid) {
		File file = getPhotoFile(context, uid);
		if (!file.exists())
			return null;
		// decodeFile also returns null for a file that exists but cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static Bitmap zoomBitmap(Bitmap bitmap) {
		// Both sides become 100 px whatever the source shape, so a non-square photo is stretched;
		// true turns on filtering.
		return Bitmap.createScaledBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE, true);
	}

	public static Bitmap getImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static File getPhotoFile(Context context, String uid) {
		// For example, uid "1000" gives photo_1000.png; saving and loading meet only through this
		// name.
		return new File(context.getFilesDir(), "photo_" + uid + ".png");
	}
}
