/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.services.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A plain stand-in for the GSM modem: the port is opened as a file and the AT commands for one
 * text message are written to it. The baud rate has no meaning for a file.
 */
public final class Mobile implements i_iXsms {
    public static final i_iXsms INSTANCE = new Mobile();
    static final int SENT = 1;
    static final int SERIAL_PORT_NOT_OPENED = 5;

    private Mobile() {
    }

    public int sendWholeMessage(String port, int baud, String to, String text) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(port, true);
        } catch (IOException e) {
            return SERIAL_PORT_NOT_OPENED;
        }
        try (out) {
            String commands = "AT\r" + "AT+CMGF=1\r" + "AT+CMGS=\"" + to + "\"\r" + text + '\u001a';
            out.write(commands.getBytes(StandardCharsets.ISO_8859_1));
        }
        return SENT;
    }
}
