// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.fileio;

import android.os.Environment;

public class StorageUtil
{
	/** The external storage root path. */
	public static String getAvaRoot()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
}
