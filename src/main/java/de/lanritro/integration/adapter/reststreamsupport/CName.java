package de.lanritro.integration.adapter.reststreamsupport;

/**
 * A qualified name as positions in the document: the whole name, its prefix (empty without a
 * colon) and its local name.
 */
public class CName
{
    public final Value complete;
    public final Value prefix;
    public final Value localName;

    public CName( Value complete, Value prefix, Value localName )
    {
        this.complete = complete;
        this.prefix = prefix;
        this.localName = localName;
    }
}
