/*
 * Binds a declared alias span to its namespace text span; default declarations use Value.EMPTY as
 * the alias.
 */
package de.lanritro.integration.adapter.reststreamsupport;

public class Namespace
{
    public final Value alias;
    public final Value content;

    public Namespace( Value alias, Value content )
    {
        this.alias = alias;
        this.content = content;
    }
}
