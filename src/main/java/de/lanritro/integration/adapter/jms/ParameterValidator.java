/*
 * Checks an adapter parameter map before a JMS action and throws MissingAdapterParameterException
 * at the first failure. Approach, object_name and connection_factory must be non-blank, and
 * approach must be queue or topic. SEND also needs msg_type to be bytes, text, stream or map.
 * BROWSE is rejected for topics, and topics need subscription_name, plus durable_subscription as
 * true or false when receiving. Approach is checked first so the later equalsIgnoreCase calls on
 * it cannot hit null.
 */
package de.lanritro.integration.adapter.jms;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.util.common.Action;

import java.util.Map;

@Copyright(value = "Copyright by Example Vendor. All rights reserved.")
public class ParameterValidator {

	public static void check(Action action, Map<String, Object> ht) throws MissingAdapterParameterException {
		checkMandatoryParams(action, ht);
	}

	private static final void checkMandatoryParams(Action action, Map<String, Object> ht) throws MissingAdapterParameterException {

		String[] approaches = { "queue", "topic" };

		checkParam("approach", (String) ht.get("approach"), approaches);
		checkParam("object_name", (String) ht.get("object_name"));
		checkParam("connection_factory", (String) ht.get("connection_factory"));

		if (action == Action.SEND) {
			String[] types = { "bytes", "text", "stream", "map" };
			checkParam("msg_type", (String) ht.get("msg_type"), types);
		}

		// Browsing is only a queue operation, so a topic approach is refused here.
		if ((action == Action.BROWSE) && ((String) ht.get("approach")).equalsIgnoreCase("topic")) {
			throw new MissingAdapterParameterException("Invalid approach TOPIC");
		}

		if (((String) ht.get("approach")).equalsIgnoreCase("topic")) {
			checkTopicParams(action, ht);
		}
	}

	private static final void checkTopicParams(Action action, Map<String, Object> ht) throws MissingAdapterParameterException {

		checkParam("subscription_name", (String) ht.get("subscription_name"));

		if (action == Action.RECEIVE) {
			String[] bool = { "true", "false" };
			checkParam("durable_subscription", (String) ht.get("durable_subscription"), bool);
		}
	}

	/**
	 * Passes only for non-null text with at least one non-whitespace character, so "  " fails. The
	 * exception message is just the parameter id.
	 */
	public static final void checkParam(String id, String s) throws MissingAdapterParameterException {
		if ((s != null) && (s.trim().length() >= 1)) {
			return;
		} else {
			throw new MissingAdapterParameterException(id);
		}
	}

	/**
	 * The first call guarantees s is non-null before the case-insensitive comparison. For example,
	 * "QUEUE" passes against queue and topic, while "fifo" fails with "Unexpected value: approach
	 * = fifo".
	 */
	public static final void checkParam(String id, String s, String[] values) throws MissingAdapterParameterException {
		checkParam(id, s);

		boolean throwex = true;

		for (String value : values) {
			if (s.equalsIgnoreCase(value)) {
				throwex = false;
			}
		}

		if (throwex) {
			throw new MissingAdapterParameterException("Unexpected value: " + id + " = " + s);
		}
	}
}
