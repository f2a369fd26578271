// Stand-in for the Play Store behind its billing service: a catalogue of product ids and prices
// that its caller sets, and a buy screen. The buy screen answers unpaid; only a test's own call
// to payNextPurchase makes its next answer a paid purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context context;
    public final Map<String, String> prices = new LinkedHashMap<>();
    private String buyingSku;
    private String buyingPayload;
    private boolean payNext;
    private int orders;

    public BillingStore(Context context) {
        this.context = context;
    }

    public void payNextPurchase() {
        payNext = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ITEM_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                // Unlike the Play Store's details, which also carry fields such as title,
                // description and price_amount_micros, these hold only productId, type and price.
                details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!prices.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the buy screen of the last buy intent answers. */
    public Instrumentation.ActivityResult answerBuyScreen() {
        Intent data = new Intent();
        if (!payNext) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        payNext = false;
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        // The Play Store's purchase data also holds a purchaseTime and a purchaseToken and comes
        // with an INAPP_DATA_SIGNATURE extra; this answer has none of them.
        data.putExtra("INAPP_PURCHASE_DATA", json("orderId", "order." + (++orders), "packageName", context.getPackageName(),
                "productId", buyingSku, "purchaseState", 0, "developerPayload", buyingPayload));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
