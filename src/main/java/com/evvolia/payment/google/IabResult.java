package com.evvolia.payment.google;

/**
 * The outcome of a billing call: the billing response code and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		// Only code 0 succeeds; every other code fails, IABHELPER_ERROR (-1000) among them.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
