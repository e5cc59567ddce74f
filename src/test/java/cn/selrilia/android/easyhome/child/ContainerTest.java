/*
 * Drives the logged-in container screen and the profile reached from it under Robolectric, against
 * the API server that AppHost.serve starts from a JSON data file. login walks the logon screen as
 * parent01 and leaves the container intent queued on the logon activity, so each test or helper
 * class opens it with follow. open, text and login are static and take the AppHost, so other test
 * classes reuse them. The tests cover the header texts, the feature list with its permission
 * request, a rejected token, and the version check with and without a newer served version.
 */
package cn.selrilia.android.easyhome.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selrilia.android.easyhome.child.ui.activity.ContainerActivity;
import cn.selrilia.android.easyhome.child.ui.activity.ProfileActivity;
import cn.selrilia.android.easyhome.child.ui.activity.ProfileSettingActivity;
import cn.selrilia.android.easyhome.child.ui.activity.UserLogonActivity;
import cn.selrilia.android.easyhome.child.ui.activity.WebViewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContainerTest extends AppHost {

	/**
	 * startServices runs before the logon screen is launched, so the services the application
	 * asked for already exist when the logon request is sent.
	 */
	static Activity login(AppHost h) throws Exception {
		h.serve("src/test/resources/apidata/data.json");
		h.startServices();
		Activity l = h.launch(UserLogonActivity.class, new Intent(h.app, UserLogonActivity.class));
		l.findViewById(R.id.rb_logon_parent).performClick();
		((EditText) l.findViewById(R.id.et_logon_account)).setText("parent01");
		((EditText) l.findViewById(R.id.et_logon_password)).setText("123456");
		l.findViewById(R.id.bt_logon_grant).performClick();
		// peek rather than get, so the ContainerActivity intent stays queued for the caller's
		// follow; the wait is needed because the logon answer comes back from a worker thread.
		waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		assertEquals(ContainerActivity.class.getName(), shadowOf(l).peekNextStartedActivity().getComponent().getClassName());
		return l;
	}

	/**
	 * The idle lets work posted by the click run before follow takes the next started intent; the
	 * result is null when nothing with a component was started.
	 */
	static Activity open(AppHost h, Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		idle();
		return h.follow(from);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * findViewByPosition returns null for an item that is not laid out, and that fails here with a
	 * NullPointerException, so callers wait for layout first. The down and up land 5 pixels inside
	 * the item's top-left corner, with down time and event time both 0.
	 */
	private static void tap(RecyclerView rv, int pos) {
		View v = rv.getLayoutManager().findViewByPosition(pos);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getLeft() + 5, v.getTop() + 5, 0));
		idle();
	}

	@Test // 7: the container shows the child and the school's features; the web feature opens once permitted
	public void container() throws Exception {
		Activity c = follow(login(this));
		View root = c.getWindow().getDecorView();
		assertEquals("阳光幼儿园|大一班|张小明", text(root, R.id.tv_container_kgname) + "|" + text(root, R.id.tv_container_cname)
				+ "|" + text(root, R.id.tv_container_name));
		RecyclerView rv = c.findViewById(R.id.rv_container_choose);
		// Both counts are needed: the adapter may hold two items before the RecyclerView has laid
		// out two child views that tap can find.
		waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
		tap(rv, 0);
		// Tapping the first entry without permissions must lead to a runtime permission request
		// with request code 6.
		assertEquals(6, shadowOf(c).getLastRequestedPermission().requestCode);
		String[] asked = shadowOf(c).getLastRequestedPermission().requestedPermissions;
		// A new int array is all 0, which is PERMISSION_GRANTED, so without the fill every
		// permission would read as granted.
		int[] denied = new int[asked.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		c.onRequestPermissionsResult(6, asked, denied);
		assertEquals("您已拒绝使用部分权限, 打开相关权限才能继续使用。", ShadowToast.getTextOfLatestToast());
		// Every intent started after the denial must lack a component, so no screen of the app was
		// opened.
		Intent i;
		while ((i = shadowOf(c).getNextStartedActivity()) != null) assertNull(i.getComponent());
		// The five permissions are granted on the application's shadow, so later permission checks
		// by the activity pass.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		rv.getAdapter().notifyDataSetChanged();
		tap(rv, 0); // before the next layout the entry has no position
		assertNull(shadowOf(c).getNextStartedActivity());
		// The second entry starts nothing either.
		tap(rv, 1);
		assertNull(shadowOf(c).getNextStartedActivity());
		// After the layout pass the first entry opens WebViewer, with the page URL in the
		// WEBVIEW.URL extra.
		tap(rv, 0);
		i = shadowOf(c).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), i.getComponent().getClassName());
		assertEquals("https://h5.kidhome.example/notice.html", i.getStringExtra("WEBVIEW.URL"));
		app.setChildInfo(null); // reopened after the process restarted, before any child is read
		// With no child info the container must still get through setup without finishing itself.
		assertFalse(launch(ContainerActivity.class, new Intent(app, ContainerActivity.class)).isFinishing());
	}

	@Test // 7: a token the server rejects sends the container to the login screen
	public void rejectedToken() throws Exception {
		Activity l = login(this);
		// The token is swapped after logon but before the container opens, so the container's
		// first request carries a token the served data rejects.
		app.setToken("bad", 0);
		Activity c = follow(l);
		// The rejection arrives from a worker thread, so the test waits before reading the started
		// intent.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(UserLogonActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test // 8: the profile shows credits and version, reports the app up to date and opens the settings
	public void profile() throws Exception {
		Activity p = open(this, follow(login(this)), R.id.iv_container_avatar);
		assertTrue(p instanceof ProfileActivity);
		// Credits arrive asynchronously; the score reads 120 only once the answer is shown.
		waitFor(() -> "120".equals(text(p.getWindow().getDecorView(), R.id.tv_profile_score)));
		assertEquals("V1.0.0", text(p.getWindow().getDecorView(), R.id.tv_profile_version));
		p.findViewById(R.id.rl_profile_update).performClick();
		// The update check answers on a worker thread and reports through a dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_updataed_msg).contains("已是最新版"));
		assertTrue(open(this, p, R.id.rl_profile_setting) instanceof ProfileSettingActivity);
	}

	@Test // 8: a newer version on the server is offered for update
	public void newerVersionOffered() throws Exception {
		// The data directory is copied into a temporary one so the edited data.json leaves the
		// shared test data unchanged; the APK goes under files/ next to it.
		Path dir = Files.createTempDirectory("api"), data = Paths.get("src/test/resources/apidata");
		Files.createDirectory(dir.resolve("files"));
		Files.copy(data.resolve("files/easyhome-2.apk"), dir.resolve("files/easyhome-2.apk"));
		// The replace targets must match the file's spacing exactly; if they do not, nothing is
		// replaced and the server still serves version 1.
		Files.write(dir.resolve("data.json"), new String(Files.readAllBytes(data.resolve("data.json")), "UTF-8")
				.replace("\"appvercode\": 1", "\"appvercode\": 2").replace("\"appvername\": \"1.0\"", "\"appvername\": \"2.0\"").getBytes("UTF-8"));
		serve(dir.resolve("data.json").toString());
		startServices();
		// ProfileActivity is launched directly, without logon, since only the version check is
		// exercised.
		Activity p = launch(ProfileActivity.class, new Intent(app, ProfileActivity.class));
		p.findViewById(R.id.rl_profile_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The message starts with the served version name and code, 2.0 and build 2.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_version_msg).startsWith("发现新版本: v 2.0 (build 2)"));
	}
}
