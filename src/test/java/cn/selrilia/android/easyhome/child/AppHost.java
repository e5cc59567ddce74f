package cn.selrilia.android.easyhome.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.selrilia.android.easyhome.child.application.MyKidApplication;

import com.mykidedu.android.common.application.MainerApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for the app under Robolectric: the stand-in API server, the services the
 * app starts, the screens it starts, and a look at what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected ApiServer server;
	protected MyKidApplication app;
	protected final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	protected final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	/** Starts the stand-in server with a data file and points the app at it. */
	protected void serve(String dataFile) throws Exception {
		server = ApiServer.start(new File(dataFile), 0);
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MainerApplication.PREFS, 0).edit()
				.putString(MainerApplication.KEY_APIS_SERVER_URL, server.url()).commit();
	}

	@After
	public void stopHost() throws Exception {
		for (ActivityController<?> c : screens) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		for (ServiceController<?> c : services) c.destroy();
		if (server != null) server.stop();
		ImageLoader.getInstance().destroy();
		Field f = EventBus.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads answer. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Creates each service the app asked to start, as the system would. */
	@SuppressWarnings("unchecked")
	protected void startServices() throws Exception {
		idle();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			services.add(Robolectric.buildService(cls, i).create().startCommand(0, 1));
		}
	}

	/** The next screen the given one started, once it has started one. */
	protected static Intent next(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	protected <A extends Activity> A launch(Class<A> cls, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Opens the screen that the given one started, or returns null. */
	@SuppressWarnings("unchecked")
	protected Activity follow(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || i.getComponent() == null) return null;
		return launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.addAll(texts(((ViewGroup) v).getChildAt(k)));
		}
		return out;
	}

	protected static void screenshot(View decor, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
