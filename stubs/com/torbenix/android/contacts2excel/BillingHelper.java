/*
 * Stand-in for the store's in-app billing, which can't be had here. It answers unpaid: a purchase
 * request ends in a transaction for the asked product that is not purchased, handed to the
 * completed handler as the store's answer would be. Nothing in it makes a purchase.
 */
package com.torbenix.android.contacts2excel;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

	/** The store's answer to the last purchase request. */
	public static Transaction latestPurchase;

	private static Handler completedHandler;

	public static class Transaction {
		public enum PurchaseState { PURCHASED, CANCELED }

		public final String productId;
		public final PurchaseState purchaseState;

		public Transaction(String productId, PurchaseState purchaseState) {
			this.productId = productId;
			this.purchaseState = purchaseState;
		}

		public boolean isPurchased() {
			return purchaseState == PurchaseState.PURCHASED;
		}
	}

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static boolean isBillingSupported() {
		return true;
	}

	public static void requestPurchase(Context context, String productId) {
		latestPurchase = new Transaction(productId, Transaction.PurchaseState.CANCELED);
		completedHandler.sendEmptyMessage(0);
	}
}
