/*
 * Serializable value that is filled from a string and rendered as a W3C DOM element.
 */
package de.lanritro.integration.adapter.propertycontainer;

import java.io.Serializable;

import org.w3c.dom.Element;

public interface Property extends Serializable
{
  void initialize(String property);

  Element getPropertyAsElement() throws Exception;
}
