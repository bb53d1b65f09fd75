package de.lanritro.integration.adapter.reststreamsupport;

import java.util.ArrayList;
import java.util.List;

/***
 * Implements Tag. Consists of:
 * <ul>
 * <li>Tag name (&lt/tagname or &lttagname)</li>
 * <li>zero or more attributes</li>
 * </ul>     
 */
public class Tag {

    public final Value complete;
    public final CName name;

    /**
     * Only the reference is final: the list starts empty and attributes are added to it after
     * construction.
     */
    public final List<Attribute> attributes = new ArrayList<>();
    
    public final boolean isStartTag;
    public final boolean isEndTag;

    public Tag(Value complete, CName name, boolean isStartTag, boolean isEndTag) {
        this.name = name;
        this.complete = complete;
        this.isStartTag = isStartTag;
        this.isEndTag = isEndTag;
    }
}
