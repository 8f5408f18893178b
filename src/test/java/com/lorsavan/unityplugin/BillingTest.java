/*
 * Robolectric tests of the billing calls UtilsForUnity exposes, using the BillingStore from
 * Host.store() as the store. They check the messages sent to Unity and the order in which they
 * arrive.
 */
package com.lorsavan.unityplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Test
    public void productListLeavesOutUnknownAndEmptyIds() throws Exception {
        BillingStore store = Host.store();
        store.addProduct("a", "Coins", "A bag of coins", "$0.99");
        store.addProduct("b", "Gems", "A pile of gems", "$1.99");
        Host.start();
        // Ids are comma-separated, and the empty id and the unknown zz are left out. Each product
        // is sent as sku&title&description&price followed by ^.
        UtilsForUnity.GetAllPurchasableItems("a,,b,zz");
        assertEquals(asList("OnGetAllPurchasableItemsFinished(a&Coins&A bag of coins&$0.99^b&Gems&A pile of gems&$1.99^)",
                "OnWaittingTaskFinished(1)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.unity());
    }

    @Test
    public void buyOpensTheSheetAndAClosedSheetIsAFailure() throws Exception {
        Host.store().addProduct("a", "Coins", "A bag of coins", "$0.99");
        Host.start();
        UtilsForUnity.BuyItem("a");
        Activity activity = UnityPlayer.currentActivity;
        // Buying starts the store's purchase sheet for sku a, and Unity hears nothing until the
        // sheet answers.
        Intent sheet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingStore.ACTION_PURCHASE_SHEET, sheet.getAction());
        assertEquals("a", sheet.getStringExtra("sku"));
        assertEquals(asList(), Host.unity());
        // A cancelled sheet with no data reports failure 0, hides the dialog, then reports a:0 for
        // the item.
        shadowOf(activity).callOnActivityResult(InAppBillingUtils.REQUEST_CODE_BUY_ITEM, Activity.RESULT_CANCELED, null);
        assertEquals(asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)", "OnBuyItemFinished(a:0)"),
                Host.unity());
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureFailsIsNotRestored() throws Exception {
        // The stored purchase's signature does not verify against the app's key, so restore
        // reports failure 0 with no item.
        Host.store().addPurchase("no_ads", "c2lnbmF0dXJl");
        Host.start();
        UtilsForUnity.RestoreItems();
        assertEquals(asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.unity());
    }

    @Test
    public void everyJobFailsWhenTheBillingServiceCannotBeBound() throws Exception {
        // Host.store() is not called here, and each of the three jobs must report failure 0 and
        // then hide the dialog.
        Host.start();
        UtilsForUnity.GetAllPurchasableItems("a");
        UtilsForUnity.BuyItem("a");
        UtilsForUnity.RestoreItems();
        String failed = "OnWaittingTaskFinished(0)", hidden = "HideLoaddingDialog(HideLoaddingDialog)";
        assertEquals(asList(failed, hidden, failed, hidden, failed, hidden), Host.unity());
    }
}
