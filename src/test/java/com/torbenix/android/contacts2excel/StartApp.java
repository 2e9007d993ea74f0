/*
 * Builds the activity that the manifest names as launcher, then prints each activity it started,
 * the label and content of each tab it added, and whether the validation dialog is up.
 */
package com.torbenix.android.contacts2excel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric as the phone's launcher does, with the phone's contacts
 * provider (its stand-in) and a mounted card, and prints what it opened. Not a test: the
 * README's start command runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the activity started follows the
		// manifest rather than a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launched " + launcher.getSimpleName() + ", titled " + activity.getTitle());
		// Drains the started intents one by one until none is left.
		for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("It opened " + opened.getComponent().getShortClassName());
		}
		// The cast assumes the launcher is a TabActivity; any other launcher ends the run in a
		// ClassCastException.
		TabHost tabHost = ((TabActivity) activity).getTabHost();
		for (String tag : new String[] { "Export", "Import" }) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
			// A null spec means that tab was not added, as happens after an expired trial.
			if (spec != null) {
				System.out.println("Tab " + shadowOf(spec).getIndicatorLabel() + " shows "
						+ shadowOf(spec).getContentAsIntent().getComponent().getShortClassName());
			}
		}
		// Only a dialog that is still showing counts; a closed one prints nothing.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("The trial is over: the validation dialog asks to buy");
		}
	}
}
