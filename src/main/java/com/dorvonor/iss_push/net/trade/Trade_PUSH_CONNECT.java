/*
 * Builds a command-1 packet the same way as the other trade builders: UTF-8 bytes are encrypted by
 * DesParse with ConstantUtil.KEY, and length is taken from the encrypted array.
 */
package com.dorvonor.iss_push.net.trade;

import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.protocol.DesParse;
import com.dorvonor.iss_push.util.ConstantUtil;

import java.io.UnsupportedEncodingException;

public class Trade_PUSH_CONNECT
{
    public static Protocol trade(String content)
    {
        Protocol protocol = new Protocol();
        protocol.command = 1;
        try
        {
            protocol.byte_content = DesParse.encrypt(content.getBytes("UTF-8"), ConstantUtil.KEY);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // length must equal the encrypted size, because ByteArrayEncoder sizes the frame from it.
        protocol.length = protocol.byte_content.length;
        return protocol;
    }
}
