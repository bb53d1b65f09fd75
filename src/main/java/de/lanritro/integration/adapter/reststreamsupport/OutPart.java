/*
 * One document span plus the way the output writer treats it. Parts compare by their Values, so a
 * mixed list can be sorted before writing.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import java.util.ArrayList;
import java.util.List;

public class OutPart implements Comparable<OutPart>
{
    public static enum Mode
    {
        /**
         * The adapter's writer has no case for IGNORE and prints nothing for it.
         */
        IGNORE, COPY, ENCODE;
    }

    public final Mode mode;
    public final Value value;

    public OutPart( Mode mode, Value value )
    {
        this.mode = mode;
        this.value = value;
        if ( mode == null )
        {
            throw new NullPointerException( "mode cannot be null" );
        }
        if ( value == null )
        {
            throw new NullPointerException( "value cannot be null" );
        }
    }

    @Override
    public int compareTo( OutPart other )
    {
        return this.value.compareTo( other.value );
    }

    /**
     * Wraps each value with the same mode, keeping list order; an empty list gives an empty list.
     */
    public static List<OutPart> of( Mode mode, List<Value> values )
    {
        List<OutPart> out = new ArrayList<>( values.size( ) );
        for ( Value value : values )
        {
            out.add( new OutPart( mode, value ) );
        }
        return out;
    }
}
