/*
 * Helpers for blank checks, looking up the file path behind a Uri, and masking text.
 */
package com.welnoria.shuidianke.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Text helpers.
 */
public class StrFormat {

	/** Whether str holds text other than blanks. */
	public static boolean formatStr(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** The file path behind a file: or content: Uri, or null. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Any other scheme, or none, gives the Uri's path part as it is.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the provider for the DATA column; with no cursor or no row the result stays null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** str with all but its first front and last back characters shown as "*". */
	public static String getStarString(String str, int front, int back) {
		// Text too short to hide anything is returned unchanged, and so is null.
		if (str == null || str.length() <= front + back) {
			return str;
		}
		StringBuilder stars = new StringBuilder(str.substring(0, front));
		// "abcdefghij" with front 2 and back 3 gives "ab*****hij".
		for (int i = front; i < str.length() - back; i++) {
			stars.append('*');
		}
		return stars.append(str.substring(str.length() - back)).toString();
	}
}
