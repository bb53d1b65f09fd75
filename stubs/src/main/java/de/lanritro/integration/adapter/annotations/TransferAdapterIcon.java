/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TransferAdapterIcon {
}
