/*
 * Parses signed purchase JSON for productId and purchaseToken. A missing field throws
 * JSONException, which IabHelper.verified turns into a refused purchase.
 */
package com.lorsavan.unityplugin.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase whose signed data IabHelper has verified.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() { return mSku; }

    String getToken() { return mToken; }
}
