/*
 * Enumerates apply and cancel outcomes: success, failure, or still being handled.
 */
package com.dorvonor.numberportable.bean;

public enum DialogMessageType {
	APPLY_SUCCESS, APPLY_FAILED, APPLY_HANDLING, CANCLE_SUCCESS, CANCLE_FAILED, CANCLE_HANDLING
}
