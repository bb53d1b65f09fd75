/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server.services.sms;

public interface i_iXsms {
    /** Sends one text message through the modem at port; 1 on success, else an error code. */
    int sendWholeMessage(String port, int baud, String to, String text) throws Exception;
}
