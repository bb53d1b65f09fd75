package de.lanritro.integration.adapter.jms.fw;

import de.lanritro.Copyright;

/**
 * Enumeration to describe type of messaging model to use.
 */
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public enum Approach {

 /**
  * point-to-point
  */
 QUEUE,
 /**
  * publish and subscribe
  */
 TOPIC
}
