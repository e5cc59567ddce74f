/*
 * Resolves a media Uri to a local file path, either straight from a file Uri or by reading the
 * media DATA column through the ContentResolver.
 */
package cn.selrilia.android.easyhome.child.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ContentMediaUtils {

	/**
	 * 文件路径: file: 取其路径, content: 查询媒体库的 DATA 列; 否则 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Scheme checks ignore case, so "FILE:" matches too.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					// A missing column (-1) or an empty cursor falls through to return null.
					if (index >= 0 && cursor.moveToFirst()) {
						return cursor.getString(index);
					}
				} finally {
					// The finally block closes the cursor even on the early return above.
					cursor.close();
				}
			}
		}
		return null;
	}
}
