/*
 * Tests the logon screen and the two child choosers under Robolectric against the API server
 * serving the shared data file, which setUp starts together with the application's services before
 * every test. login fills and submits a fresh logon screen, loggedIn opens whichever screen that
 * logon started, and assertChild checks that a chooser ended in the container with the chosen
 * child and its token stored. The tests cover routing by user kind, the teacher's and the parent's
 * choice, and a rejected token.
 */
package cn.selrilia.android.easyhome.child;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.ui.activity.ChooseChildParentActivity;
import cn.selrilia.android.easyhome.child.ui.activity.ChooseChildTeacherActivity;
import cn.selrilia.android.easyhome.child.ui.activity.ContainerActivity;
import cn.selrilia.android.easyhome.child.ui.activity.UserLogonActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogonTest extends AppHost {

	/**
	 * Holds the controller of the current logon screen, so the next login call can tear it down
	 * before starting another.
	 */
	private ActivityController<?> logon;

	@Before
	public void setUp() throws Exception {
		serve("src/test/resources/apidata/data.json");
		startServices();
	}

	/**
	 * type is the id of the radio button for the user kind; the method returns right after the
	 * submit click, so callers wait for the asynchronous answer themselves.
	 */
	private UserLogonActivity login(int type, String account, String password) {
		if (logon != null) logon.pause().stop().destroy();
		UserLogonActivity a = launch(UserLogonActivity.class, new Intent(app, UserLogonActivity.class));
		// launch has just appended this screen's controller, so it is the last entry in screens.
		logon = screens.get(screens.size() - 1);
		a.findViewById(type).performClick();
		((EditText) a.findViewById(R.id.et_logon_account)).setText(account);
		((EditText) a.findViewById(R.id.et_logon_password)).setText(password);
		a.findViewById(R.id.bt_logon_grant).performClick();
		return a;
	}

	private static void tap(AdapterView<?> v, int pos) {
		// The row view is built fresh from the adapter and never attached; position and id are
		// both pos.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	/**
	 * The token is overridden after logon but before the next screen is launched, so that screen's
	 * first request uses it; null keeps the token logon stored.
	 */
	private Activity loggedIn(int type, String account, String token) throws Exception {
		Intent i = next(login(type, account, "123456"));
		if (token != null) app.setToken(token, 0);
		return launch(Class.forName(screen(i)).asSubclass(Activity.class), i);
	}

	/**
	 * The chooser must start the container, the stored child must match, and its token must be the
	 * one the app now uses.
	 */
	private void assertChild(Activity chooser, String school, String cls, String name) throws Exception {
		assertEquals(ContainerActivity.class.getName(), screen(next(chooser)));
		ChildInfo c = app.getDBChildInfo();
		assertEquals(school + "|" + cls + "|" + name, c.getSchoolName() + "|" + c.getClassName() + "|" + c.getStudentName());
		assertEquals(c.getToken(), app.getToken());
	}

	// Job 4: teacher, parent with one child, parent with several, wrong password, empty account.
	@Test
	public void loginRoutesByUser() throws Exception {
		assertEquals(ChooseChildTeacherActivity.class.getName(),
				screen(next(login(R.id.rb_logon_teacher, "teacher01", "123456"))));
		assertChild(login(R.id.rb_logon_parent, "parent01", "123456"), "阳光幼儿园", "大一班", "张小明");
		assertEquals(ChooseChildParentActivity.class.getName(),
				screen(next(login(R.id.rb_logon_parent, "parent02", "123456"))));
		// A wrong password is rejected by the server, so the toast is awaited rather than read at
		// once.
		login(R.id.rb_logon_parent, "parent01", "bad");
		waitFor(() -> "登录失败:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(R.id.rb_logon_teacher, "", "123456");
		// An empty account is refused without a request, so the toast is already there when the
		// click returns.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
	}

	// Job 5: teacher sees only 大一班 and taps a student -> child stored -> container.
	@Test
	public void teacherChoosesStudent() throws Exception {
		Activity chooser = loggedIn(R.id.rb_logon_teacher, "teacher01", null);
		ListView lv = (ListView) chooser.findViewById(R.id.lv_choose_child);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// The teacher's list holds one class row only.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(row).contains("大一班"));
		// The tap goes to position 1 of the grid inside the class row, the second student.
		tap((AdapterView<?>) row.findViewById(R.id.gv_choosechild_teacher), 1);
		assertChild(chooser, "阳光幼儿园", "大一班", "李小红");
	}

	// Job 6: parent02 sees two children and taps one -> child stored -> container.
	@Test
	public void parentChoosesChild() throws Exception {
		Activity chooser = loggedIn(R.id.rb_logon_parent, "parent02", null);
		AdapterView<?> gv = (AdapterView<?>) chooser.findViewById(R.id.gv_choose_child);
		waitFor(() -> gv.getAdapter().getCount() > 0);
		assertEquals(2, gv.getAdapter().getCount());
		View bar = chooser.findViewById(R.id.layout_main_title_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The grid's grandparent must start at or below the bottom edge of the title bar, so the
		// bar does not cover the children.
		assertTrue(((View) gv.getParent().getParent()).getTop() >= bar.getBottom()); // content below the bar
		tap(gv, 1);
		assertChild(chooser, "阳光幼儿园", "小一班", "李小乐");
		// A second chooser is launched to check that the title bar's left text finishes it.
		Activity again = launch(ChooseChildParentActivity.class, new Intent(app, ChooseChildParentActivity.class));
		again.findViewById(R.id.main_title_bar_left_txt).performClick();
		assertTrue(again.isFinishing());
	}

	// Rule: a rejected token sends either chooser to the login screen.
	@Test
	public void rejectedTokenReturnsToLogin() throws Exception {
		for (int type : new int[] {R.id.rb_logon_teacher, R.id.rb_logon_parent}) {
			// The rejected token applies to both choosers in turn; teacher01 reaches the teacher
			// chooser and parent02 the parent one.
			Activity chooser = loggedIn(type, type == R.id.rb_logon_teacher ? "teacher01" : "parent02", "bad");
			assertEquals(UserLogonActivity.class.getName(), screen(next(chooser)));
		}
	}
}
