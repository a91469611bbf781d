/*
 * Splits the incoming byte stream into Protocol frames. Each frame is an 8-byte header of two
 * ints, payload length then command, followed by length bytes of encrypted payload, which is
 * decrypted before the frame is passed up. Returning null tells FrameDecoder to wait for more
 * bytes. ConstantUtil.is_decodeing is raised for the whole of each call.
 */
package com.dorvonor.iss_push.netty.client;

import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.protocol.DesParse;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class ByteArrayDecoder extends FrameDecoder
{
    private int headerLength;
    private int heartbeatLength;

    public ByteArrayDecoder()
    {
        this.heartbeatLength = 1;
        this.headerLength = 8;
    }

    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer)
            throws Exception
    {
        ConstantUtil.is_decodeing = true;
        // Marked so that a partial frame can be rolled back by resetReaderIndex at the end.
        buffer.markReaderIndex();
        if (buffer.readableBytes() >= this.headerLength)
        {
            int length = buffer.readInt();
            int commond = buffer.readInt();
            // A zero-length frame carries only a command, so it is returned at once with an empty
            // payload and is not decrypted.
            if (length == 0)
            {
                Protocol protocol = new Protocol();
                protocol.length = length;
                protocol.command = commond;
                protocol.byte_content = new byte[0];
                ConstantUtil.is_decodeing = false;
                return protocol;
            }
            // heartbeatLength is 1, so this only requires at least one payload byte after the
            // header.
            if (buffer.readableBytes() >= this.heartbeatLength)
            {
                Protocol protocol = new Protocol();
                protocol.length = length;
                protocol.command = commond;
                LogUtil.log(ByteArrayDecoder.class, "p.length" + protocol.length);
                // For example, a header with length 16 and only 10 bytes buffered fails here and
                // falls through to the reset, so the header is read again when the rest arrives.
                if ((protocol.length > 0) && (buffer.readableBytes() >= length))
                {
                    protocol.byte_content = new byte[protocol.length];
                    buffer.readBytes(protocol.byte_content);
                    protocol.byte_content = DesParse.decrypt(protocol.byte_content,
                            ConstantUtil.KEY);
                    ConstantUtil.is_decodeing = false;
                    return protocol;
                }
            }
        }
        // Rewinds past any header already consumed, so the next call sees the frame from its
        // start.
        buffer.resetReaderIndex();
        ConstantUtil.is_decodeing = false;
        return null;
    }
}
