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
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * creates and executes snmp getnext operations, either as single requests or as walks.
 * GetNextOperation has the public methods execute, sendGetNextWalk and sendGetNext
 */
public class GetNextOperation extends GeneralOperation
{

	/** Vector of AttributeBeans from Input */
	private List<AttributeBean> attrVector = null;
	
	/** logger is used to write some messages */
	private static final Logger LOGGER = LoggerFactory.getLogger(GetNextOperation.class);

	/** provides internationalization */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	/** root element of X4Document which will be created, filled and returned*/
	Element root = null;
	
	@SuppressWarnings("javadoc")
	public GetNextOperation(ConfigurationBean confBean) {
		super(confBean);
	}

	/** reads the attributes from the input and executes either a getnext walk
	 * or getnext operations, depending on the walk setting
	 */
	@Override
	public Document execute(X4Document input) throws Exception {
		// read attributes from input
		attrVector = readInput(input);
		
		if (walk) {
			return sendGetNextWalk();
		} else {
			return sendGetNext();
		}
	}
	
	
	/**
	 * executes single snmp getWalk operation and returns SNMPX4Document
	 * @return SNMPX4Document
	 * @throws Exception - Summary of all exceptions which are propagated
	 */
	public Document sendGetNextWalk() throws Exception
	{
		// root is kept in the field because processWalk appends the walked bindings to this same
		// document.
		Document doc = DOM4jUtils.createDocumentWithRootElement("root");
		root = doc.getRootElement();
		this.pduType = PDU.GETNEXT;


		Snmp snmp = createSnmpSession();
		try
		{
			target = createTarget();

			for (AttributeBean attrBean : attrVector)
			{

				// Defaults to true here, so an attribute without its own walk value is walked; only an
				// explicit non-"true" value makes it a single getnext.
				boolean xmlWalk = true;
				VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
				target.setVersion(version);
				// Set Target IP adress:
				target.setAddress(GenericAddress.parse("udp" + ":" + host + "/" + port));


				//check walk from xml
				if (attrBean.getWalk() != null)
				{
					try
					{
						// Boolean.valueOf yields true only for "true" in any case; every other text,
						// including "yes" or "1", gives false.
						xmlWalk = Boolean.valueOf(attrBean.getWalk());
	
					}
					catch (Exception e)
					{
						LOGGER.warn(MessageFormat.format(
								BUNDLE.getString("illegal_value_for_parameter"), attrBean
										.getWalk(), "xmlWalk", walk));
					}
				}


				snmp.listen();
				PDU request = createPDU(target);
				request.add(vb);
				request.setMaxRepetitions(maxRepetitions);
				request.setNonRepeaters(nonRepeaters);

				// now do the getnext walk
				boolean res = true;
				// The nonRepeaters set above does not reach the agent on this path, because walk()
				// resets it to 0 before the first send.
				if (xmlWalk)
				{
					// do a walk
					res = walk(snmp, request, target);
					if (!res)
					{
						// Any failed attribute ends the whole operation with null, and results already
						// collected in root are dropped.
						return null;
					}
					else
					{
						LOGGER.debug("getnext operation succes!!! ");
						continue;
					}
				}
				else
				{
					// do one getnext operation
					ResponseEvent responseEvent = snmp.send(request, target);
				
					if (responseEvent != null)
					{
						PDU response = responseEvent.getResponse();
						if (response != null)
						{
							if (printReport(response) == false)
							{
								return null;
							}
							if (response.getErrorStatus() == PDU.noError)
							{

								Vector<? extends VariableBinding> vbVector = response.getVariableBindings();
								// Only the first binding is read, since the request carries exactly
								// one.
								VariableBinding varBinding = vbVector.get(0);
								String oid = varBinding.getOid().toString();
								String value = varBinding.getVariable().toString();
								root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);

								LOGGER.debug("operation get in getnext " + response.getErrorStatusText());
								continue;
							}
							else
							{
								LOGGER.error(MessageFormat.format(BUNDLE
										.getString("snmp_operation_failed"), "GETNEXT", response
										.getErrorStatusText()));
								return null;
							}
						}
						else
						{
							LOGGER.error("ResponseEvent in getnext is not null but response = null");
							return null;
						}
					}
					else
					{
						LOGGER.error("ResponseEvent in getnext is  null ");
						return null;
					}
				}
			}
		
			return doc;
		}
		finally
		{
			snmp.close();
		}
	}


	/**
	 * executes or batches snmp getnext operation and returns SNMPX4Document.
	 * If the getWalk on an requested oid is enabled via xml parameter walk,
	 * the walk is executed on its own; all other oids are batched into one getnext operation.
	 * 
	 * @return SNMPX4Document
	 * @throws Exception - Summary of all exceptions which are propagated
	 */
	
	public Document sendGetNext() throws Exception
	{
		Document doc = DOM4jUtils.createDocumentWithRootElement("root");
		root = doc.getRootElement();
		this.pduType = PDU.GETNEXT;

		Snmp snmp = createSnmpSession();
		try
		{
			target = createTarget();
		
			for (int i = 0; i < attrVector.size(); i++)		
			{
				// Defaults to false here, so only attributes whose walk value is "true" are walked;
				// all others go into the batched request.
				boolean xmlWalk = false;
				AttributeBean attrBean = attrVector.get(i);
				VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
			
				//check walk from xml
				if (attrBean.getWalk() != null)
				{
					try
					{
						xmlWalk = Boolean.valueOf(attrBean.getWalk());
	
					}
					catch (Exception e)
					{
						LOGGER.warn(MessageFormat.format(
								BUNDLE.getString("illegal_value_for_parameter"), attrBean
										.getWalk(), "xmlWalk", walk));
					}
				}
				if(xmlWalk)
				{
					target.setVersion(version);
					// Set Target IP adress:
					target.setAddress(GenericAddress.parse("udp" + ":" + host + "/" + port));
				
				
					// do a walk
					snmp.listen();
					PDU request = createPDU(target);	
					request.add(vb);
					request.setMaxRepetitions(maxRepetitions);
					request.setNonRepeaters(nonRepeaters);
					boolean res = walk(snmp, request, target);
					if (!res)
					{
						return null;
					}
					else
					{
						// walked attributes are removed so they are not part of the batched request
						attrVector.remove(i);
						// Removing shifts later elements left by one, so i steps back to revisit the
						// same index. For example, removing index 2 moves the former index 3 to 2, and
						// i++ lands on it again.
						i--;
						LOGGER.debug("getnext operation succes!!! ");
						continue;
					}
				}
			}	
				/* 
				 * do one getnext operation
				 * if the vector with attributes is empty:
				 * don't execute this block cause we would like to send a getnext operation only if
				 * we have attributes for this operation in form of OIDs
				 * 
				 */
				if (!attrVector.isEmpty())
				{
					target.setVersion(version);
					// Set Target IP adress:
					target.setAddress(GenericAddress.parse("udp" + ":" + host + "/" + port));
	
					snmp.listen();
				
					PDU request = createPDU(target);	
	
					// Every attribute left after the walks goes into one PDU, so one response answers
					// all of them.
					for (AttributeBean attrBean : attrVector)
					{
					
						VariableBinding vb = new VariableBinding(new OID(attrBean.getOid()));
					
						request.add(vb);
					}
					ResponseEvent responseEvent = snmp.send(request, target);
					PDU response = null;
				
					if (responseEvent != null)
					{
						response = responseEvent.getResponse();
						if (response != null)
						{
							if (printReport(response) == false)
							{
								return null;
							}
							if (response.getErrorStatus() == PDU.noError)
							{
							
								Vector<? extends VariableBinding> vbVector = response.getVariableBindings();
								// Each returned binding becomes one pdu element, in the order the
								// agent sent them.
								for(int i=0;i<vbVector.size();i++)
								{
									VariableBinding varBinding = vbVector.get(i);
									String oid = varBinding.getOid().toString();
									String value = varBinding.getVariable().toString();
									root.addElement("pdu").addAttribute("oid", oid).addCDATA(value);
								}
								LOGGER.info("getnext operation  " + response.getErrorStatusText());
							}
							else
							{	
								LOGGER.error(MessageFormat.format(BUNDLE
										.getString("snmp_operation_failed"), "GETNEXT", response
										.getErrorStatusText()));
								return null;
							}
						}
						else
						{
							// As on the single-request path, a missing response ends the operation
							// with null.
							LOGGER.error("ResponseEvent in getnext is not null but response = null");
							return null;
						}
					}
					else
					{
						LOGGER.error("ResponseEvent in getnext is  null ");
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

	
	/**
	 * Sends getnext requests in a loop, rewriting binding 0 from the last answer each round, until
	 * processWalk reports the end of the subtree. Returns false on a null response, a failed
	 * report check or an error status.
	 */
	private boolean walk(Snmp snmp, PDU request, Target target) throws Exception
	{
		// turn off standard behaviour with NonRepeaters
		request.setNonRepeaters(0);
		// root of SNMPTree
		OID rootOID = request.get(0).getOid();
		PDU response = null;

		int objects = 0;
		int requests = 0;

		long startTime = System.currentTimeMillis();
		do
		{
			// send request to agent
			requests++;
			ResponseEvent responseEvent = snmp.send(request, target);
			// extract response from the event
			response = responseEvent.getResponse();
			if (response == null) {
				LOGGER.error(MessageFormat.format(BUNDLE
						.getString("snmp_operation_failed"), "GETNEXT",
						"Response from server is null for OID "
						+ request.get(0).getOid())); 
				return false;
			}
			else
			{
				if (printReport(response) == false)
				{
					return false;
				}

				if (response.getErrorStatus() != PDU.noError) {

					LOGGER.error(MessageFormat.format(BUNDLE
							.getString("snmp_operation_failed"), "GETNEXT", response
							.getErrorStatusText())); 
					return false;
				}

				// Counts every received binding, including those past the subtree end; it is used
				// only for the log lines below.
				objects += response.size();
				// return true if walk is finished
				// false if not
				if (this.processWalk(response, request, rootOID))
				{
					break;
				}
			}
		}
		while (true);
		long stopTime = System.currentTimeMillis();
		LOGGER.debug("Total requests sent:    " + requests);
		LOGGER.debug("Total objects received: " + objects);
		LOGGER.debug("Total walk time:        " + (stopTime - startTime) + " milliseconds");
		return true;
	}
	
	/**
	 * Appends each binding that lies inside rootOID's subtree and is a strict successor of the
	 * previous one. Returns true when the walk is finished, and otherwise prepares the request for
	 * the next round.
	 */
	private boolean processWalk(PDU response, PDU request, OID rootOID)
	{
		if ( (response != null) && (response.getErrorStatus() == 0) && (response.getType() != PDU.REPORT) )
		{
			boolean finished = false;
			OID lastOID = request.get(0).getOid();

			for (int i=0; !finished && (i < response.size()); i++)
			{
				VariableBinding vb = response.get(i);
				// stop as soon as the received oid is outside the subtree of the root oid
				if (vb.getOid() == null ||
						(vb.getOid().size() < rootOID.size()) ||
						(rootOID.leftMostCompare(rootOID.size(), vb.getOid()) != 0))
				{
					finished = true;
				}
				else
				{
					if (Null.isExceptionSyntax(vb.getVariable().getSyntax()))
					{
						LOGGER.debug("Variable isExceptionSyntax");
						finished = true;
					}
					else if (vb.getOid().compareTo(lastOID) <= 0)
					{
						LOGGER.debug("Variable received is not lexicographic successor of requested " +
						"one:");
						finished = true;
					}
					else
					{
						root.addElement("pdu").addAttribute("oid", vb.getOid().toString()).addCDATA(vb.getVariable().toString());
						lastOID = vb.getOid();
					}
				}
			}
			// An empty response must end the walk, because the continuation step reads the last
			// binding.
			if (response.size() == 0)
				finished = true;
			if (!finished)
			{
				// continue the walk with the last received oid
				VariableBinding next = response.get(response.size()-1);
				// A getnext request binding carries no value, so the received value is replaced by
				// Null before reuse.
				next.setVariable(new Null());
				request.set(0, next);
				// A request ID of 0 lets Snmp assign a new ID for the next send.
				request.setRequestID(new Integer32(0));
			}
			return finished;
		}
		else
		{
			// error status or report: the walk ends
			return true;
		}
	}
	
	/**
	 * creates a snmp4j snmp object from transport mapping which is used to listen or send snmp operations
	 * also adds ussm security to snmp object in case of snmp protocol version 3
	 * @return snmp object
	 * @throws Exception
	 */
	@Override
	protected Snmp createSnmpSession() throws Exception
	{

		// For version 3, a USM with a fresh local engine ID is registered in the process-wide
		// SecurityModels instance before the user is added.
		DefaultUdpTransportMapping mapping = new DefaultUdpTransportMapping();
		Snmp snmp = new Snmp(mapping);
		if (version == SnmpConstants.version3)
		{
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3
					.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			addUsmUser(snmp);
		}
		return snmp;
	}

	/**
	 * adds ussm security to snmp object in case of snmp protocol version 3
	 * @param snmp
	 */
	@Override
	protected void addUsmUser(Snmp snmp) {
		// Without a privacy password, the user is created with authentication only, and privacy
		// protocol and password are null.
		if (privacyPass == null) {
			snmp.getUSM().addUser(securityName, new UsmUser(securityName,
				authenticationProtocol, authenticationPass, null, null));
		} else {
			snmp.getUSM().addUser(securityName, new UsmUser(securityName,
				authenticationProtocol, authenticationPass, privacyProtocol,
				privacyPass));
		}
	}	

}
