/*
 * Binds the store's billing service and runs purchases, inventory queries and consumption through
 * mService, which is set only once the service answers OK and is cleared on disconnect or dispose.
 * A purchase spans two calls: launchPurchaseFlow stores a request code and a listener, and
 * handleActivityResult, fed the activity's results, gives that listener one outcome and clears it.
 * Owned purchases are read page by page and product details in batches. Results carry either the
 * service's code or one of the negative codes defined here.
 */
package com.lorsavan.unityplugin.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the Play Store's in-app billing service contract, version 3, for one-time products. Every
 * purchase, from the purchase sheet or from getPurchases, is verified against the app's base64 RSA
 * public key (SHA1withRSA); one that fails is refused. The Async calls make their service call in
 * place and then call their listener; used before setup succeeded, they throw IllegalStateException.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own failure codes are negative, which keeps them apart from the billing API's
     * non-negative response codes.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    /**
     * Example: 45 SKUs make querySkuDetails send batches of 20, 20 and 5.
     */
    private static final int SKU_DETAILS_BATCH = 20;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These are the Bundle keys of the billing service contract, and they must match the service's
     * names exactly.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Set only after a successful setup; cleared on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * These fields hold the pending purchase. launchPurchaseFlow sets both, and
     * handleActivityResult accepts only a result with this code while the listener is non-null.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service; the listener hears once it has answered whether it supports
     * version 3, or at once when no service can be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // If the answer is not OK, mService stays null and later calls throw in
                    // service().
                    response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response == BILLING_RESPONSE_RESULT_OK) mService = service;
                // The listener gets the service's answer, or -1001 for a remote failure.
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mServiceConn is kept so that dispose still unbinds. With BIND_AUTO_CREATE the
                // system may reconnect, which runs onServiceConnected and the setup listener
                // again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        // Either failure reports code 3 before startSetup returns. Success is reported later, from
        // onServiceConnected.
        if (services == null || services.isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
        }
    }

    public void dispose() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private IInAppBillingService service() {
        // Every service call goes through here, so use before setup or after dispose throws this
        // IllegalStateException, which no method here catches.
        if (mService == null) throw new IllegalStateException("In-app billing is not set up");
        return mService;
    }

    /**
     * Opens the store's purchase sheet; its answer comes back through handleActivityResult with
     * requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        int response;
        try {
            Bundle buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            response = responseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent sheet = buy.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the sheet starts, so the result finds them whenever it arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // If sending the intent fails, the catch sets -1001 and the lines after it clear
                // the listener that was just stored.
                act.startIntentSenderForResult(sheet.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.w(TAG, "Purchase sheet not opened", e);
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // Any failure leaves no pending purchase, so a later result with the same request code is
        // declined.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(response), null);
    }

    /**
     * Returns false when the result is not the purchase sheet's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any purchase, and after one has been answered, the listener is null. Every result
        // is then declined, even one with a matching code.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result is declined and the listener may
        // start a new purchase.
        mPurchaseListener = null;
        // Every result code other than RESULT_OK, a closed sheet included, is reported as -1005
        // with no purchase.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
        } else if (data == null || responseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE), null);
        } else {
            // A null data string or signature, a failed check, or JSON that can't be parsed all
            // yield null, which is reported as -1003.
            Purchase purchase = verified(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            listener.onIabPurchaseFinished(new IabResult(purchase == null
                    ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK), purchase);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Finds the owned purchases and, with querySkuDetails, the details of those and of moreItemSkus.
     * Only one-time products are sold, so moreSubsSkus is not asked for.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) {
        IInAppBillingService service = service();
        Inventory inv = new Inventory();
        int response;
        try {
            response = queryPurchases(service, inv);
            // Details need the owned SKUs, so they are requested only after every purchase page
            // has succeeded.
            if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                response = querySkuDetails(service, inv, moreItemSkus);
            }
        } catch (RemoteException | JSONException e) {
            Log.w(TAG, "Inventory query failed", e);
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // The listener always gets inv. On failure it may still hold purchases or details from
        // pages and batches read before the failure.
        listener.onQueryInventoryFinished(new IabResult(response), inv);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IInAppBillingService service = service();
        int response;
        try {
            response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        listener.onConsumeFinished(purchase, new IabResult(response));
    }

    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException {
        String continuation = null;
        // A null token asks for the first page, and each page's INAPP_CONTINUATION_TOKEN asks for
        // the next, until a page returns none.
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
            int response = responseCode(owned);
            // A failing page ends the query with its code; purchases from earlier pages stay in
            // inv.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            List<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            List<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signature lists are paired by index. A purchase that fails verification is
            // left out with only a log line, so the query can succeed with fewer purchases than
            // are owned.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = verified(data.get(i), signatures.get(i));
                // inv is keyed by SKU, so a later purchase of the same SKU replaces the earlier
                // one.
                if (purchase != null) inv.addPurchase(purchase);
            }
            continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuation != null);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<String>();
        // Owned SKUs come first and are already distinct, since inv keys them by SKU; extras are
        // added only if absent. Example: owned [a] and moreSkus [b, a] give [a, b].
        for (Purchase purchase : inv.getAllPurchases()) skus.add(purchase.getSku());
        if (moreSkus != null) {
            for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
        }
        // The service takes at most SKU_DETAILS_BATCH ids a call.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            // The end of subList is capped at the list size, and the sublist is copied because
            // putStringArrayList needs an ArrayList.
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<String>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = responseCode(details);
            // A failing batch ends the query; details from earlier batches stay in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private static int responseCode(Bundle bundle) {
        // A null Bundle becomes -1002, and a Bundle without RESPONSE_CODE counts as OK.
        return bundle == null ? IABHELPER_BAD_RESPONSE : bundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
    }

    /**
     * Returns the purchase when signature is purchaseData's SHA1withRSA signature under the app's
     * public key, else null.
     */
    private Purchase verified(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signature covers purchaseData's UTF-8 bytes exactly as received, so the string
            // must not be altered first.
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData);
            Log.w(TAG, "Purchase refused: signature does not match");
        } catch (Exception e) {
            Log.w(TAG, "Purchase refused: " + e);
        }
        return null;
    }
}
