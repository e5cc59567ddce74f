// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import com.mykidedu.android.common.persist.SmartFile;

/** Asks MainerService to download the file's url to its file path. */
public class FileDownloadProduceEvent {
	private SmartFile file;

	public FileDownloadProduceEvent(SmartFile file) {
		this.file = file;
	}

	public SmartFile getFile() {
		return file;
	}
}
