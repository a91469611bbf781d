/*
 * Turns outgoing messages into bytes in the layout ByteArrayDecoder reads. A Protocol becomes a
 * length int, a command int and its already-encrypted byte_content. A Heartbeat becomes the single
 * byte in Heartbeat.BYTES, and any other type is rejected with IllegalArgumentException.
 */
package com.dorvonor.iss_push.netty.client;

import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class ByteArrayEncoder extends OneToOneEncoder
{
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
            throws Exception
    {
        ChannelBuffer buffer = null;
        if ((msg instanceof Protocol))
        {
            ConstantUtil.is_encodeing = true;
            Protocol message = (Protocol)msg;
            // Capacity is the payload plus two 4-byte ints, so length 16 gives a 24-byte buffer.
            // message.length must equal byte_content.length for the frame to match what the
            // decoder expects.
            buffer = ChannelBuffers.buffer(message.length + 4 + 4);
            buffer.writeInt(message.length);
            buffer.writeInt(message.command);
            buffer.writeBytes(message.byte_content);
            ConstantUtil.is_encodeing = false;
        }
        else if ((msg instanceof Heartbeat))
        {
            // The heartbeat is one byte with no header, so it does not follow the length/command
            // frame layout.
            buffer = ChannelBuffers.buffer(1);
            buffer.writeBytes(Heartbeat.BYTES);
            LogUtil.log(ByteArrayEncoder.class, channel.getLocalAddress() + "发送心跳");
        }
        else
        {
            throw new IllegalArgumentException("msg must be a ServerPushMessage, but " + msg);
        }
        return buffer;
    }
}
