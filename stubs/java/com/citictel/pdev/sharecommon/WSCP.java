// Stand-in for the companion app's shared constants (com.citictel.pdev.sharecommon.WSCP, jar not
// available): the content URIs of its provider's three tables. The host serves that provider.
package com.citictel.pdev.sharecommon;

import android.net.Uri;

public class WSCP {

	public static final String AUTHORITY = "com.citictel.pdev.sharecommon.wscp";

	public static class WSCPConstant {
		public static final Uri CONTENT_URI_TBL_AUTHENTICATION = Uri.parse("content://" + AUTHORITY + "/TBL_AUTHENTICATION");
		public static final Uri CONTENT_URI_TBL_SUBSCRIBER = Uri.parse("content://" + AUTHORITY + "/TBL_SUBSCRIBER");
		public static final Uri CONTENT_URI_TBL_MSISDN = Uri.parse("content://" + AUTHORITY + "/TBL_MSISDN");
	}
}
