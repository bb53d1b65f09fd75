/*
 * Binds the generic AdapterConnector base to the JMS adapter: the constructor hands AdapterImpl to
 * setAdapterClass, so every instance of this connector works through AdapterImpl, and license
 * violations are only logged.
 */
package de.lanritro.integration.adapter;

import de.lanritro.Copyright;
import de.lanritro.integration.adapter.jms.AdapterImpl;
import de.lanritro.integration.adapter.util.common.AdapterConnector;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;

@RequiresLicense(
	    violationReaction = Reaction.Log
	)
@Copyright("Copyright by LanriTro GmbH. All rights reserved.")
public class XrouteJMSqueue extends AdapterConnector {

    private static final long serialVersionUID = -4260927601216264973L;
    
    public XrouteJMSqueue() {
        super.setAdapterClass(AdapterImpl.class);
    }
        
}
