/*
 * Robolectric tests of the launcher activity's trial and purchase handling and of its options
 * menu. The install date and the buy flag live in the app's shared preferences, which the tests
 * write directly to set the trial's age. Purchases go through BillingHelper, whose answer the test
 * reads back or replaces.
 */
package com.torbenix.android.contacts2excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static SharedPreferences prefs() {
		// This is the preferences file MainActivity uses, opened in private mode (0).
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.torbenix.android.contacts2excel", 0);
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		// Uses the same pattern as the stored install date, so a test can move that date into the
		// past.
		return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String startedClass(MainActivity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	private static void assertTabs(MainActivity activity) {
		TabHost tabHost = activity.getTabHost();
		assertEquals(Export.class.getName(),
				shadowOf(shadowOf(tabHost).getSpecByTag("Export")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Import.class.getName(),
				shadowOf(shadowOf(tabHost).getSpecByTag("Import")).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void firstLaunchStoresInstallDateOpensOurAppsOnceAndShowsTabs() {
		MainActivity activity = launch();
		// The first launch stores today as the install date and opens the app list once.
		assertEquals(daysAgo(0), prefs().getString("date1", ""));
		assertEquals(OurAppListActivity.class.getName(), startedClass(activity));
		assertTabs(activity);
		assertEquals("Export", shadowOf(shadowOf(activity.getTabHost()).getSpecByTag("Export")).getIndicatorLabel());

		MainActivity again = launch();
		assertNull(startedClass(again));
		assertTabs(again);
	}

	@Test
	public void expiredTrialOpensDialogAndBuyLeavesAppUnbought() {
		// Ten days back is past the trial, so no tabs are added and the validation dialog shows.
		prefs().edit().putString("date1", daysAgo(10)).commit();
		MainActivity activity = launch();
		assertNull(shadowOf(activity.getTabHost()).getSpecByTag("Export"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The billing answer here is never a purchase, so buykey stays unset and the dialog stays
		// open.
		dialog.findViewById(R.id.buy_main).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.test.purchased", BillingHelper.latestPurchase.productId);
		assertFalse(BillingHelper.latestPurchase.isPurchased());
		assertFalse(prefs().getBoolean("buykey", false));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void purchasedTransactionStoresBuykeyAndShowsTabsPastTrial() {
		MainActivity activity = launch();
		// Feeds the store's answer for a bought item straight into the handler, as a completed
		// purchase would arrive.
		BillingHelper.latestPurchase = new BillingHelper.Transaction("android.test.purchased",
				BillingHelper.Transaction.PurchaseState.PURCHASED);
		activity.mTransactionHandler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getBoolean("buykey", false));
		assertEquals("Item Purchased", ShadowToast.getTextOfLatestToast());

		// Once buykey is stored, even a thirty-day-old install date shows the tabs with no dialog.
		prefs().edit().putString("date1", daysAgo(30)).commit();
		assertTabs(launch());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void optionsMenuOpensOurAppsRatesAndShares() {
		MainActivity activity = launch();
		// Drops the app-list start from the first launch, so later reads see only the menu's
		// starts.
		shadowOf(activity).getNextStartedActivity();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals("Our Apps", menu.findItem(R.id.our_apps).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.our_apps);
		assertEquals(OurAppListActivity.class.getName(), startedClass(activity));

		shadowOf(activity).clickMenuItem(R.id.rate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://market.android.com/details?id=com.torbenix.android.contacts2excel", rate.getDataString());

		shadowOf(activity).clickMenuItem(R.id.share);
		// Share goes through a chooser; the text it sends is the same store address that the rate
		// item opens.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(rate.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
