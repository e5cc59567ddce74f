// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

import java.util.List;

/** Asks MainerService to upload each of filePaths (POST /file); answered by EventUploadFileRes. */
public class EventUploadFileReq {
	private long userId;
	private String eventId;
	private int fileType;
	private List<String> filePaths;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public List<String> getFilePaths() {
		return filePaths;
	}

	public void setFilePaths(List<String> filePaths) {
		this.filePaths = filePaths;
	}
}
