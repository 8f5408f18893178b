package com.lorsavan.unityplugin.inappbilling;

/**
 * The outcome of a billing call: a response code of the billing service, or one of IabHelper's own.
 */
public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
