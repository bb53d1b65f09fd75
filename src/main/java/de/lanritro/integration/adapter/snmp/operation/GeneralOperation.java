package de.lanritro.integration.adapter.snmp.operation;

import de.lanritro.integration.adapter.snmp.AttributeBean;
import de.lanritro.integration.adapter.snmp.ConfigurationBean;
import de.lanritro.integration.adapter.snmp.SNMPOperation;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Base of the SNMP operations: the configuration turned into SNMP4J values, the input document
 * read into attributes, and the session, target and PDU that the operations send.
 */
public abstract class GeneralOperation implements SNMPOperation
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GeneralOperation.class);

	protected String host;
	protected int port;
	/** udp:host/port, where requests and traps go. */
	protected Address address;
	/** In milliseconds. */
	protected int timeout;
	protected int retries;
	protected boolean walk;
	protected int version;
	protected OctetString community;
	protected int securityLevel;
	protected OctetString securityName;
	protected OID authenticationProtocol;
	protected OctetString authenticationPass;
	protected OID privacyProtocol;
	protected OctetString privacyPass;
	protected OctetString contextEngineId;
	protected int pduType = PDU.GET;
	protected Target target;
	protected int maxRepetitions = 10;
	protected int nonRepeaters = 0;

	protected GeneralOperation(ConfigurationBean confBean)
	{
		setConfiguration(confBean);
	}

	@Override
	public void setConfiguration(ConfigurationBean confBean)
	{
		host = confBean.getHost();
		port = confBean.getPort();
		address = GenericAddress.parse("udp:" + host + "/" + port);
		timeout = confBean.getTimeout() * 1000;
		retries = confBean.getRetries();
		walk = confBean.isWalk();
		switch (String.valueOf(confBean.getVersion()))
		{
			case "version1":
				version = SnmpConstants.version1;
				break;
			case "version2c":
				version = SnmpConstants.version2c;
				break;
			default:
				version = SnmpConstants.version3;
		}
		community = octets(confBean.getCommunity());
		securityLevel = Integer.parseInt(confBean.getSecurityLevel().trim());
		securityName = octets(confBean.getSecurityname());
		authenticationProtocol = "MD5".equalsIgnoreCase(confBean.getAuthenticationprotocol()) ? AuthMD5.ID
				: "SHA".equalsIgnoreCase(confBean.getAuthenticationprotocol()) ? AuthSHA.ID : null;
		authenticationPass = octets(confBean.getAuthenticationpass());
		String privacy = String.valueOf(confBean.getPrivacyprotocol()).toUpperCase();
		privacyProtocol = privacy.equals("DES") ? PrivDES.ID : privacy.equals("AES") ? PrivAES128.ID
				: privacy.equals("AES192") ? PrivAES192.ID : privacy.equals("AES256") ? PrivAES256.ID : null;
		privacyPass = octets(confBean.getPrivacypass());
		contextEngineId = confBean.getContextEngineId() == null ? null
				: OctetString.fromHexString(confBean.getContextEngineId());
	}

	private static OctetString octets(String text)
	{
		return text == null ? null : new OctetString(text);
	}

	/**
	 * One attribute per child element of the input's root, the shape of the
	 * {@code <root><pdu oid="...">value</pdu></root>} documents that the operations return.
	 */
	protected List<AttributeBean> readInput(X4Document input) throws Exception
	{
		List<AttributeBean> attributes = new ArrayList<>();
		for (Element e : input.getAsDocument().getRootElement().elements())
		{
			String value = e.getText();
			attributes.add(new AttributeBean(e.attributeValue("oid"), value.isEmpty() ? null : value,
					e.attributeValue("walk"), e.attributeValue("retries"), e.attributeValue("timeout")));
		}
		return attributes;
	}

	/** A UDP session; for version 3 with a USM that knows the configured user. */
	protected Snmp createSnmpSession() throws Exception
	{
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		if (version == SnmpConstants.version3)
		{
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			addUsmUser(snmp);
		}
		return snmp;
	}

	protected void addUsmUser(Snmp snmp)
	{
		snmp.getUSM().addUser(securityName, new UsmUser(securityName, authenticationProtocol, authenticationPass,
				privacyProtocol, privacyPass));
	}

	/** A community target for versions 1 and 2c, a user target for version 3. */
	protected Target createTarget()
	{
		Target created;
		if (version == SnmpConstants.version3)
		{
			UserTarget user = new UserTarget();
			user.setSecurityLevel(securityLevel);
			user.setSecurityName(securityName);
			created = user;
		}
		else
		{
			created = new CommunityTarget(address, community);
		}
		created.setAddress(address);
		created.setVersion(version);
		created.setRetries(retries);
		created.setTimeout(timeout);
		return created;
	}

	protected PDU createPDU(Target target)
	{
		PDU pdu;
		if (target.getVersion() == SnmpConstants.version1 && pduType == PDU.GETBULK)
		{
			// SNMPv1 has no GETBULK: a PDUv1 refuses the max repetitions that GetBulk sets.
			pdu = new PDUv1();
		}
		else if (target.getVersion() == SnmpConstants.version3)
		{
			ScopedPDU scoped = new ScopedPDU();
			if (contextEngineId != null)
			{
				scoped.setContextEngineID(contextEngineId);
			}
			pdu = scoped;
		}
		else
		{
			pdu = new PDU();
		}
		pdu.setType(pduType);
		return pdu;
	}

	/** Logs a REPORT PDU (an SNMPv3 error such as an unknown user) and gives false for it. */
	protected boolean printReport(PDU response)
	{
		if (response.getType() != PDU.REPORT)
		{
			return true;
		}
		LOGGER.error("SNMP report received: " + response.getVariableBindings());
		return false;
	}
}
