/*
 * Maps the optional ack_mode parameter to a JMS acknowledge mode. Only "CLIENT_ACKNOWLEDGE", in
 * any case but untrimmed, gives client acknowledgement. Null, blank or any other value, including
 * " CLIENT_ACKNOWLEDGE", gives AUTO_ACKNOWLEDGE.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;

import java.util.Map;

import javax.jms.Session;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class AcknowledgeModeReader {
    public static int read(Map<String, Object> params) 
    {
        String s = (String) params.get("ack_mode");
        if (s == null || s.trim().length()<1)
            return Session.AUTO_ACKNOWLEDGE;

        if (s.equalsIgnoreCase("CLIENT_ACKNOWLEDGE"))
            return Session.CLIENT_ACKNOWLEDGE;

        return Session.AUTO_ACKNOWLEDGE;
    }

    public static boolean isClientAck(Map<String, Object> params) {
        return read(params) == Session.CLIENT_ACKNOWLEDGE;
    }
}
