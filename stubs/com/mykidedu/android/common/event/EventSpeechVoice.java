// Stand-in for the maker's common library (com.mykidedu.android.common), which no registry serves.
package com.mykidedu.android.common.event;

/** Speech-to-text result for the web page task taskId. */
public class EventSpeechVoice {
	private String taskId;
	private String content;

	public EventSpeechVoice(String taskId, String content) {
		this.taskId = taskId;
		this.content = content;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getContent() {
		return content;
	}
}
