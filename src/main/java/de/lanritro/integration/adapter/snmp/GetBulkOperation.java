package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;

import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * This class provides the 'getBulk' operation, optionally walking the
 * subtree of each supplied OID (Object Identifier - identifies Managed
 * Objects in the SNMP hierarchy).
 * <p>
 * During a walk the OID of the last variable received in a response is set
 * as the starting OID of the next request.
 * </p>
 */
public class GetBulkOperation extends GeneralOperation {

    private static final Logger LOGGER
            = LoggerFactory.getLogger(GetBulkOperation.class);
    private static final ResourceBundle BUNDLE = ResourceBundle.getInstance(
            "de/lanritro/integration/general_bundle");
    
    /**
     * These fields are replaced on every execute call and shared by the helper methods of that
     * call.
     */
    private List<AttributeBean> attrVector = null;
    private Document doc = null;
    private Element root = null; 

    public GetBulkOperation(ConfigurationBean confBean) {
        super(confBean);
    }

    /**
     * Parses the XML document (input data from the process data stream) and
     * walks the supplied OIDs (if the walk parameter is set to true) or sends
     * getbulk requests (otherwise).
     *
     * @return XML document with response PDU values (one or more PDU elements)
     * @throws Exception if problems on input parsing
     */
    @Override
    public Document execute(X4Document input) throws Exception {
        Document output = null;
        attrVector = readInput(input);
        // Reset on each call because sendGetBulk switches pduType to GETNEXT for the OIDs it has
        // not walked.
        pduType = PDU.GETBULK;
        if (walk) {
            output = sendGetBulkWalk();
        } else {
            output = sendGetBulk();
        }
        return output;
    }

    /**
     * Walks the subtree of each OID read from the input document with repeated
     * GETBULK requests, unless the walk attribute of the OID is set to false;
     * in that case a single request is sent and the first variable of the
     * response is returned.
     *
     * @return XML document with one ore more PDUs, or <code>null</code> on error
     * @throws Exception if problems with UDP or parsing of responses
     */
    public Document sendGetBulkWalk() throws Exception {
        doc = DOM4jUtils.createDocumentWithRootElement("root");
        root = doc.getRootElement();

        Snmp snmp = createSnmpSession();
        try {
            target = createTarget();
            for (int i = 0; i < attrVector.size(); i++) {
                // In walk mode every OID is walked unless its walk attribute says otherwise.
                // Boolean.valueOf gives true only for "true" in any case, so any other text turns
                // walking off.
                boolean xmlWalk = true;
                AttributeBean attrBean = attrVector.get(i);
                VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
                target.setVersion(version);

                target.setAddress(GenericAddress.parse(
                        "udp:" + this.host + "/" + this.port));
                if (attrBean.getWalk() != null) {
                    try {
                        xmlWalk = Boolean.valueOf(attrBean.getWalk()).booleanValue();
                    } catch (Exception e) {
                        LOGGER.warn(MessageFormat.format(BUNDLE.getString("illegal_value_for_parameter"),
                                attrBean.getWalk(), "xmlWalk", walk));
                    }
                }

                snmp.listen();
                PDU request = createPDU(target);
                request.add(vb);
                request.setMaxRepetitions(maxRepetitions);
                request.setNonRepeaters(nonRepeaters);
                boolean res = true;
                if (xmlWalk) {
                    res = walk(snmp, request, target);
                    // A failed walk for any OID makes the whole result null, dropping PDUs already
                    // added for earlier OIDs.
                    if (res == false)
                        return null;
                    LOGGER.debug("getbulk operation succes!!! ");
                } else {
                    ResponseEvent responseEvent = snmp.send(request, target);
                    if (responseEvent == null) {
                        LOGGER.error("ResponseEvent is  null ");
                        return null;
                    } else {
                        PDU response = responseEvent.getResponse();
                        if (response == null) {
                            LOGGER.error("ResponseEvent is not null but response = null");
                            return null;
                        } else {
                            if (printReport(responseEvent.getResponse()) == false)
                                return null;
                            else if (response.getErrorStatus() != 0) {
                                LOGGER.error(MessageFormat.format(BUNDLE.getString("snmp_operation_failed"), "GETBULK", response.getErrorStatusText()));
                                return null;
                            }
                            Vector<? extends VariableBinding> vbVector = response.getVariableBindings();
                            // Only the first binding of the bulk response is reported; further
                            // repetitions are ignored.
                            VariableBinding varBinding = vbVector.get(0);
                            String oid = varBinding.getOid().toString();
                            String value = varBinding.getVariable().toString();
                            root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
                            LOGGER.debug("operation get in getbulk" + response.getErrorStatusText());
                        }
                    }
                }
            }

            return doc;
        } finally {
            snmp.close();
        }
    }

    /**
     * Takes the OIDs from the input document. OIDs whose walk attribute is set
     * to true are walked; all remaining OIDs are sent with one single GETNEXT
     * request.
     *
     * @return XML document containing the values gained as a result of the request (PDUs),
     *         or <code>null</code> on error
     * @throws Exception if some errors occurs
     */
    public Document sendGetBulk() throws Exception {
        doc = DOM4jUtils.createDocumentWithRootElement("root");
        root = doc.getRootElement();
        Snmp snmp = createSnmpSession();
        try {
            target = createTarget();
            for (int i = 0; i < attrVector.size(); i++) {
                // In non-walk mode an OID is walked only if its walk attribute is "true".
                boolean xmlWalk = false;
                AttributeBean attrBean = attrVector.get(i);
                VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));

                if (attrBean.getWalk() != null) {
                    try {
                        xmlWalk = Boolean.valueOf(attrBean.getWalk()).booleanValue();
                    } catch (Exception e) {
                        LOGGER.warn(MessageFormat.format(BUNDLE.getString("illegal_value_for_parameter"),
                                attrBean.getWalk(), "xmlWalk", walk));
                    }
                }

                target.setVersion(version);
                target.setAddress(GenericAddress.parse(
                        "udp:" + this.host + "/" + this.port));
                snmp.listen();
                PDU request = createPDU(target);
                request.add(vb);
                request.setMaxRepetitions(maxRepetitions);
                request.setNonRepeaters(nonRepeaters);
                if (xmlWalk) {
                    boolean res = walk(snmp, request, target);
                    if (res == false)
                        return null;
                    else {
                        //removing oid from vector, since its children are already returned
                        attrVector.remove(i);
                        i--;
                    }
                    LOGGER.debug("getbulk operation succes!!! ");
                }

            }
            // All OIDs that were not walked go into one request, one binding each, so the agent
            // returns one successor per OID.
            if (!attrVector.isEmpty()) {
                target.setVersion(version);
                target.setAddress(GenericAddress.parse(
                        "udp:" + this.host + "/" + this.port));
                snmp.listen();
                // Switched before the request is created. It stays GETNEXT until the next execute
                // resets it.
                pduType = PDU.GETNEXT;
                PDU request = createPDU(target);
                for (AttributeBean attrBean : attrVector) {
                    VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
                    request.add(vb);
                }

                ResponseEvent responseEvent = snmp.send(request, target);
                PDU response = null;
                if (responseEvent != null) {
                    response = responseEvent.getResponse();
                    if (response != null) {
                        if (printReport(responseEvent.getResponse()) == false) {
                            return null;
                        } else if (response.getErrorStatus() != 0) {
                            LOGGER.error(MessageFormat.format(BUNDLE.getString("snmp_operation_failed"), "GETBULK", response.getErrorStatusText()));
                            return null;
                        }
                        Vector<? extends VariableBinding> vbVector = response.getVariableBindings();
                        for (int i = 0; i < vbVector.size(); i++) {
                            VariableBinding varBinding = vbVector.get(i);
                            String oid = varBinding.getOid().toString();
                            String value = varBinding.getVariable().toString();
                            root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
                        }
                        LOGGER.debug("getbulk operation  " + response.getErrorStatusText());
                    } else {
                        LOGGER.error("\n ResponseEvent in getbulk is not null but response = null");
                        return null;
                    }
                } else {
                    LOGGER.error("\n ResponseEvent in getbulk is  null ");
                    return null;
                }
            }

            return doc;
        } finally {
            snmp.close();
        }
    }

    /**
     * Continues the walk by sending the next request to the agent as long as
     * more OIDs below the root OID are available. Due to networking problems
     * the operation can block for quite long time (until the timeout of the
     * target). If no response is received, an error is logged and the walk
     * is aborted.
     *
     * @param snmp    a <code>Snmp</code> representing the SNMP session to use (SNMP standard API)
     * @param request the request PDU, holding the starting OID
     * @param target  parameters of sending SNMP requests
     * @return <code>true</code> if the walk finished successfully
     * @throws Exception if connection problems
     */
    private boolean walk(Snmp snmp, PDU request, Target target) throws Exception {

        // With no non-repeaters, the single starting binding is repeated up to maxRepetitions
        // times in every request.
        request.setNonRepeaters(0);
        // Captured once; request.get(0) is replaced after each step, but the subtree boundary must
        // stay fixed.
        OID rootOID = request.get(0).getOid(); 
        PDU response = null;
        int objects = 0;
        int requests = 0;
        long startTime = System.currentTimeMillis(); 

        boolean end = false;
        while (!end) {
            requests++;
            ResponseEvent responseEvent = snmp.send(request, target);
            response = responseEvent.getResponse();
            if (response == null) {
                LOGGER.error(MessageFormat.format(BUNDLE.getString("snmp_operation_failed"), 
                                                  "GETBULK", 
                                                  "Response from server is null" 
                                                  + " for OID " + request.get(0).getOid()));
                return false;
            }
            if (printReport(responseEvent.getResponse()) == false) {
                return false;
            } else if (response.getErrorStatus() != 0) {
                LOGGER.error(MessageFormat.format(BUNDLE.getString("snmp_operation_failed"), "WALK", response.getErrorStatusText()));
                return false;
            }
            // Counts every binding received, including those past the subtree end that are not
            // added to the document.
            objects += response.size();
            end = processWalk(response, request, rootOID);
        }

        LOGGER.debug("Total requests sent:    " + requests);
        LOGGER.debug("Total objects received: " + objects);
        LOGGER.debug("Total walk time:        " + (System.currentTimeMillis() - startTime) + " milliseconds");
        return true;
    }

    /**
     * Processes the response and adds the received variables as PDU elements
     * to the result document. If a returned OID is not a lexicographic successor
     * of the previous one or does not belong to the subtree of <code>rootOID</code>,
     * <code>true</code> is returned and the walk operation is stopped. Otherwise
     * the last received variable is set as the starting point of <code>request</code>.
     *
     * @param response the response from the agent
     * @param request  the request to prepare for the next step
     * @param rootOID  the OID whose subtree is walked
     * @return <code>true</code> if it shouln't continue walking or false if it does
     */
    private boolean processWalk(PDU response, PDU request, OID rootOID) {
        // An error status or a REPORT PDU ends the walk without adding anything.
        if (response != null && response.getErrorStatus() == 0 && 
            response.getType() != PDU.REPORT) {
            boolean finished = false;
            // Starts at the requested OID, so the first binding must already be greater than it.
            OID lastOID = request.get(0).getOid();
            for (int i = 0; !finished && i < response.size(); i++) {
                VariableBinding vb = response.get(i);
                // Stops at the first binding outside the subtree. Example: with root
                // 1.3.6.1.2.1.1, the OID 1.3.6.1.2.1.2.1 differs at the seventh arc.
                if ((vb.getOid() == null) ||
                    (vb.getOid().size() < rootOID.size()) ||
                    (rootOID.leftMostCompare(rootOID.size(), vb.getOid()) != 0)) {
                    finished = true;
                } else if (Null.isExceptionSyntax(vb.getVariable().getSyntax())) {
                    finished = true;
                } else if (vb.getOid().compareTo(lastOID) <= 0) {
                    LOGGER.debug("Variable received is not lexicographic successor " +
                                 "of requested one:");
                    finished = true;
                } else {
                    root.addElement("pdu").addAttribute("oid", vb.getOid().toString()).addCDATA(vb.getVariable().toString());
                    lastOID = vb.getOid();
                }
            }
            // Without this check, an empty response would reach response.get(-1) below.
            if (response.size() == 0) {
                finished = true;
            }
            if (!finished) {
                // Reached only when every binding was accepted. The last one becomes the next
                // start, with its value reset to Null as a request binding.
                VariableBinding next = response.get(response.size() - 1);
                next.setVariable(new Null());
                request.set(0, next);
                // A request ID of 0 lets the session assign a fresh ID for the next send instead
                // of reusing the previous one.
                request.setRequestID(new Integer32(0));
            }
            return finished;
        }
        return true;
    }
}
