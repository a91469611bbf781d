package com.dorvonor.numberportable;

import com.dorvonor.iss_push.context.servcie.PushService;

/**
 * 推送服务
 */
public class ClientPushService extends PushService {
	
}
