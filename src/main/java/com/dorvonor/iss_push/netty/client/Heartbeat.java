/*
 * Marker message for keep-alives: there is one shared instance, and when ByteArrayEncoder sees it,
 * it sends BYTES, a single zero byte.
 */
package com.dorvonor.iss_push.netty.client;

import java.io.Serializable;

public class Heartbeat implements Serializable
{
    public static final byte[] BYTES = new byte[1];
    private static Heartbeat instance = new Heartbeat();

    public static Heartbeat getSingleton()
    {
        return instance;
    }

    private Heartbeat()
    {
    }
}
