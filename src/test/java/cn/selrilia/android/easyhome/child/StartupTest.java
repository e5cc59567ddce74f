/*
 * Robolectric tests of the child app's startup: the startup service and push registration, the
 * launch screen's choice between login and a stored child, the refusal path for the storage
 * permission, the version update with its md5 check, and the handling of pushed payloads and
 * client ids. launchMain takes the launch screen through its permission request, when one is made,
 * and clears what that started. Each test then sees only the screen the launch routes to. push
 * builds a new PusherIntentService for each call, so anything that must last between pushes has to
 * live in the application. The app, screens, services and server fields and the helpers launch,
 * serve, next, screen, idle and waitFor come from AppHost.
 */
package cn.selrilia.android.easyhome.child;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.service.MyKidService;
import cn.selrilia.android.easyhome.child.service.PusherIntentService;
import cn.selrilia.android.easyhome.child.ui.activity.ContainerActivity;
import cn.selrilia.android.easyhome.child.ui.activity.MainerActivity;
import cn.selrilia.android.easyhome.child.ui.activity.UserLogonActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.mykidedu.android.common.event.EventGeTuiClientIdReq;
import com.mykidedu.android.common.persist.NoticeMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends AppHost {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * EventBus 2 finds the public onEvent method by its name and parameter type, so this class and
	 * method must stay public. Each posted client id is appended in order, so an id posted twice
	 * shows up twice in ids.
	 */
	public static class Sub {
		public final List<String> ids = new ArrayList<String>();
		public void onEvent(EventGeTuiClientIdReq e) { ids.add(e.getClientid()); }
	}

	/**
	 * Answers only the last permission request, with the single result grant. When granting, the
	 * shadow application gets the permissions first, so the activity's later permission checks
	 * pass too. If no request was made, the activity comes back untouched.
	 */
	private MainerActivity launchMain(int grant) throws Exception {
		MainerActivity a = launch(MainerActivity.class, new Intent(app, MainerActivity.class));
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		if (r == null) return a;
		if (grant == PERMISSION_GRANTED) shadowOf(app).grantPermissions(r.requestedPermissions);
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {grant});
		// Empties both queues of started activities, so nothing started by the permission answer
		// is taken for the screen the launch routes to.
		while (shadowOf(a).getNextStartedActivityForResult() != null) { }
		while (shadowOf(a).getNextStartedActivity() != null) { }
		if (grant == PERMISSION_GRANTED) screens.get(screens.size() - 1).pause().resume();
		return a;
	}

	private static ChildInfo child(String name, String token) {
		ChildInfo c = new ChildInfo();
		c.setStudentName(name);
		c.setToken(token);
		return c;
	}

	private void push(Intent extras) {
		services.add(Robolectric.buildService(PusherIntentService.class, extras).create().startCommand(0, 1));
	}

	// Job 1: startup broadcast -> MyKidReceiver -> MyKidService, which registers PusherIntentService for push.
	@Test
	public void startupStartsServiceAndRegistersPush() throws Exception {
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// Clears the push SDK singleton's private service class first. The last assert can then
		// only pass if startServices registered PusherIntentService during this test.
		Field f = PushManager.class.getDeclaredField("m_serviceClass");
		f.setAccessible(true);
		f.set(PushManager.getInstance(), null);
		startServices();
		assertEquals(1, services.size());
		assertTrue(services.get(0).get() instanceof MyKidService);
		assertEquals(PusherIntentService.class, f.get(PushManager.getInstance()));
	}

	// Job 2 + rule: launch -> login when nothing stored; newest stored child -> container with its token.
	@Test
	public void launchGoesToLoginOrStoredChild() throws Exception {
		serve("src/test/resources/apidata/data.json");
		MainerActivity m = launchMain(PERMISSION_GRANTED);
		assertEquals(UserLogonActivity.class.getName(), screen(next(m)));
		screens.get(screens.size() - 1).pause().resume(); // back from the login screen
		// The wait and idle let delayed work from the resume run. The next assert then shows that
		// coming back from login, with still no child stored, starts nothing.
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(m).getNextStartedActivity());
		app.saveDBChildInfo(child("张小明", "t1"));
		app.saveDBChildInfo(child("李小红", "t2"));
		// Of the two rows, the one saved last is returned: 张小明/t1 and then 李小红/t2 gives 李小红.
		assertEquals("李小红", app.getDBChildInfo().getStudentName());
		assertEquals(ContainerActivity.class.getName(), screen(next(launchMain(PERMISSION_GRANTED))));
		assertEquals("t2", app.getToken());
		assertEquals("李小红", app.getChildInfo().getStudentName());
		app.clearDBChildInfo();
		assertNull(app.getDBChildInfo());
	}

	// Job 2: storage permission denied -> toast and the launch screen finishes.
	@Test
	public void launchPermissionDenied() throws Exception {
		serve("src/test/resources/apidata/data.json");
		MainerActivity a = launchMain(PERMISSION_DENIED);
		assertEquals("您已拒绝使用 存储 权限。", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	// Job 3: newer version -> update dialog -> download -> md5 ok: install intent; md5 wrong: toast then login.
	@Test
	public void versionUpdate() throws Exception {
		// Builds a private copy of data.json with the version code raised to 2, so the app is
		// offered a newer version; the copy is served instead of the shared file.
		File dir = tmp.newFolder(), files = new File(dir, "files");
		File src = new File("src/test/resources/apidata");
		JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File(src, "data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("version").addProperty("appvercode", 2);
		Files.write(new File(dir, "data.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		files.mkdir();
		File apk = new File(files, data.getAsJsonObject("version").get("file").getAsString());
		Files.copy(new File(src, "files/" + apk.getName()).toPath(), apk.toPath());
		serve(new File(dir, "data.json").getPath());

		MainerActivity a = launchMain(PERMISSION_GRANTED);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_version_updata).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		while (shadowOf(a).getNextStartedActivity() != null) { }

		// The first dialog is kept so that the wait below ends only when the second launch has
		// shown a new one.
		Dialog old = ShadowDialog.getLatestDialog();
		MainerActivity b = launchMain(PERMISSION_GRANTED);
		waitFor(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		// The apk is damaged after the second update dialog has appeared. The bytes the download
		// fetches then no longer match the md5 that came with the version info, so the app toasts
		// and routes to login instead of installing.
		Files.write(apk.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_version_updata).performClick();
		assertEquals(UserLogonActivity.class.getName(), screen(next(b)));
		assertEquals("文件有损坏,请重新下载！", ShadowToast.getTextOfLatestToast());
	}

	// Job 18: a pushed payload is saved as a NoticeMessage row and posted as a notification.
	@Test
	public void pushSavesNoticeAndNotifies() throws Exception {
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		String json = "{\"oi\":\"o1\",\"op\":\"p1\",\"data\":{\"noticetype\":3},\"disp\":1,\"head\":\"通知\","
				+ "\"msg\":\"明天放假\",\"ot\":2,\"pt\":5}";
		push(new Intent(app, PusherIntentService.class).putExtra("payloadid", "pid1")
				.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		List<NoticeMessage> rows = app.getDbHelper().findAll(NoticeMessage.class, null);
		assertEquals(1, rows.size());
		NoticeMessage n = rows.get(0);
		// All columns are joined with | so one assert covers them: pi comes from the payloadid
		// extra, noticetype 3 from data, the rest from the top level, and state 0 is what a new
		// row gets.
		assertEquals("pid1|o1|p1|3|1|通知|明天放假|2|5|0", n.getPi() + "|" + n.getOi() + "|" + n.getOp() + "|"
				+ n.getNoticetype() + "|" + n.getDisp() + "|" + n.getHead() + "|" + n.getMsg() + "|" + n.getOt()
				+ "|" + n.getPt() + "|" + n.getState());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("明天放假", shadowOf(posted.get(0)).getContentText().toString());
	}

	// Rule (job 18): first client id stored and posted, same id not posted again, changed id stored and posted.
	@Test
	public void pushClientIdRule() throws Exception {
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		Sub sub = new Sub();
		EventBus.getDefault().register(sub);
		// The ids cid1, cid1, cid2 are pushed in turn; the repeated cid1 must not be posted again,
		// so the subscriber ends with [cid1, cid2] and the stored id is the last one.
		for (String id : new String[] {"cid1", "cid1", "cid2"})
			push(new Intent(app, PusherIntentService.class).putExtra("clientid", id));
		assertEquals("[cid1, cid2]", sub.ids.toString());
		assertEquals("cid2", app.getGeTuiClientId());
	}
}
