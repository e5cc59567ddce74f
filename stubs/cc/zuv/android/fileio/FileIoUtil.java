// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.fileio;

import java.io.File;

public class FileIoUtil
{
	/** Makes the folder with its parents; true if it exists afterwards. */
	public static boolean makeFolder(String path)
	{
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}
}
