// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.persist;

/** A file to upload to, or download from, a url; MainerService carries it in the file events. */
public class SmartFile {
	private String taskId;
	private String serverFileId;
	private String url;
	private String filePath;
	private int reserved1;
	private boolean needCompress;
	private String fileType;

	/** For uploads: the server file name is set once the upload is done. */
	public SmartFile(String taskId, String url, String filePath) {
		this(taskId, "", url, filePath);
	}

	/** For downloads. */
	public SmartFile(String taskId, String serverFileId, String url, String filePath) {
		this.taskId = taskId;
		this.serverFileId = serverFileId;
		this.url = url;
		this.filePath = filePath;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getServerFileId() {
		return serverFileId;
	}

	public void setServerFileId(String serverFileId) {
		this.serverFileId = serverFileId;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setReserved1(int reserved1) {
		this.reserved1 = reserved1;
	}

	public boolean isNeedCompress() {
		return needCompress;
	}

	public void setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public String toString() {
		return "SmartFile[taskId=" + taskId + ", serverFileId=" + serverFileId + ", url=" + url
				+ ", filePath=" + filePath + ", reserved1=" + reserved1 + ", fileType=" + fileType + "]";
	}
}
