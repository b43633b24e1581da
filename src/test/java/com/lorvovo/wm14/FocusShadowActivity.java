/*
 * Replaces Activity.getCurrentFocus for the tests so that it asks the activity's window, which
 * returns whichever view currently holds focus, instead of a value the test set.
 */
package com.lorvovo.wm14;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's getCurrentFocus() only returns a view a test set. A device
 * returns the window's focused view, which the app's keyboard code asks for.
 */
@Implements(Activity.class)
public class FocusShadowActivity extends ShadowActivity {

	@Implementation
	protected View getCurrentFocus() {
		return realActivity.getWindow().getCurrentFocus();
	}
}
