/*
 * Covers the profile screens under Robolectric against the API server: the avatar change through
 * album pick, cutting and upload, the cache size and clearing in settings, feedback and logging
 * out. Results are checked both on screen and in the server's recorded state, read through state,
 * whose arrays list the uploads, icon changes, feedback and logged-out tokens. pickAndOpenCutter
 * is shared by the two avatar tests and leaves the cutter open before anything is cut.
 */
package cn.selrilia.android.easyhome.child;

import static cn.selrilia.android.easyhome.child.ContainerTest.login;
import static cn.selrilia.android.easyhome.child.ContainerTest.open;
import static cn.selrilia.android.easyhome.child.ContainerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import cn.selrilia.android.easyhome.child.ui.activity.ProfileCutPicturesActivity;
import cn.selrilia.android.easyhome.child.ui.activity.ProfileSettingActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives Bitmap and Canvas real pixels, which the picked JPEG and the cutting
 * work on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppHost {

	/**
	 * The container intent queued by login is consumed, not opened, and settings are launched
	 * directly.
	 */
	private Activity settings() throws Exception {
		shadowOf(login(this)).getNextStartedActivity();
		return launch(ProfileSettingActivity.class, new Intent(app, ProfileSettingActivity.class));
	}

	private JsonArray state(String key) {
		return server.state().getAsJsonArray(key);
	}

	/**
	 * Goes container, profile, avatar change screen, album pick, cutter; the logo id must pass
	 * unchanged from the avatar change screen to the cutter.
	 */
	private Activity pickAndOpenCutter() throws Exception {
		Activity p = open(this, follow(login(this)), R.id.iv_container_avatar);
		Activity d = open(this, p, R.id.iv_profile_avatar);
		String logoid = d.getIntent().getStringExtra("mylogoid");
		assertTrue(logoid.length() > 0);
		d.findViewById(R.id.bt_changelogo_album).performClick();
		Intent pick = shadowOf(d).getNextStartedActivity();
		File f = new File(app.getCacheDir(), "pick.jpg");
		// A 60 by 40 black JPEG in the cache directory plays the album picture.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Answers the album pick with the file's URI, as the picker would.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Activity cut = follow(d);
		assertTrue(cut instanceof ProfileCutPicturesActivity);
		// The album route gives image type 802, while the camera route checked in ScreensTest
		// gives 801.
		assertEquals(802, cut.getIntent().getIntExtra("localimageType", 0));
		assertEquals(f.getPath(), cut.getIntent().getStringExtra("localimageUrl"));
		assertEquals(logoid, cut.getIntent().getStringExtra("mylogoid"));
		return cut;
	}

	@Test // 9: a picked album picture, cut and sent, becomes the child's avatar on the server and in the store
	public void avatarChange() throws Exception {
		Activity cut = pickAndOpenCutter();
		cut.findViewById(R.id.bt_cutpicture_send).performClick();
		// Sending before cutting is refused with a toast and sends nothing.
		assertEquals("请先截取头像", ShadowToast.getTextOfLatestToast());
		cut.findViewById(R.id.bt_cutpicture_cut).performClick();
		cut.findViewById(R.id.bt_cutpicture_send).performClick();
		assertTrue(cut.isFinishing());
		// Both the server's record and the stored avatar are awaited, since the upload and the
		// store update end on worker threads.
		waitFor(() -> state("iconchanges").size() == 1 && !app.getDBChildInfo().getStudentAvatar().isEmpty());
		JsonObject up = state("uploads").get(0).getAsJsonObject(), ch = state("iconchanges").get(0).getAsJsonObject();
		String name = up.get("name").getAsString();
		// The icon change is recorded for user id 11 and names the file the server stored for the
		// upload.
		assertEquals(11, ch.get("userid").getAsInt());
		assertEquals(name, ch.get("iconfile").getAsString());
		assertEquals(name, app.getDBChildInfo().getStudentAvatar());
	}

	@Test // 9: an upload the server refuses is reported and leaves the avatar unchanged
	public void avatarUploadRefused() throws Exception {
		Activity cut = pickAndOpenCutter();
		// The token is made invalid only after the cutter opened, so the pick itself still
		// succeeds and only the upload is refused.
		app.setToken("bad", 0);
		cut.findViewById(R.id.bt_cutpicture_cut).performClick();
		cut.findViewById(R.id.bt_cutpicture_send).performClick();
		// String.valueOf turns a missing toast into "null" instead of throwing before any toast
		// appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("头像发送失败"));
		assertEquals(0, state("iconchanges").size());
		// The stored avatar stays the empty string it had before.
		assertEquals("", app.getDBChildInfo().getStudentAvatar());
	}

	@Test // 10: settings show the image cache size in MB and clearing empties the cache
	public void clearCache() throws Exception {
		login(this);
		File dir = StorageUtils.getOwnCacheDirectory(app, "/easyhome/cache");
		try (FileOutputStream o = new FileOutputStream(new File(dir, "img"))) {
			// 1572864 bytes is 1.5 times 1048576, so settings show 1.50M.
			o.write(new byte[1572864]);
		}
		Activity s = launch(ProfileSettingActivity.class, new Intent(app, ProfileSettingActivity.class));
		assertEquals("1.50M", text(s.getWindow().getDecorView(), R.id.tv_setting_clear));
		s.findViewById(R.id.rl_setting_clear).performClick();
		// Clearing deletes every file in the directory, so the size then reads 0.00M.
		assertEquals(0, dir.listFiles().length);
		assertEquals("0.00M", text(s.getWindow().getDecorView(), R.id.tv_setting_clear));
		s.findViewById(R.id.main_title_bar_left_txt).performClick();
		assertTrue(s.isFinishing());
	}

	@Test // 11: feedback needs real text; real text reaches the server and closes the screen
	public void feedback() throws Exception {
		Activity f = open(this, settings(), R.id.rl_setting_feedback);
		EditText et = f.findViewById(R.id.et_feedback_send);
		View send = f.findViewById(R.id.bt_feedback_send);
		// An empty field gets one toast and whitespace only gets another; neither reaches the
		// server.
		send.performClick();
		assertEquals("请填写反馈意见再提交！", ShadowToast.getTextOfLatestToast());
		et.setText("   ");
		send.performClick();
		assertEquals("请填写有效内容！", ShadowToast.getTextOfLatestToast());
		et.setText("老师辛苦了");
		send.performClick();
		// Submitting closes the screen only after the server has answered, so the test waits for
		// it.
		waitFor(f::isFinishing);
		assertEquals(1, state("feedback").size());
		assertEquals("老师辛苦了", state("feedback").get(0).getAsJsonObject().get("contents").getAsString());
	}

	@Test // 12: quitting logs the token out on the server, forgets the child and closes the screen
	public void quit() throws Exception {
		Activity q = open(this, settings(), R.id.rl_setting_quit);
		// The token is read before quitting, because quitting clears it.
		String token = app.getToken();
		q.findViewById(R.id.bt_exit_determineexit).performClick();
		assertTrue(q.isFinishing());
		assertNull(app.getDBChildInfo());
		// The server must list the old token among the logged-out ones, in quotes, and the app's
		// token must have become empty.
		waitFor(() -> state("loggedout").toString().contains("\"" + token + "\"") && app.getToken().isEmpty());
	}
}
