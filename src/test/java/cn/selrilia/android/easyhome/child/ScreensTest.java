/*
 * Checks the screens the web page and the profile open under Robolectric: about us, speech to
 * text, voice recording and upload, the image browser, the video player and the camera. page opens
 * a WebViewer on a test URL through WebViewerTest and keeps the viewer and its WebView shadow; js
 * calls a named bridge function on that WebView and lets the main looper run. The page-driven
 * tests check the screen each bridge call opens and the javascript: URL the viewer loads back into
 * the page. Shadows of the speech recognizer, the popup window, VideoView, Camera and SurfaceView
 * play the platform's part.
 */
package cn.selrilia.android.easyhome.child;

import static cn.selrilia.android.easyhome.child.ContainerTest.login;
import static cn.selrilia.android.easyhome.child.ContainerTest.open;
import static cn.selrilia.android.easyhome.child.ContainerTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import cn.selrilia.android.easyhome.child.ui.activity.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

/**
 * Legacy graphics mode; none of these tests draw real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreensTest extends AppHost {
	/**
	 * w and web are set by page and used by js and the assertions.
	 */
	private WebViewer w;
	private ShadowWebView web;

	private void page() throws Exception {
		w = WebViewerTest.page(this, "https://h5.kidhome.example/a.html");
		web = WebViewerTest.web(w);
	}

	/**
	 * The idle lets work the bridge call posts to the main looper run before the test checks its
	 * effects.
	 */
	private void js(String name, Object... args) throws Exception {
		WebViewerTest.bridge(web, name, args);
		idle();
	}

	@Test // about us shows the app name and version; back closes it
	public void aboutUs() throws Exception {
		// The container intent queued by login is consumed, and settings are opened directly.
		shadowOf(login(this)).getNextStartedActivity();
		Activity a = open(this, launch(ProfileSettingActivity.class, new Intent(app, ProfileSettingActivity.class)), R.id.rl_setting_aboutus);
		assertTrue(a instanceof ProfileAboutUsActivity);
		// The app name and version appear on two lines of one text view.
		assertEquals("易家园\nV1.0.0", text(a.getWindow().getDecorView(), R.id.tv_aboutus_version));
		a.findViewById(R.id.main_title_bar_left_txt).performClick();
		assertTrue(a.isFinishing());
	}

	@Test // speech to text: the recognised text goes to the page and the voice screen closes
	public void speechToText() throws Exception {
		page();
		// The task id t1 must reach the voice screen and come back in the call to the page.
		js("$_exec_require_stt", "t1");
		Activity v = follow(w);
		assertTrue(v instanceof CFlyVoiceActivity);
		assertEquals("t1", v.getIntent().getStringExtra("taskid"));
		Bundle b = new Bundle();
		// The recogniser reports two candidates; only the first, 明天见, reaches the page.
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("明天见", "明天")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
		idle();
		// The page gets the task id in single quotes and the text in double quotes.
		assertEquals("javascript:$_exec_notice_stt('t1',\"明天见\")", web.getLastLoadedUrl());
		assertTrue(v.isFinishing());
	}

	@Test // voice upload: a recording made on the record screen is uploaded and the page told
	public void voiceUpload() throws Exception {
		page();
		js("$_exec_require_file_upload", "a1", "audio", false);
		// The upload request shows a popup; its record button starts the recording screen from the
		// viewer.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_pop_record_voice).performClick();
		Intent i = shadowOf(w).getNextStartedActivity();
		Activity r = launch(CVoiceRecordActivity.class, i);
		r.findViewById(R.id.bt_voicerecord_start).performClick();
		r.findViewById(R.id.bt_voicerecord_stop).performClick();
		assertTrue(r.isFinishing());
		Intent res = shadowOf(r).getResultIntent();
		// The recording screen returns the file path in the audiopath extra, ending in .m4a.
		String path = res.getStringExtra("audiopath");
		assertTrue(path.endsWith(".m4a"));
		// Three bytes are written to that path so the upload has a non-empty file to send.
		Files.write(new File(path).toPath(), new byte[] {1, 2, 3});
		// The recording screen's result goes back to the viewer, which starts the upload on a
		// worker thread, hence the wait below.
		shadowOf(w).receiveResult(i, shadowOf(r).getResultCode(), res);
		waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:$_exec_notice_file_upload"));
		String name = server.state().getAsJsonArray("uploads").get(0).getAsJsonObject().get("name").getAsString();
		assertTrue(name.endsWith(".m4a"));
		// The page hears the task id, 1, success, the server's stored name and an empty last
		// argument.
		assertEquals("javascript:$_exec_notice_file_upload('a1',1,'success','" + name + "','')", web.getLastLoadedUrl());
	}

	@Test // image browser opens at the asked image and steps to the next
	public void imageBrowser() throws Exception {
		page();
		// Index 1 is zero-based, so the browser opens at the second image and shows 2/3.
		js("$_exec_require_open_image_browser", "u1,u2,u3", 1);
		Activity b = follow(w);
		assertArrayEquals(new String[] {"u1", "u2", "u3"}, b.getIntent().getStringArrayExtra("imgs"));
		assertEquals("2/3", text(b.getWindow().getDecorView(), R.id.tv_imgsviewer_index));
		b.findViewById(R.id.bt_imgsviewer_next).performClick();
		assertEquals("3/3", text(b.getWindow().getDecorView(), R.id.tv_imgsviewer_index));
		// At the last image the next button is disabled.
		assertFalse(b.findViewById(R.id.bt_imgsviewer_next).isEnabled());
	}

	@Test // video player plays the page's URL once prepared and closes at the end
	public void videoPlayer() throws Exception {
		page();
		String url = server.url() + "/files/v.mp4";
		js("$_exec_require_open_video_player", url);
		Activity p = follow(w);
		ShadowVideoView vv = shadowOf((VideoView) p.findViewById(R.id.vv_videoplayer));
		assertEquals(url, vv.getVideoURIString());
		// Playback starts only once the prepared callback fires, and completion closes the player.
		vv.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		vv.getOnCompletionListener().onCompletion(null);
		assertTrue(p.isFinishing());
	}

	@Test // camera: a taken, saved picture goes to the cutter with its path and type 801
	public void camera() throws Exception {
		// Goes container, profile, avatar change screen.
		Activity d = open(this, open(this, follow(login(this)), R.id.iv_container_avatar), R.id.iv_profile_avatar);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera is registered at id 0 so the camera screen finds a camera to open.
		ShadowCamera.addCameraInfo(0, info);
		Activity c = open(this, d, R.id.bt_changelogo_camera);
		assertTrue(c instanceof ProfileCameraActivity);
		String logo = d.getIntent().getStringExtra("mylogoid");
		assertEquals(logo, c.getIntent().getStringExtra("mylogoid"));
		assertEquals(801, c.getIntent().getIntExtra("localimageType", 0));
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) c.findViewById(R.id.camera_profilecamera_preview)).getFakeSurfaceHolder();
		// Each surface callback is told the preview surface exists, as the system would once the
		// SurfaceView is ready.
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
		// The camera key takes the picture and shows the panel for after the shot.
		c.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_profilecamera_after).getVisibility());
		// Retake and then perform again must end in the same after-shot state, with the before
		// panel gone.
		c.findViewById(R.id.bt_profilecamera_retalk).performClick();
		c.findViewById(R.id.bt_profilecamera_perform).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_profilecamera_after).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.rl_profilecamera_before).getVisibility());
		c.findViewById(R.id.bt_profilecamera_save).performClick();
		// Saving finishes on a worker thread before the cutter is started, so the test waits for
		// it.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent cut = shadowOf(c).getNextStartedActivity();
		assertEquals(ProfileCutPicturesActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(801, cut.getIntExtra("localimageType", 0));
		assertEquals(logo, cut.getStringExtra("mylogoid"));
		// The cutter gets the app's user image path, and the saved file there must not be empty.
		assertEquals(app.getUserImageFilePath(), cut.getStringExtra("localimageUrl"));
		assertTrue(new File(app.getUserImageFilePath()).length() > 0);
		assertTrue(c.isFinishing());
	}
}
