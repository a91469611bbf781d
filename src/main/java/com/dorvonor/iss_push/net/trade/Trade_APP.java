/*
 * Builds an outgoing command-8 packet from text. The string is UTF-8 encoded and encrypted by
 * DesParse with ConstantUtil.KEY, and length is set to the encrypted byte count, which
 * ByteArrayEncoder writes as the frame length.
 */
package com.dorvonor.iss_push.net.trade;

import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.protocol.DesParse;
import com.dorvonor.iss_push.util.ConstantUtil;

import java.io.UnsupportedEncodingException;

public class Trade_APP {
	public static Protocol trade(String content) {
	    Protocol protocol = null;
	    // Null or empty content yields a null packet, which SDK_Client.write ignores.
	    if (content == null
	            || "".equals(content))
	    {
	        return protocol;
	    }
	    protocol = new Protocol();
	    protocol.command = 8;
	    try
	    {
	        protocol.byte_content = DesParse.encrypt(content.getBytes("UTF-8"), ConstantUtil.KEY);
	    }
	    catch (UnsupportedEncodingException e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    protocol.length = protocol.byte_content.length;
	    return protocol;
	}
}
