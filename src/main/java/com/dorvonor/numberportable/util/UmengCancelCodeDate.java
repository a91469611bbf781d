package com.dorvonor.numberportable.util;

/**
 * 渠道码对照：应用渠道码（manifest 的 app_key）对应的友盟统计渠道名。
 * 友盟渠道名与应用渠道码相同。
 */
public class UmengCancelCodeDate {

	/**
	 * @return 友盟渠道名；渠道码为空时返回 null
	 */
	public String getUmengCancelCode(String channelCode) {
		if (channelCode == null || channelCode.equals("")) {
			return null;
		}
		return channelCode;
	}
}
