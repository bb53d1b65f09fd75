package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

import java.util.Base64;
import java.util.function.Function;

@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
/**
 * Converter for values in MapMessages.
 * <br>
 * These converters are used in MapMessages to decide the
 * right type conversation for the value.<br>
 * The converter receives a String and converts it
 * with the function given to the constructor of the enum type.
 */
public enum MapMessageEntryConverter {

	/**
	 * Keeps the given string and returns it without modifying 
	 */
	STRING(Function.identity()),
	/**
	 * @see Boolean#valueOf(String)
	 */
	BOOLEAN(Boolean::valueOf),
	/**
	 * use java.util.Base64 to decode the given string into a byte array
	 */
	BYTEARRAY(MapMessageEntryConverter::bytesFromString),
	/**
	 * returns the first character of the given string
	 */
	CHARACTER(s->s.charAt(0)),
	/**
	 * @see Double#valueOf(String)
	 */
	DOUBLE(Double::valueOf),
	/**
	 * @see Float#valueOf(String)
	 */
	FLOAT(Float::valueOf),
	/**
	 * @see Byte#valueOf(String)
	 */
	BYTE(Byte::valueOf),
	/**
	 * @see Short#valueOf(String)
	 */
	SHORT(Short::valueOf),
	/**
	 * @see Integer#valueOf(String)
	 */
	INTEGER(Integer::valueOf),
	/**
	 * @see Long#valueOf(String)
	 */
	LONG(Long::valueOf);
	
	/**
	 * Each function receives the raw element text. Parse failures surface as runtime exceptions,
	 * which MapMessageFactory catches and logs.
	 */
	private final Function<String, ?> fromString;

	MapMessageEntryConverter(Function<String, ?> fromString){
		this.fromString=fromString;
	}
	
	/**
	 * converts the given string into an object based on the type this converter is responsible for.
	 */
	public Object fromString(String value) {
		// CHARACTER throws on an empty string, and BOOLEAN gives false for anything but a
		// case-insensitive "true".
		return fromString.apply(value);
	}
	
	private static byte[] bytesFromString(String value) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped input still decodes.
		return Base64.getMimeDecoder().decode(value);
	}

}
