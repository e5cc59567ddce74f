package cn.selrilia.android.easyhome.child;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import cn.selrilia.android.easyhome.child.ui.activity.MainerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part and no more, then prints the screen (or the update dialog) the app
 * reached and writes target/startapp.png. Run with: mvn -B -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		serve(System.getProperty("data", "stubs/apiserver/data.json"));
		System.out.println("API server: " + server.url());
		startServices();
		Activity screen = launch(MainerActivity.class, new Intent(app, MainerActivity.class));
		// The user taps Allow on the storage permission request; the screen resumes.
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_GRANTED});
		while (shadowOf(screen).getNextStartedActivity() != null) { } // the system's permission screen
		screens.get(0).pause().resume();
		final Activity launcher = screen;
		// A newer served version shows the update dialog instead of starting a screen.
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null
				|| (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View shown;
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on " + screen.getClass().getSimpleName());
			shown = dialog.getWindow().getDecorView();
		} else {
			Activity next;
			while ((next = follow(screen)) != null) screen = next;
			idle();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			shown = screen.getWindow().getDecorView();
		}
		for (String t : texts(shown)) System.out.println("  " + t);
		File png = new File("target/startapp.png");
		screenshot(shown, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
