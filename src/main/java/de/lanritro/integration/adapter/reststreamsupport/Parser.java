/*
 * Parses XML text held in a CharBuffer in two passes. findTags scans for start and end tags while
 * skipping processing instructions, comments and CDATA. buildElements then pairs those tags with a
 * stack into Elements with parent links and resolved namespaces. Names, attributes and content are
 * kept as Value spans of buffer positions, not copied text. findTags moves the buffer position
 * while buildElements reads by absolute index. Malformed input raises ParseException carrying a
 * buffer position, and DTDs raise UnsupportedOperationException.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import de.lanritro.integration.util.XML10Support;

import java.nio.CharBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A simple (not validating) XML parser. Instead of copying text it returns
 * Values that address positions in the parsed document.
 */
public class Parser
{
    private static final char[] XMLNS = "xmlns".toCharArray( );

    private static final char[] SLASH = "/".toCharArray( );

    private static final char[] TAG_START = "<".toCharArray( );

    private static final char[] TAG_END = ">".toCharArray( );

    private static final char[] CDATA_START = "<![CDATA[".toCharArray( );

    private static final char[] CDATA_END = "]]>".toCharArray( );

    private static final char[] COMMENT_START = "<!--".toCharArray( );

    private static final char[] COMMENT_END = "-->".toCharArray( );

    private static final char[] PI_START = "<?".toCharArray( );

    private static final char[] PI_END = "?>".toCharArray( );

    /**
     * gets a CharBuffer that contains the characters from a XML
     * 
     * The whole XML is in the view of the buffer.
     * 
     * @param characters
     * @throws ParseException
     */
    static List<Element> parse( CharBuffer characters ) throws ParseException
    {
        int oldPos = characters.position( );
        List<Tag> foundTags = findTags( characters );
        // findTags leaves the position at the limit, so it is put back to where the caller had it.
        characters.position( oldPos );
        return buildElements( characters, foundTags );
    }

    /**
     * Builds elements from the tags and fills in the namespace info.
     * 
     * @param document
     * @param foundTags
     * @throws ParseException
     */
    static List<Element> buildElements( CharBuffer document, List<Tag> foundTags ) throws ParseException
    {
        List<Element> elements = new ArrayList<>( );

        // Holds the open start tags in nesting order; the top is the parent of the next start tag
        // and is the one the next end tag closes.
        Stack<Element> openElements = new Stack<>( );

        // A self-closing tag has both flags set, so it is pushed and popped in the same iteration
        // and becomes both start and end tag of its Element.
        for ( Tag t : foundTags )
        {
            if ( t.isStartTag )
            {
                Element e = new Element( );
                e.startTag = t;
                elements.add( e );
                if ( !openElements.isEmpty( ) )
                {
                    e.parent = openElements.peek( );
                }
                openElements.push( e );
            }
            if ( t.isEndTag )
            {
                Element e = openElements.pop( );
                e.endTag = t;
                int cb = -1;
                if ( e.startTag != null )
                {
                    cb = e.startTag.complete.end;
                    Value startName = e.startTag.name.complete;
                    Value endName = e.endTag.name.complete;

                    if ( startName.length( ) != endName.length( ) )
                    {
                        throw new ParseException( "Start and end tag do not have the same length.", startName.begin );
                    }
                    // Names are compared character by character through a fixed offset. For
                    // "<ab>x</ab>" the start name begins at 1 and the end name at 7, so offset 6
                    // pairs index 1 with 7 and 2 with 8.
                    int offset = endName.begin - startName.begin;
                    for ( int i = startName.begin; i < startName.end; i++ )
                    {
                        if ( document.get( i ) != document.get( i + offset ) )
                        {
                            throw new ParseException( "Start and end tag have different name", i );
                        }
                    }
                }
                // Content runs from the end of the start tag to the start of the end tag. For a
                // self-closing "<a/>" at 0 the end tag begins at 0, so the max makes both bounds
                // 4, giving an empty span instead of a reversed one.
                e.content = new Value( cb, Math.max( cb, e.endTag.complete.begin ) );
            }
        }

        // Runs after pairing, so every parent link is set. Elements are in start-tag order, so
        // ancestors already hold their declarations when a child looks them up.
        for ( Element e : elements )
        {
            for ( Attribute a : e.startTag.attributes )
            {
                // xmlns:p="uri" stores alias p, while a bare xmlns="uri" stores Value.EMPTY as the
                // default alias.
                if ( a.name.prefix.equal( document, XMLNS ) )
                {
                    e.declaredNamespaces.add( new Namespace( a.name.localName, a.content ) );
                }
                else
                    if ( a.name.prefix.isEmpty( ) && a.name.localName.equal( document, XMLNS ) )
                    {
                        e.declaredNamespaces.add( new Namespace( Value.EMPTY, a.content ) );
                    }
            }
            // Only element prefixes are resolved; attribute prefixes are not.
            e.ns = findNamespace( document, e.startTag.name.prefix, e );
        }

        return elements;
    }

    /**
     * Searches the element's own declarations first, then each ancestor in turn, so the nearest
     * match wins. With no match up to the root it returns a namespace whose alias and text are
     * both Value.EMPTY.
     */
    static Namespace findNamespace( CharBuffer buffer, Value prefix, Element e )
    {
        if ( e == null )
        {
            return new Namespace( Value.EMPTY, Value.EMPTY );
        }
        for ( Namespace ns : e.declaredNamespaces )
        {
            if ( ns.alias.equal( buffer, prefix ) )
            {
                return ns;
            }
        }
        return findNamespace( buffer, prefix, e.parent );
    }

    /**
     * Expects the position at a name start and leaves it after the closing quote; no whitespace is
     * allowed around '='. For id="7" starting at 10, the value span is 14..15 and the whole
     * attribute is 10..16.
     */
    static Attribute readAttribute( CharBuffer document ) throws ParseException
    {
        int begin = document.position( );
        CName name = readCName( document );

        consume( document, '=' );

        char border = document.get( );
        if ( border != '\'' && border != '"' )
        {
            throw new ParseException( "Expected \" or ', but found '" + border + "'", document.position( ) - 1 );
        }
        int cb = document.position( );
        // The value ends at the next occurrence of the opening quote, so the other quote character
        // may appear inside, and entities are not decoded.
        seekTo( document, border );
        Value content = new Value( cb, document.position( ) );

        consume( document, border );

        Value complete = new Value( begin, document.position( ) );

        return new Attribute( complete, name, content );
    }

    static CName readCName( CharBuffer document ) throws ParseException
    {
        // NameStartChar
        char c = peek( document, 0 );
        if ( !XML10Support.isValidNameStartChar( c ) )
        {
            throw new ParseException( "Expected a NameStartCharacter, but got '" + c + "'", document.position( ) );
        }
        int start = document.position( );
        int colon = -1;
        // The start character is consumed outside the loop, so only colons after it are recorded.
        document.get( );
        while ( document.hasRemaining( ) )
        {
            // only NameChars will be consumed
            c = peek( document, 0 );
            if ( !XML10Support.isValidNameChar( c ) )
            {
                break;
            }

            c = document.get( );
            // Only the first colon splits the name; any later colons stay in the local name.
            if ( colon == -1 && c == ':' )
            {
                colon = document.position( ) - 1;
            }
        }
        Value complete = new Value( start, document.position( ) );
        Value prefix = Value.EMPTY;
        Value localName = Value.EMPTY;
        if ( colon != -1 )
        {
            // For "ns:item" at 5, complete is 5..12 and the colon is at 7, so the prefix is 5..7
            // and the local name is 8..12.
            prefix = new Value( complete.begin, colon );
            localName = new Value( colon + 1, complete.end );

            if ( prefix.isEmpty( ) )
            {
                throw new ParseException( "a name cannot start with a :", start );
            }
            if ( localName.isEmpty( ) )
            {
                throw new ParseException( "a name cannot end with a :", colon );
            }
        }
        else
        {
            // Without a colon the prefix stays Value.EMPTY and the local name is the whole name.
            localName = complete;
        }
        return new CName( complete, prefix, localName );
    }

    static void skipCData( CharBuffer document ) throws ParseException
    {
        skipSimpleStartStop( document, CDATA_START, CDATA_END );
    }

    static void skipComment( CharBuffer document ) throws ParseException
    {
        skipSimpleStartStop( document, COMMENT_START, COMMENT_END );
    }

    static void skipProcessingInstruction( CharBuffer document ) throws ParseException
    {
        skipSimpleStartStop( document, PI_START, PI_END );
    }

    /**
     * can skip comments, CData etc. All of which does not contain any start tags.
     * 
     * @param document
     * @param startChars
     * @param endChars
     * @throws ParseException
     */
    private static void skipSimpleStartStop( CharBuffer document, char[] startChars, char[] endChars ) throws ParseException
    {
        Parser.consume( document, startChars );
        // Everything between the markers, '<' included, is passed over, so tags inside comments or
        // CDATA are never reported.
        Parser.seekTo( document, endChars );
        Parser.consume( document, endChars );
    }

    static void skipDTD( CharBuffer document )
    {
        throw new UnsupportedOperationException( "DTDs are not supported" );
    }

    /**
     * Reads each expected character with a relative get, so the position moves past every matched
     * one. A mismatch reports the position just after the wrong character.
     */
    static void consume( CharBuffer document, char... expectedChars ) throws ParseException
    {
        for ( char expected : expectedChars )
        {
            char found = document.get( );
            if ( expected != found )
            {
                throw new ParseException( "Expected '" + expected + "' but found '" + found + "'", document.position( ) );
            }
        }
    }

    /**
     * Accepts only space, tab, CR and LF. When mandatory is set, it throws if the first character
     * is none of these.
     */
    static void consumeWhiteSpace( CharBuffer document, boolean mandatory ) throws ParseException
    {
        boolean found = false;

        while ( true )
        {
            char peek = peek( document, 0 );
            switch ( peek )
            {
                case '\n':
                case '\r':
                case '\t':
                case ' ':
                    found = true;
                    document.get( );
                    break;

                default:
                    if ( mandatory && !found )
                    {
                        throw new ParseException( "did not find mandatory whitespace.", document.position( ) );
                    }
                    return;
            }
        }
    }

    static void seekTo( CharBuffer document, char... expectedChars ) throws ParseException
    {
        // Advances one character at a time until the next expectedChars.length characters match,
        // and leaves the position at the first character of the match, not after it. When fewer
        // characters remain than the pattern is long, it throws ParseException. Seeking "-->" in
        // "ab-->" stops at 2.
        outer_loop: while ( document.remaining( ) >= expectedChars.length )
        {
            for ( int i = 0; i < expectedChars.length; i++ )
            {
                if ( peek( document, i ) != expectedChars[i] )
                {
                    document.get( );
                    continue outer_loop;
                }
            }
            return;
        }
        throw new ParseException( "Was looking for '" + new String( expectedChars ) + "', but was unable to find it.", document.position( ) );
    }

    /**
     * Reads by absolute index relative to the current position. It never moves the position and
     * throws IndexOutOfBoundsException at or past the limit.
     */
    static char peek( CharBuffer buffer, int i )
    {
        int position = buffer.position( );
        return buffer.get( position + i );
    }

    /**
     * Each round leaves the position on the '<' of the next start or end tag, which
     * consumeElementTag then reads through its '>'.
     */
    static List<Tag> findTags( CharBuffer document ) throws ParseException
    {
        List<Tag> foundTags = new ArrayList<>( );

        seekNextElementTag( document );
        while ( document.hasRemaining( ) )
        {
            foundTags.add( consumeElementTag( document ) );
            seekNextElementTag( document );
        }
        return foundTags;
    }

    static Tag consumeElementTag( CharBuffer document ) throws ParseException
    {
        int begin = document.position( );
        boolean isStartTag = false;
        boolean isEndTag = false;

        consume( document, TAG_START );

        // A slash right after '<' makes an end tag. A slash before '>' below makes the tag
        // self-closing, so both flags end up set.
        if ( peek( document, 0 ) == '/' )
        {
            consume( document, SLASH );
            isStartTag = false;
            isEndTag = true;
        }
        else
        {
            isStartTag = true;
        }

        CName name = Parser.readCName( document );

        Value complete = Value.EMPTY;

        List<Attribute> attributes = new ArrayList<>( );
        while ( true )
        {
            // Whitespace before an attribute is optional here, so attributes written back to back
            // are accepted.
            consumeWhiteSpace( document, false );
            switch ( peek( document, 0 ) )
            {
                case '/':
                    if ( isEndTag )
                    {
                        throw new ParseException( "A tag cannot start and end with a /.", document.position( ) );
                    }
                    // No break: control falls through to the '>' case, so its consume rejects any
                    // character other than '>' here.
                    isEndTag = true;
                    consume( document, SLASH );
                    // the / must be directly followed by the >
                // end
                case '>':
                    consume( document, TAG_END );
                    complete = new Value( begin, document.position( ) );
                    Tag tag = new Tag( complete, name, isStartTag, isEndTag );
                    tag.attributes.addAll( attributes );
                    return tag;

                default:
                    // isEndTag can be set here only by a closing tag with extra text such as "</a
                    // x">, because a self-closing slash falls through to '>' instead.
                    if ( isEndTag )
                    {
                        throw new ParseException( "An end tag cannot contain attributes.", document.position( ) );
                    }
                    // more attributes will only be parsed if it is a start tag.
                    Attribute a = readAttribute( document );
                    attributes.add( a );
            }
        }
    }

    static void seekNextElementTag( CharBuffer document ) throws ParseException
    {
        loop: while ( document.hasRemaining( ) )
        {
            Parser.seekTo( document, TAG_START );

            // see if we find an event.
            char typeIdentifier = Parser.peek( document, 1 );
            // Offset 1 is the character after '<'. A '?' marks a processing instruction and a '!'
            // marks a comment, CDATA or DTD.
            switch ( typeIdentifier )
            {
                case '?':
                    Parser.skipProcessingInstruction( document );
                    break;
                case '!':
                    // Only the third character is checked here; the skip helpers then verify the
                    // whole start marker, such as "<!--".
                    char c = Parser.peek( document, 2 );
                    if ( c == '-' )
                    {
                        Parser.skipComment( document );
                    }
                    else
                        if ( c == '[' )
                        {
                            Parser.skipCData( document );
                        }
                        else
                            if ( c == 'D' )
                            {
                                // DTD
                                Parser.skipDTD( document );
                            }
                            else
                            {
                                throw new ParseException( "Tag started with <! but was neither a comment nor a CDATA, nor a DTD.", document.position( ) );
                            }
                    break;
                // Any other character, including '/' and a name start, leaves the position on '<'
                // for consumeElementTag.
                default:
                    // either a start or an end
                    break loop;
            }
        }
    }

}
