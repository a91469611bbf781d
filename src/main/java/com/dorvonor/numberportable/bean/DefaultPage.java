/*
 * A mutable pair of a page name and its checked flag.
 */
package com.dorvonor.numberportable.bean;

public class DefaultPage {

	public String pageName;
	public boolean isChecked;
}
