/*
 * Handles the server's answer to a feedback report. A parsed status of "0" deletes every stored
 * notification record. Any other status, or a body that fails to parse, rebuilds the feedback from
 * the stored records with feedbackData and writes it again through the shared client.
 */
package com.dorvonor.iss_push.net.process;

import android.content.Context;

import com.dorvonor.iss_push.context.dao.NotifictionInfoDAO;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.json.JsonParse;
import com.dorvonor.iss_push.net.process.op.PUSH_AFFIRM_Op;
import com.dorvonor.iss_push.netty.client.SDK_Client;
import com.dorvonor.iss_push.netty.client.SDK_ClientUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 后台返回客户端消息反馈结果
 */
public class Process_PUSH_FEEDBACK_RESP {

	/**
	 * 后台返回客户端消息反馈结果
	 */
	public void process(Context context, Protocol resp) {
		if (resp == null) {
			return;
		}
		SDK_Client client = SDK_ClientUtil.getSDK_Client(context);

		Map<String,String> map = null;
		try {
			map = JsonParse.parseValueString(new String(resp.byte_content,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (map != null) {
			String status = map.get(JsonParse.status_k);
			if ("0".equals(status)) {
				NotifictionInfoDAO n_dao = new NotifictionInfoDAO(context);
				// After a successful report the records are cleared, so the next feedback is built
				// only from records stored after this point.
				n_dao.deleteAll();
			} else {
				// 失败之后重新发送反馈
				PUSH_AFFIRM_Op affirm_Op = new PUSH_AFFIRM_Op();
				Protocol p = affirm_Op
						.feedbackData(context);
				client.write(p);
			}
		} else {//解析失败，重新发送反馈
			PUSH_AFFIRM_Op affirm_Op = new PUSH_AFFIRM_Op();
			Protocol p = affirm_Op
					.feedbackData(context);
			client.write(p);
		}
	}
}
