/*
 * A mutable record for one entry: a name and number with a contact id, a call type (both default
 * to 0) and a search key that defaults to an empty string.
 */
package com.dorvonor.numberportable.bean;

public class CallBean {
	public String name;
	public String number;
	public int contactId = 0;
	public int callType = 0;
	public String searchName = ""; 
}
