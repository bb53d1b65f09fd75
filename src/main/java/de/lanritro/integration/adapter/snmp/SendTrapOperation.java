package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/**
 * creates and executes snmptrap operations.
 * SendTrapOperation has 2 public methods sendTrapV1 and sendTrapV2
 */
public class SendTrapOperation extends GeneralOperation
{

	/** logger is used to write some messages */
	private static final Logger LOGGER = LoggerFactory.getLogger(SendTrapOperation.class);

	/** provides internationalization */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/** Vector of AttributeBeans from Input */
	private List<AttributeBean> attrVector = null;

	/**
	 * Set anew by each execute: null for a version other than 1, 2c and 3.
	 */
	private Document output = null;
	
	
	/**
	 * @param confBean
	 */
	public SendTrapOperation(ConfigurationBean confBean) {
		super(confBean);
	}

	/** executes and sendTrap method according to the snmp version
	 * and returns the X4Document
	 * @return the input document, or null if the version is not supported or sending failed
	 */
	@Override
	public Document execute(X4Document input) throws Exception {
		// read attributes from X4Document
		attrVector = readInput(input);
		output = null;

		// Version 1 sends v1 trap PDUs, while 2c and 3 go through sendTrapV2.
		if (version == SnmpConstants.version1) {
			// create and send SNMP-v1-trap PDU
			output = sendTrapV1(input);
		} else if ((version == SnmpConstants.version2c)
				|| (version == SnmpConstants.version3)) {

			// create and send SNMP-v2-trap PDU
			output = sendTrapV2(input);

		}
		return output;
	}

	/**
	 * deploys the trap v1 operation 
	 * @param input X4Document
	 * @return status of sending trap v1
	 */
	public Document sendTrapV1(X4Document input) throws IOException {

		Snmp snmp = null;
		try {

			// The document returned is the input itself, not anything received from the receiver.
			Document out = input.getAsDocument();



			this.pduType = PDU.V1TRAP; // -92


			snmp = createSnmpSession();
			target = createTarget();

			Iterator<AttributeBean> iter = attrVector.iterator();
			while (iter.hasNext()) {
				AttributeBean attrBean = iter.next();

				// Set Target Version:
				target.setVersion(version);
				// Set Target IP adress:
				target.setAddress(address);

				snmp.listen();

				VariableBinding vbGeneric = null;
				if (attrBean.getValue() != null) {
					// Generic traps carry the attribute value under an empty OID.
					vbGeneric = new VariableBinding(new OID(""), new OctetString(attrBean.getValue()));
				}

				PDUv1 v1TrapPDU = new PDUv1();

				String oidGeneric = attrBean.getOid();
				if (oidGeneric != null) {
					// Each generic trap is chosen by its name ignoring case, or by its number. For
					// example, "linkDown" and "2" give the same trap.
					if (oidGeneric.equalsIgnoreCase("coldstart") || oidGeneric.equals("0")) { // generic COLDSTART

						v1TrapPDU.setGenericTrap(PDUv1.COLDSTART); // 0
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}

					} else if (oidGeneric.equalsIgnoreCase("warmstart") || oidGeneric.equals("1")) { // generic WARMSTART

						v1TrapPDU.setGenericTrap(PDUv1.WARMSTART); // 1
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}
					} else if (oidGeneric.equalsIgnoreCase("linkdown") || oidGeneric.equals("2")) { // generic LINKDOWN

						v1TrapPDU.setGenericTrap(PDUv1.LINKDOWN); // 2
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}
					} else if (oidGeneric.equalsIgnoreCase("linkup") || oidGeneric.equals("3")) { // generic LINKUP

						v1TrapPDU.setGenericTrap(PDUv1.LINKUP); // 3
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}
					} else if (oidGeneric.equalsIgnoreCase("authenticationfailure") || oidGeneric.equals("4")) { // generic
																																	// AUTHENTICATIONFAILURE

						v1TrapPDU.setGenericTrap(PDUv1.AUTHENTICATIONFAILURE); // 4
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}
					} else if (oidGeneric.equalsIgnoreCase("neighbourloss") || oidGeneric.equals("5")) { // generic NEIGHBOURLOSS

						v1TrapPDU.setGenericTrap(5); // NEIGHBOURLOSS
						if (attrBean.getValue() != null) {
							v1TrapPDU.add(vbGeneric);
						}

						// //////////////////////////////////////////////////////////////////////////////////////////////////
						// ///////////// 6 : ENTERPRISESPECIFIC /////////////////////////
						// //////////////////////////////////////////////////////////////////////////////////////////////////
					} else if (oidGeneric.trim().length() > 0) {

						try {
							v1TrapPDU.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);

							if (attrBean.getValue() != null) {
								VariableBinding vbEnterprise

								= new VariableBinding(new OID(
								// generic specific specification
										attrBean.getOid()),
										new OctetString(attrBean.getValue()));

								v1TrapPDU.add(vbEnterprise);
							}
						} catch (Exception e) {
							LOGGER.warn(MessageFormat.format(BUNDLE
									.getString("illegal_value_for_parameter"), attrBean.getOid(),
									"oid", null));
							// Traps already sent for earlier attributes stay sent; the session is
							// closed below.
							return null;
						}
					}
				}

				// The trap is sent without checking the returned event.
				snmp.send(v1TrapPDU, target);

			}
			return out;
		}

		catch (Exception e) {
			LOGGER.error("Sending trap failed " + e.getMessage(), e);
		}
		finally {
			if (snmp != null)
				snmp.close();
		}
		return null;
	}

	/**
	 * deploys the trap v2c or v3 operation 
	 * @param input
	 * @return the input document, or null if sending failed
	 */
	public Document sendTrapV2(X4Document input) throws IOException {

		Snmp snmp = null;
		try {

			// Inform requests are acknowledged by the receiver, so each send waits for a response
			// event.
			this.pduType = PDU.INFORM; //-90

			snmp = createSnmpSession();
			target = createTarget();

			Document out = input.getAsDocument();


			for (int i = 0; i < attrVector.size(); i++)
			{

				AttributeBean attrBean = attrVector.get(i);

				// Set Target Version:
				target.setVersion(version);
				// Set Target IP adress:
				target.setAddress(address);

				snmp.listen();

				// Each attribute gets its own notification: sysUpTime.0, snmpTrapOID.0 (the
				// attribute's oid), then the attribute's own binding.
				PDU request = createPDU(target);
				// Attributes without an oid send nothing.
				if (attrBean.getOid() != null)
				{
					VariableBinding vb;
					if (attrBean.getValue() != null)
					{
						try
						{
							vb = new VariableBinding(new OID(attrBean.getOid()), new OctetString(attrBean.getValue()));
						}
						catch (Exception e)
						{
							LOGGER.debug("attribute oid in input XML is not valid " + e.getMessage(), e);
							return null;
						}
					}
					else
					{
						try
						{
							vb = new VariableBinding(new OID(attrBean.getOid()));
						}
						catch (Exception e)
						{
							LOGGER.debug("attribute oid in input XML is not valid " + e.getMessage(), e);
							return null;
						}
					}
		
					request.add(new VariableBinding(SnmpConstants.sysUpTime,
							new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));
					request.add(new VariableBinding(SnmpConstants.snmpTrapOID, vb.getOid()));
					request.add(vb);
					
					ResponseEvent event = snmp.send(request, target);
					if (event != null)
					{
						// extract response from the event
						PDU response = event.getResponse();
						if (response != null) {
							// Only report responses are looked at. The printReport result is
							// ignored, and a missing response does not stop the loop.
							if (response.getType() == PDU.REPORT) {
								printReport(response);
							}
						}
					}
				}
			}
			return out;
		}

		catch (Exception e) {
			// Failures are logged at debug level only and give null.
			LOGGER.debug("Sending trap failed " + e.getMessage(), e);
		}
		finally {
			if (snmp != null)
				snmp.close();
		}

		return null;
	}
}
