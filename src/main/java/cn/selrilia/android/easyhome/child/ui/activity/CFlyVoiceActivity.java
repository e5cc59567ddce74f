/*
 * Runs one speech-to-text pass and hands the text to whoever started the screen through EventBus.
 * bind creates the recognizer and attaches the listener, then post starts listening, so bind must
 * run first. The listener updates the status text as the recognizer moves on. The screen closes
 * after either a result or an error.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.R;

import com.mykidedu.android.common.event.EventSpeechVoice;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 语音转文字: listens once with Android's SpeechRecognizer, posts EventSpeechVoice(taskid, text)
 * and finishes.
 */
public class CFlyVoiceActivity extends UBaseActivity {

	private TextView tv_flyvoice_status;
	private SpeechRecognizer m_recognizer;
	/**
	 * Echoed back in EventSpeechVoice so the subscriber can tell which request the text answers;
	 * null if the caller sent no "taskid".
	 */
	private String m_taskid;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_cflyvoice);
		m_taskid = getIntent().getStringExtra("taskid");
	}

	@Override
	public void find() {
		tv_flyvoice_status = (TextView) findViewById(R.id.tv_flyvoice_status);
	}

	@Override
	public void bind() {
		// The recognizer is created before post calls startListening on it.
		m_recognizer = SpeechRecognizer.createSpeechRecognizer(this);
		m_recognizer.setRecognitionListener(listener);
	}

	@Override
	public void rend() {
		setCenterTitle("语音输入");
	}

	@Override
	public void post() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks for Mandarin as used in mainland China, with free-form dictation rather than
		// web-search phrasing.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		m_recognizer.startListening(intent);
	}

	@Override
	public void destroy() {
		// Frees the recognizer's service connection when the screen goes away.
		m_recognizer.destroy();
	}

	private RecognitionListener listener = new RecognitionListener() {
		@Override
		public void onReadyForSpeech(Bundle params) {
			tv_flyvoice_status.setText("请说话...");
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
			tv_flyvoice_status.setText("正在识别...");
		}

		@Override
		public void onError(int error) {
			// No event is posted on error, so subscribers only hear about a successful
			// recognition.
			toast("识别失败");
			finish();
		}

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// Takes the top-ranked candidate, or an empty string when the bundle holds none. An
			// event is still posted in that case.
			String text = (texts != null && texts.size() > 0) ? texts.get(0) : "";
			EventBus.getDefault().post(new EventSpeechVoice(m_taskid, text));
			finish();
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
}
