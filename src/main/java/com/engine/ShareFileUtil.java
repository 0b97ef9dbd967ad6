package com.engine;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset to external storage, where the app that the share goes to can read it.
 */
public class ShareFileUtil {
	/**
	 * Returns the copy, or null when the asset cannot be copied.
	 */
	public static File getShareFileFromAsset(Activity activity, String name) {
		// The copy sits at the top of external storage under the asset's name and overwrites any
		// file of that name.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try {
			InputStream in = activity.getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			Log.e("ShareFileUtil", "cannot copy " + name, e);
			return null;
		}
	}
}
