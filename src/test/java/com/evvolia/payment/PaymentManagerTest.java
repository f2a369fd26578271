/*
 * Tests purchases made through JniMethods.purchase, where Host.store decides whether each one is
 * paid, and the pending record that getPayment reads and confirmPayment clears. It also checks
 * that prices requested through PaymentManager reach the game as a setitemprice message.
 */
package com.evvolia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolia.jking2man.AppActivity;
import com.evvolia.jking2man.AppTestBase;
import com.evvolia.util.JniMethods;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import launcher.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentManagerTest extends AppTestBase {

	/**
	 * When paid is true, the store is told to pay the next purchase. Settle then runs the queued
	 * purchase flow before the caller checks anything.
	 */
	private void buy(String productId, boolean paid) {
		if (paid) Host.store.payNextPurchase();
		JniMethods.purchase("app", productId, 1);
		settle();
	}

	@Test
	public void aPaidPurchaseIsRecordedAsPending() {
		buy("gem_100", true);
		// The record has fields split by |: the number 1, order.1, the product, 0, then a run of
		// digits.
		assertTrue(JniMethods.getPayment().matches("1\\|order\\.1\\|gem_100\\|0\\|\\d+"));
	}

	@Test
	public void anUnpaidPurchaseRecordsNothing() {
		buy("gem_100", false);
		assertEquals("", JniMethods.getPayment());
	}

	@Test
	public void getPaymentGivesTheOldestUntilConfirmedAndOutlastsARestart() throws Exception {
		buy("gem_100", true);
		buy("gem_500", true);
		assertTrue(JniMethods.getPayment().startsWith("1|order.1|gem_100|"));
		JniMethods.confirmPayment(1);
		// Confirming 99, which is not pending, must leave the gem_500 record in place.
		JniMethods.confirmPayment(99);
		// Building a new activity acts as a restart, and the second purchase must still be
		// returned afterwards.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(JniMethods.getPayment().startsWith("2|order.2|gem_500|"));
		String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), "pay_google.db").toPath()));
		// The pending gem_500 record survives the restart but does not appear as plain text in the
		// file.
		assertFalse(stored.contains("gem_500"));
		JniMethods.confirmPayment(2);
		assertEquals("", JniMethods.getPayment());
	}

	@Test
	public void getItemPirceBringsThePricesToTheGame() throws Exception {
		PaymentManager.getItemPirce(new ArrayList<>(Arrays.asList("gem_100", "unknown")));
		settle();
		JSONObject reply = new JSONObject(game().get(0));
		assertEquals("setitemprice", reply.getString("setdatacom"));
		// unknown has no price in the store, so only gem_100 appears in the value.
		assertEquals("{\"gem_100\":\"$0.99\"}", reply.getString("value"));
	}
}
