/*
 * Sends one SMS through the single Mobile device instance when execute gets the action send,
 * taking port, baud, recipient and text from the parameter map. send checks these values and
 * stores them in fields, then doSend passes them to sendWholeMessage and maps its result code to a
 * logged error. The outcome is reported only through status, which getStatus returns: execute
 * returns null for send whatever happens, and -1 marks any failure.
 */
package de.lanritro.integration.adapter;

import de.lanritro.Copyright;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.server.services.sms.Mobile;
import de.lanritro.integration.server.services.sms.i_iXsms;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(
	    violationReaction = Reaction.Log
	)
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class XrouteSMS 
    implements XrouteInterface, Serializable {

    private static final long serialVersionUID = -4789093461912865304L;
    
    private static final String CLASS_NAME = "[iXrouteSMS]";

    //Status-Konstanten
    private int status = 1;
    /**
     * Result codes of sendWholeMessage that doSend treats as failures; any other returned value
     * leaves status at 1.
     */
    private static final int UNKNOWN = 0;
    private static final int BLOCK_MODE = 3;
    private static final int XROUTE_AT_COMMANDS_NOT_SUPPORTED = 4;
    private static final int XROUTE_SERIAL_PORT_NOT_OPENED = 5;
    
    private String message_to="";
    private String message_text="";
    private String port="com1";
    private int baud = 19200;

    private static final Logger LOGGER = LoggerFactory.getLogger(XrouteSMS.class);
    private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    /**
     * The action is compared ignoring case, so "SEND" also sends. Any other action sets status -1
     * and returns a short text document instead of null.
     */
    public X4Document execute(Map<String, Object> params) {
        String action = params.get("action").toString();
        if (action.equalsIgnoreCase("send")) {
            send(params);
            return null;
        }
        LOGGER.error(MessageFormat.format(
            BUNDLE.getString("general_unsupported_operation"), MDC.getActionLabel(), action));
        status = -1;
        return X4DocumentFactory.createX4Document("Unsupported operation.", "UTF-8", null);
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

    public void init() {
    }

    public int getStatus() {
        return status;
    }

    /**
     * Parameters are checked in the order port, baud, to, and only the first missing one is logged
     * before returning without sending. Port and recipient are left in the fields even when a
     * later check fails.
     */
    private String send(Map<String, Object> params) {
        LOGGER.debug(CLASS_NAME+" Preparing SMS");
        
        port = (String) params.get("port");
        if (port == null) {
            LOGGER.error(MessageFormat.format(
                BUNDLE.getString("general_action_missing_parameter"),MDC.getActionLabel(), "port"));
            status = -1;
            return null;
        }
        String str_baud = (String) params.get("baud");
        if (str_baud == null) {
            LOGGER.error(MessageFormat.format(
                BUNDLE.getString("general_action_missing_parameter"), MDC.getActionLabel(), "baud"));
            status = -1;
            return null;
        }
        // A baud value that is not an integer throws NumberFormatException out of execute, and
        // status stays unchanged.
        baud = Integer.parseInt(str_baud);

        message_to = (String) params.get("to");
        if (message_to == null) {
            LOGGER.error(MessageFormat.format(
                BUNDLE.getString("general_action_missing_parameter"),MDC.getActionLabel(), "to"));
            status = -1;
            return null;
        }

        message_text = (String) params.get("text");
        // A missing text is not an error: the placeholder "empty" is sent instead.
        if (message_text == null) {
            message_text = "empty";
        }
        // Set before doSend so that a device result outside the four failure codes counts as
        // success.
        status = 1;
        doSend();
        return null;
    }

    /**
     * Uses the field values stored by send, so it must only run after send has filled them.
     */
    private void doSend() {
        try {
            i_iXsms mobile = Mobile.INSTANCE;
            int mode = mobile.sendWholeMessage(port, baud, message_to, message_text);
            switch (mode) {
            case UNKNOWN:
                          LOGGER.error(BUNDLE.getString("xroute_device_general_connection_error"));
                          status = -1;
                          break;
            case BLOCK_MODE:
                             LOGGER.error(BUNDLE.getString("xroute_block_mode_error"));
                             status = -1;
                             break;
            case XROUTE_AT_COMMANDS_NOT_SUPPORTED:
                                          LOGGER.error(BUNDLE.getString("xroute_at_commands_not_supported"));
                                          status = -1;
                                          break;
            case XROUTE_SERIAL_PORT_NOT_OPENED:
                                          LOGGER.error(BUNDLE.getString("xroute_serial_port_not_opened"));
                                          status = -1;
                                          break;
            }
        } catch (Exception e) { 
              LOGGER.error(MessageFormat.format(
                  BUNDLE.getString("xroute_xroutesms_failed_operation"), "send", e.getMessage()), e);
              
              status = -1;
        }
    }

}
