/*
 * One parsed element: its tags, the span between them, its parent, its own xmlns declarations and
 * its resolved namespace. A self-closing element uses one tag as both start and end.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import java.util.ArrayList;
import java.util.List;

public class Element
{
    public Tag startTag;
    public Tag endTag;

    public Value content;

    public Namespace ns;

    public Element parent;

    public List<Namespace> declaredNamespaces = new ArrayList<>( );

    public boolean hasContent()
    {
        return this.startTag.complete.end < this.endTag.complete.begin;
    }
}
