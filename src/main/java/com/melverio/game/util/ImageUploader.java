/*
 * Lets the user replace their head icon and uploads it. A dialog sends the user either to the
 * camera or to an image picker. After a camera shot, a later doCropPhoto call crops the file whose
 * location was kept in a static field; picking crops in the same step. startUploadImage then posts
 * the cropped bitmap from a worker thread. On success it saves the bitmap into the local download
 * cache and sets the current user's photo id, and in every case it reports the outcome through the
 * activity's handler.
 */
package com.melverio.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ErrorHandler;
import com.melverio.game.miraclecity.model.RequestController;
import com.melverio.game.miraclecity.model.UserModel;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.miraclecity.ui.MiracleCityActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A custom head icon: taken with the camera (request 3023, then cropped under 3021) or picked and
 * cropped in one go (3021); the cropped bitmap comes back in the "data" extra. Upload: a multipart
 * POST of uid, sid and the PNG "file" to IMAGE_UPLOAD_URL, answered with the new photo id as text.
 * Then message 70 (MSG_CHANGE_TOUXIANG_SUCCESS) or 71 (MSG_CHANGE_TOUXIANG_FAILED) goes to the
 * activity's handler.
 */
public class ImageUploader {
	/**
	 * Both request codes are what the activity's result handling must match to tell a finished
	 * capture from a finished crop.
	 */
	private static final int REQUEST_CAMERA = 3023;
	private static final int REQUEST_CROP = 3021;
	/**
	 * Width and height in pixels of the cropped icon the crop activity is asked to return.
	 */
	private static final int ICON_SIZE = 96;
	private static final String PHOTO_DIR = "melverio/miraclecity/photo";

	/** Where the camera writes the photo that doCropPhoto crops. */
	private static File _photo;

	/**
	 * Item 0 of the dialog is the camera and any other item is the picker; the negative button
	 * only dismisses the dialog.
	 */
	public static void doPickPhotoAction(final MiracleCityActivity activity) {
		CharSequence[] items = { activity.getString(R.string.take_photo), activity.getString(R.string.pick_photo) };
		new AlertDialog.Builder(activity).setTitle(R.string.choose)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doTakePhoto(activity);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							// Picking goes straight to REQUEST_CROP with the crop extras, so no
							// separate crop step follows and the result already carries the
							// bitmap.
							start(activity, cropExtras(intent), REQUEST_CROP);
						}
					}
				}).setNegativeButton(R.string.choose_cancel, null).show();
	}

	private static void doTakePhoto(MiracleCityActivity activity) {
		// The camera writes to a file on external storage, so without mounted storage the user
		// gets the error and no intent is started.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ErrorHandler.getInstance().onError(ErrorHandler.ERROR_IMAGE_NO_SDCARD,
					activity.getString(R.string.error_no_sdcard));
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), PHOTO_DIR);
		// isDirectory is checked first because mkdirs returns false when the directory already
		// exists; only a real failure to create it is reported.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			ErrorHandler.getInstance().onError(ErrorHandler.ERROR_IMAGE_MKDIR_FAILED,
					activity.getString(R.string.error_mkdir_failed));
			return;
		}
		// A fixed name, so each capture overwrites the previous one and doCropPhoto always crops
		// the latest shot.
		_photo = new File(dir, "head.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(_photo));
		start(activity, intent, REQUEST_CAMERA);
	}

	/** Crops the photo just taken. */
	public static void doCropPhoto(Activity activity) {
		// Stays null until doTakePhoto has got past its storage checks in this process, so a crop
		// request without a photo does nothing.
		if (_photo == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(_photo), "image/*");
		start(activity, cropExtras(intent), REQUEST_CROP);
	}

	/**
	 * Requests a square crop scaled to ICON_SIZE on both sides, and with return-data the result
	 * carries the bitmap itself rather than a file location.
	 */
	private static Intent cropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// A device with no app for the intent gets a toast instead of an uncaught
			// ActivityNotFoundException.
			Toast.makeText(activity, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uploads on a thread of its own. On success the icon is kept as the downloaded image of the new
	 * photo id and the user takes that id.
	 */
	public static void startUploadImage(final MiracleCityActivity activity, final Bitmap bitmap,
			final int userId, final int sessionId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null bitmap skips the network and is treated as a failed upload, so the
				// failure message is still sent.
				int photoId = bitmap == null ? 0 : upload(bitmap, userId, sessionId);
				if (photoId > 0) {
					try {
						// Stores the icon at the downloaded-file location for the new id, creating
						// parent directories first; FileOutputStream throws if they could not be
						// created.
						File file = BitmapManager.getDownloadedFile(activity, BitmapRes.getIconPath(photoId, true));
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						try {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						} finally {
							out.close();
						}
					} catch (Exception e) {
						// A failed local save is only logged: the user still takes the new id and
						// success is still reported.
						e.printStackTrace();
					}
					UserModel.getInstance().getUser().setPhotoId(photoId);
				}
				// Sent from the worker thread in every outcome, so UI updates run on the handler's
				// thread rather than here.
				activity.getHandler().sendEmptyMessage(photoId > 0 ? MiracleCityActivity.MSG_CHANGE_TOUXIANG_SUCCESS
						: MiracleCityActivity.MSG_CHANGE_TOUXIANG_FAILED);
			}
		}).start();
	}

	/** The new photo id, or 0 when the upload failed. */
	private static int upload(Bitmap bitmap, int userId, int sessionId) {
		// A clock-based boundary gives each upload a fresh delimiter that is unlikely to occur
		// inside the PNG bytes.
		String boundary = "----mcity" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Two text parts, uid and sid, then the header of the file part; each line ends in
			// CRLF, and the blank line after Content-Type separates the header from the PNG bytes
			// written next.
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n" + userId
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"sid\"\r\n\r\n" + sessionId
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.png\""
					+ "\r\nContent-Type: image/png\r\n\r\n";
			body.write(head.getBytes("UTF-8"));
			png.writeTo(body);
			// The closing delimiter is the boundary followed by "--", which tells the server that
			// no more parts follow.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

			HttpURLConnection conn = (HttpURLConnection) new URL(RequestController.IMAGE_UPLOAD_URL).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// The whole body is built in memory first so its exact size is known; fixed-length
				// mode sends that size as Content-Length and streams without chunking.
				conn.setFixedLengthStreamingMode(body.size());
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
				// Any status other than 200 yields 0 without reading the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return 0;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[1024];
					// The loop runs until read returns -1 at the end of the stream; a read of 0
					// would also stop it.
					for (int n; (n = in.read(buf)) > 0;) {
						reply.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				// A reply such as "123\n" trims to 123; a reply that is not a number throws
				// NumberFormatException, which the outer catch turns into 0.
				int id = Integer.parseInt(reply.toString("UTF-8").trim());
				// Zero and negative ids collapse to 0, so the caller only has to test for a value
				// above 0.
				return id > 0 ? id : 0;
			} finally {
				// Runs after the early return as well as after success or an exception.
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including the 15 s connect or 30 s read timeout and a bad reply, ends
			// as 0.
			e.printStackTrace();
			return 0;
		}
	}
}
