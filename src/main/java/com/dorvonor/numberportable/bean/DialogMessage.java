/*
 * Pairs a DialogMessageType with the text shown for it.
 */
package com.dorvonor.numberportable.bean;

public class DialogMessage {
	public DialogMessageType  dialogMessageType;
	public String message;
}
