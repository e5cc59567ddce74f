/*
 * Records microphone audio to a time-stamped .m4a file in the cache folder. The start button
 * builds and starts a MediaRecorder; the stop button stops it, releases it and returns the path.
 * Only one of the two buttons is enabled at a time, so stop always finds a live recorder. destroy
 * releases whatever recorder is still held and doubles as the cleanup path on failure.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;

import com.mykidedu.android.common.ui.utility.DateUtils;

import java.io.IOException;

/**
 * 录音: records an .m4a file and returns its path as extra "audiopath".
 */
public class CVoiceRecordActivity extends UBaseActivity {

	private Button bt_voicerecord_start, bt_voicerecord_stop;
	private TextView tv_voicerecord_status;
	private MediaRecorder m_recorder;
	/**
	 * Output path of the current take, returned to the caller as "audiopath".
	 */
	private String m_path;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_cvoicerecord);
	}

	@Override
	public void find() {
		bt_voicerecord_start = (Button) findViewById(R.id.bt_voicerecord_start);
		bt_voicerecord_stop = (Button) findViewById(R.id.bt_voicerecord_stop);
		tv_voicerecord_status = (TextView) findViewById(R.id.tv_voicerecord_status);
	}

	@Override
	public void bind() {
		bt_voicerecord_start.setOnClickListener(listener);
		bt_voicerecord_stop.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		setCenterTitle("录音");
		// Stop stays disabled until a recording has really started.
		bt_voicerecord_stop.setEnabled(false);
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
		if (m_recorder != null) {
			// Clearing the field after release keeps a second call, such as onDestroy after
			// stopRecord, from releasing twice.
			m_recorder.release();
			m_recorder = null;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_voicerecord_start:
				startRecord();
				break;
			case R.id.bt_voicerecord_stop:
				stopRecord();
				break;
			default:
				break;
			}
		}
	};

	private void startRecord() {
		// The name is the current second, e.g. 20240101120000 plus the suffix; two starts within
		// one second would reuse the name.
		m_path = mapp.getStoragePath("/easyhome/cache") + "/" + DateUtils.curdate("yyyyMMddHHmmss")
				+ MyKidConfig.M4A_SUFFIX;
		m_recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the format, then the encoder and the output file,
		// all before prepare; out of order it throws IllegalStateException.
		m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		m_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		m_recorder.setOutputFile(m_path);
		try {
			m_recorder.prepare();
			m_recorder.start();
		} catch (IOException | RuntimeException e) {
			// Releases the half-built recorder; the buttons are left as they were, so the user can
			// try again.
			destroy();
			toast("录音失败");
			return;
		}
		bt_voicerecord_start.setEnabled(false);
		bt_voicerecord_stop.setEnabled(true);
		tv_voicerecord_status.setText("正在录音...");
	}

	private void stopRecord() {
		try {
			m_recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时 stop 会失败
			destroy();
			toast("录音失败");
			finish();
			return;
		}
		// stop succeeded, so the file is complete; the recorder is released before the path goes
		// back.
		destroy();
		setResult(RESULT_OK, new Intent().putExtra("audiopath", m_path));
		finish();
	}
}
