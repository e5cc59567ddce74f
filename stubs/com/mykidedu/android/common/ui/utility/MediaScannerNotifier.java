// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.ui.utility;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Has the media scanner scan the file at path, so it shows in the gallery. */
public class MediaScannerNotifier {

	public MediaScannerNotifier(Context context, String path) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);
	}
}
