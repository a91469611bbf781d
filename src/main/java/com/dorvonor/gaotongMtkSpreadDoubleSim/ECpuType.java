package com.dorvonor.gaotongMtkSpreadDoubleSim;

/**
 * 双卡手机的芯片类型：联发科、高通、展锐
 */
public enum ECpuType {
	Mtk, Gaotong, Spread
}
