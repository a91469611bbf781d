package com.dorvonor.gaotongMtkSpreadDoubleSim;

/**
 * 双卡信息：两个卡槽的 id、IMSI、IMEI；只有一张卡有 IMSI 时 defaultImsi 为那张卡的 IMSI
 */
public class GaotongMtkSpreadDoubleInfo {
	public ECpuType cpuType;
	public boolean isDoubleSim = false;
	public Integer simId_1;
	public Integer simId_2;
	public String imsi_1;
	public String imsi_2;
	public String imei_1;
	public String imei_2;
	public String defaultImsi;
}
