/*
 * Robolectric tests of the list of other apps: its rows, and what a tap does with and without a
 * network.
 */
package com.torbenix.android.contacts2excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OurAppListActivityTest {

	/**
	 * JUnit builds a new activity for each test, taken through create, start and resume.
	 */
	private final OurAppListActivity activity = Robolectric.buildActivity(OurAppListActivity.class).setup().get();

	@Test
	public void listShowsEveryAppWithItsTitleAndIcon() {
		ListView list = activity.getListView();
		assertEquals(28, list.getAdapter().getCount());
		// Row 6 is checked for both its title and the drawable its icon was made from.
		View row = list.getAdapter().getView(6, null, list);
		assertEquals("Audio Event Reminder", ((TextView) row.findViewById(R.id.ourApssTitle)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.ourAppIcon);
		assertEquals(R.drawable.aer_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapOpensTheAppsAddressOrTellsThereIsNoNetwork() {
		ListView list = activity.getListView();
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A tap views the address at the same position in mListValues.
		assertEquals(activity.mListValues[1], view.getDataString());

		// With no active network, the tap starts nothing and shows an alert with one OK button.
		shadowOf((ConnectivityManager) activity.getSystemService("connectivity")).setActiveNetworkInfo(null);
		shadowOf(list).performItemClick(2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network Alert", shadowOf(alert).getTitle().toString());
		assertEquals("No network connection. Connect to the internet and try again.", shadowOf(alert).getMessage().toString());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
