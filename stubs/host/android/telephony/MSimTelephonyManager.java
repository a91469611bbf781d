/*
 * Stand-in for the dual-SIM telephony manager of Qualcomm-based phones (android.telephony.MSimTelephonyManager,
 * system service "phone_msim"), which the app's dual-SIM helper (gaotongMtkSpreadDoubleSim.DoubleSimUtility)
 * finds by reflection. Robolectric's phone has one slot and no such class: the host makes a phone with two
 * cards by putting one of these in as the "phone_msim" service of a screen's context. It answers for the
 * cards it was given, slot 0 and slot 1.
 */
package android.telephony;

public class MSimTelephonyManager {
	private final String[] imei;
	private final String[] imsi;

	public MSimTelephonyManager(String imei1, String imsi1, String imei2, String imsi2) {
		imei = new String[] {imei1, imei2};
		imsi = new String[] {imsi1, imsi2};
	}

	public String getDeviceId(int slot) {
		return imei[slot];
	}

	public String getSubscriberId(int slot) {
		return imsi[slot];
	}
}
