// Stand-in for the Play Store's billing service. It answers unpaid: product details come from the
// catalogue its caller gives it; it owns nothing unless its caller adds a purchase (it holds no key, so
// it cannot sign one); getBuyIntent gives a purchase sheet that charges nothing; consuming removes what
// it owns.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE_SHEET = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** sku to {purchase data, signature, purchase token} */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public BillingStore(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String title, String description, String price) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price", price).toString());
    }

    public void addPurchase(String sku, String signature) throws JSONException {
        String token = "token." + sku + "." + System.nanoTime();
        String data = new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseToken", token).toString();
        owned.put(sku, new String[] {data, signature, token});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" counts as supported here, so a "subs" query gets 3, whereas the Play Store
        // billing service also supports subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
        }
        Bundle result = response(OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        int code = !catalogue.containsKey(sku) ? ITEM_UNAVAILABLE : owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
        Bundle result = response(code);
        if (code == OK) {
            Intent sheet = new Intent(ACTION_PURCHASE_SHEET).putExtra("sku", sku);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type and continuationToken are ignored. Every owned item comes back in one page and no
        // INAPP_CONTINUATION_TOKEN is set.
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = response(OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
