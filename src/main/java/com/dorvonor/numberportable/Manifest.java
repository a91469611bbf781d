/*
 * Holds one permission name string constant, nested under a permission holder class.
 */
package com.dorvonor.numberportable;

public final class Manifest {
	public static final class permission {
		public static final String mncmclient = "com.citictel.pdev.mncmclient";
	}
}
