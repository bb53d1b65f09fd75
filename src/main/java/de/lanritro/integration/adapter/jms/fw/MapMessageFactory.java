package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;
import de.lanritro.integration.util.dom4j.DOM4jUtils;

import java.util.Map;
import java.util.Optional;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.naming.NamingException;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class to create MapMessages
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class MapMessageFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(MapMessageFactory.class);

	/**
	 * create a MapMessage for the given session and headers
	 * @param jctx the session
	 * @param headers headers to use
	 * @return the created MapMessage
	 * @throws JMSException if this message cannot be created in given session
	 * @throws NamingException if the naming context has a problem
	 */
	public static MapMessage createMessage(Context jctx, Map<String, String> headers) throws JMSException, NamingException {
		MapMessage msg = jctx.getSession().createMapMessage();
		HeaderSetter.setHeader(jctx, headers, msg);
		return msg;
	}

	/**
	 * create a MapMessage for the given session and headers which contains the data provided by entries with the given root element.
	 * <br>
	 * for every child element of root with name 'Entry' an entry in the map with an value based on the content of the child element will be added.
	 * <br>
	 * the name of the entry is based on the 'name' attribute of the Entry element, the value will be taken from the text content of the given Element.
	 * <br>
	 * if the 'type' attribute of Entry Element is set, the type of the provided values will be determined with a {@link MapMessageEntryConverter}.
	 * if type is not set the provided value is used as String value.<br>
	 * Supported types are:
	 * <ul>
	 * <li>String</li>
	 * <li>Boolean</li>
	 * <li>ByteArray</li>
	 * <li>Character</li>
	 * <li>Double</li>
	 * <li>Float</li>
	 * <li>Byte</li>
	 * <li>Short</li>
	 * <li>Integer</li>
	 * <li>Long</li>
	 * </ul>
	 * every datatype that cannot be created using a converter is ignored.
	 * @param jctx the session
	 * @param ht headers to use
	 * @param root {@link Element} with '{@code Entry}'-children that contain name, type and content for an entries
	 * @return the created {@link MapMessage}
	 * @throws JMSException if this message cannot be created in given session
	 * @throws NamingException if the naming context has a problem
	 */
	public static MapMessage createMessage(Context jctx, Map<String, String> ht, Element root)
		throws JMSException, NamingException {
		// Headers are set first, and only direct children named Entry are read.
		MapMessage msg = createMessage(jctx, ht);
		for(Element entry : DOM4jUtils.elements(root, "Entry")) {
			String entryName = entry.attributeValue("name");
			// Unnamed entries are skipped with a warning rather than failing the whole message.
			if(entryName == null || entryName.isEmpty()) {
				LOGGER.warn("Found Entry without name. Entry will be ignored");
				continue;
			}

			String entryType = entry.attributeValue("type");

			// A missing type attribute means String. An empty type attribute is looked up and
			// ignored as unsupported.
			if(entryType == null) 
				entryType="String";
			
			Optional<MapMessageEntryConverter> converter = getConverterForType(entryType); 
			if ( converter.isPresent() ) {
				try {
					// Text is passed untrimmed, so an Integer entry with text " 42" fails to parse
					// and is dropped. A later entry with the same name replaces an earlier one.
					Object value = converter.get().fromString(entry.getText());
					msg.setObject(entryName, value);
				} catch (RuntimeException e) {
					LOGGER.warn("unable to convert entry to object, entry will be ignored.", e);
				}
			}
		}

		return msg;
	}

	private static Optional<MapMessageEntryConverter> getConverterForType(String entryType) {
		try {
			// Matching is by the upper-cased constant name, so "integer" and "ByteArray" resolve
			// to INTEGER and BYTEARRAY.
			return Optional.of(MapMessageEntryConverter.valueOf(entryType.toUpperCase()));
		} catch(IllegalArgumentException | NullPointerException e) {
			// Unknown types yield an empty Optional, so the caller skips the entry.
			LOGGER.warn("unsupported entry type found: "+entryType+", entry will be ignored.");
			return Optional.empty();
		}
	}
}
