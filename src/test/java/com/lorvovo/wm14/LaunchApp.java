package com.lorvovo.wm14;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's MAIN/LAUNCHER activity and prints its screen.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Activity activity = startLauncher();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	/** The activity that the manifest names MAIN/LAUNCHER, created, started and resumed. */
	static Activity startLauncher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> start = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(start, main).setup().get();
	}

	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String hint = view instanceof TextView && ((TextView) view).getHint() != null
				? " (" + ((TextView) view).getHint() + ")" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + hint);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
