/*
 * Takes a decoded frame from a Netty MessageEvent, logs its command and its payload as UTF-8 text,
 * and hands the Protocol to a new ProcessPushContent with the stored Context. ByteArrayDecoder has
 * already decrypted the payload, so the text here is only for the log.
 */
package com.dorvonor.iss_push.netty.client;

import android.content.Context;

import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.net.process.ProcessPushContent;
import com.dorvonor.iss_push.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.jboss.netty.channel.MessageEvent;

public class ClientMsgHandler
{
    private Context context;

    public ClientMsgHandler(Context context)
    {
        this.context = context;
    }

    public void handler(MessageEvent e)
    {
        if (e == null)
        {
            return;
        }
        Protocol p = (Protocol)e.getMessage();
        // Frames without a payload array are dropped. Zero-length frames still pass, because the
        // decoder gives them an empty array.
        if ((p == null) || (p.byte_content == null))
        {
            return;
        }
        String content = "";
        try
        {
            content = new String(p.byte_content, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        LogUtil.print("客户端收到：command=" + p.command + "--content=" + content);

        ProcessPushContent process = new ProcessPushContent();

        process.process(this.context, p);
    }
}
