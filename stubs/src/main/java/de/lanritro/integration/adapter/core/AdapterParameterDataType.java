/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType {
    STRING, INTEGER, BOOLEAN, PASSWORD, ARRAY
}
