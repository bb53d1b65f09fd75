/*
 * Runs an SNMP GET for each attribute read from the input document and collects the answers in a
 * new document whose root element is "root". One Snmp session serves the whole loop and is closed
 * in the finally block, even on early return. Each attribute may override retries and timeout,
 * sends a request with a single binding, and adds its answer as a "pdu" element with the oid
 * attribute and the value as CDATA. Any missing event, missing response, rejected report or error
 * status ends the call with null.
 */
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
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** provides methods for snmpget operations
 */
public class GetOperation extends GeneralOperation
{

	/** logger is used to write some messages */
	private static final Logger LOGGER = LoggerFactory.getLogger(GetOperation.class);
	
	/** provides internationalization */
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * @param confBean 
	 * 
	 */
	public GetOperation(ConfigurationBean confBean) {
		super(confBean);
	}

	/** executes one snmp get operation per input attribute and collects the results
	 */
	@Override
	public Document execute(X4Document input) throws Exception
	{

		// read attributes from input
		List<AttributeBean> attrVector = readInput(input);

		Document doc = DOM4jUtils.createDocumentWithRootElement("root");
		Element root = doc.getRootElement();
		// Set before createPDU is called, as the other operations do before building their
		// requests.
		this.pduType = PDU.GET;
		
		
		Snmp snmp = createSnmpSession();
		try
		{
			target = createTarget();
			for (AttributeBean attrBean : attrVector)
			{
				VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));

				// check retries from xml
				if (attrBean.getRetries() != null)
				{
					// A value that does not parse falls back to the configured retries with a
					// warning.
					try
					{
						int xmlRetries = Integer.valueOf(attrBean.getRetries());
						target.setRetries(xmlRetries);
					}
					catch (RuntimeException e)
					{
						LOGGER.warn(MessageFormat.format(
								BUNDLE.getString("illegal_value_for_parameter"), attrBean
										.getRetries(), "retries", Integer.valueOf(retries)));
						target.setRetries(retries);
					}
				}
				else
				{
					// Retries are set on every pass, so one attribute's override does not carry
					// over to the next.
					target.setRetries(retries);
				}

				// check timeout from xml
				if (attrBean.getTimeout() != null)
				{
					try
					{
						int xmlTimeout = Integer.valueOf(attrBean.getTimeout());
						// The input timeout is in seconds: "5" becomes 5000 milliseconds.
						target.setTimeout(xmlTimeout * 1000);
					}
					catch (Exception e)
					{
						LOGGER.warn(MessageFormat.format(
								BUNDLE.getString("illegal_value_for_parameter"), attrBean
										.getTimeout(), "timeout", Integer.valueOf(timeout)));
						target.setTimeout(timeout);
					}
				}
				else
				{
					// Like retries, the timeout is reset on every pass so overrides stay per
					// attribute.
					target.setTimeout(timeout);
				}

				target.setVersion(version);
				// Set Target IP adress:
				target.setAddress(GenericAddress.parse("udp" + ":" + host + "/" + port));
			

				snmp.listen();
			

				//do the get operation
				PDU request = createPDU(target);
			
			
				request.add(vb);
				ResponseEvent responseEvent = snmp.send(request, target);
				
				if (responseEvent != null)
				{
					PDU response = responseEvent.getResponse();
					if (response != null)
					{
						// printReport is consulted only for REPORT PDUs; other responses go
						// straight to the error-status check.
						if (response.getType() == PDU.REPORT)
						{
							if (printReport(response) == false)
							{
								return null;
							}
						}

						if (response.getErrorStatus() == PDU.noError)
						{
						
							Vector<? extends VariableBinding> vbVector = response.getVariableBindings();
							// Only the first binding is read, because each request carries exactly
							// one.
							VariableBinding varBinding = vbVector.get(0);
							String oid = varBinding.getOid().toString();
							String value = varBinding.getVariable().toString();
							root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
							LOGGER.debug("operation get " + response.getErrorStatusText());
						}
						else
						{
							LOGGER.error(MessageFormat.format(BUNDLE
									.getString("snmp_operation_failed"), "GET", response
									.getErrorStatusText()));
							// Returning null drops the elements already added for earlier
							// attributes.
							return null;
						}
					}
					else
					{
						LOGGER.error("ResponseEvent in get operation is not null but response = null");
						return null;
					}
				}
				else
				{
					LOGGER.error("ResponseEvent in get operation is null ");
					return null;
				}
			}
		

			return doc;
		}
		finally
		{
			snmp.close();
		}
	}

}
