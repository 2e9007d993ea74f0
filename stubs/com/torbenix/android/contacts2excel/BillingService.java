/*
 * Stand-in for the store's billing service, which can't be had here. MainActivity starts it;
 * BillingHelper gives the store's (unpaid) answers without it.
 */
package com.torbenix.android.contacts2excel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
