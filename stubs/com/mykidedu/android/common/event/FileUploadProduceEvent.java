// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import com.mykidedu.android.common.persist.SmartFile;

/** Asks MainerService to upload the file (POST /file). */
public class FileUploadProduceEvent {
	private SmartFile file;

	public FileUploadProduceEvent(SmartFile file) {
		this.file = file;
	}

	public SmartFile getFile() {
		return file;
	}
}
