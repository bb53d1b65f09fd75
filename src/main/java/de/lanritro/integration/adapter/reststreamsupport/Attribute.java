/*
 * Holds one parsed attribute as document spans: the whole attribute, its qualified name, and the
 * text between its quotes.
 */
package de.lanritro.integration.adapter.reststreamsupport;

public class Attribute
{
    public final CName name;

    public final Value complete;

    public final Value content;

    public Attribute( Value complete, CName name, Value content )
    {
        this.complete = complete;
        this.name = name;
        this.content = content;
    }

}
