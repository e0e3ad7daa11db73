/*
 * Immutable pair of a code and a message. The constructor appends the code, so (-1005, "User
 * canceled.") reads "User canceled. (response: -1005)". isSuccess holds only for code 0.
 */
package com.velrito.trade.util;

/**
 * Outcome of a billing operation: the service's response code (0 is success) or one of
 * ObvaNiaUtil's own negative codes, with a message.
 */
public class ObvaNiaResult {
	private int mResponse;
	private String mMessage;

	public ObvaNiaResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == ObvaNiaUtil.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "ObvaNiaResult: " + mMessage;
	}
}
