// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import com.mykidedu.android.common.persist.SmartFile;

/** Answer to FileUploadProduceEvent: result 1 = success (file has its server file name), 0 = failure. */
public class FileUploadResultEvent {
	private String taskId;
	private int result;
	private SmartFile file;

	public FileUploadResultEvent(String taskId, int result, SmartFile file) {
		this.taskId = taskId;
		this.result = result;
		this.file = file;
	}

	public String getTaskId() {
		return taskId;
	}

	public int getResult() {
		return result;
	}

	public SmartFile getFile() {
		return file;
	}
}
