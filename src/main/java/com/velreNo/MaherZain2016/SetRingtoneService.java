/*
 * An IntentService: each intent is handled on its worker thread by onHandleIntent. It calls
 * setSound with the extras under PREFIX, then broadcasts one result action to this package only.
 * setSound picks the folder and media-store flag for the sound type, inserts a media row, copies
 * the audio into it and sets it as the default.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an item's audio the default ringtone, notification or alarm sound: copies it into the
 * public folder of that type, registers it with the media store and sets it through
 * RingtoneManager. Reports RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
	static final String PREFIX = "com.velreNo.MaherZain2016.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays ERROR unless setSound returns normally; any IOException or runtime failure, such
		// as a missing item, leaves it so.
		String result = "ERROR";
		try {
			setSound((AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"),
					intent.getStringExtra(PREFIX + "AUDIO_FOLDER"),
					intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
			result = "RINGTONE_SET";
		} catch (IOException | RuntimeException e) {
			// reported as ERROR
		}
		// setPackage limits the result broadcast to this app's receivers.
		sendBroadcast(new Intent(PREFIX + result).setPackage(getPackageName()));
	}

	/** An asset is read at folder + "/" + uri, a cached item from its file, any other item from its URL. */
	private void setSound(AudioItem item, String folder, int type) throws IOException {
		String dirName = Environment.DIRECTORY_RINGTONES;
		String flag = MediaStore.Audio.Media.IS_RINGTONE;
		// Any type other than notification or alarm, including the default TYPE_RINGTONE, uses the
		// ringtone folder and flag.
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			dirName = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.Media.IS_NOTIFICATION;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			dirName = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.Media.IS_ALARM;
		}
		String uri = item.getUri();
		Uri soundUri;
		// Last path segment: "songs/a.mp3" gives "a.mp3", and a uri without '/' is used whole
		// because lastIndexOf gives -1.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type comes from the file extension and is null when the map does not know that
		// extension.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		values.put(flag, true);
		// The media store places the file in the public folder itself from Android 10 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
		} else {
			// Before Android 10 the file path is given in DATA, so the public folder is created
			// first.
			File dir = Environment.getExternalStoragePublicDirectory(dirName);
			dir.mkdirs();
			values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
		}
		File cached = new File(new AudioCacheMap().allocatePath(uri));
		// Source order: an asset first, then a cached copy at the path AudioCacheMap allocates,
		// then the URL itself.
		try (InputStream in = item.isAsset() ? getAssets().open(TextUtils.isEmpty(folder) ? uri : folder + "/" + uri)
				: cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream()) {
			// Registered only once the source opens; a failed insert gives a null uri and fails here.
			soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = getContentResolver().openOutputStream(soundUri)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
		}
		// Runs after both streams are closed, so the default points at a fully written file.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
	}
}
