/*
 * Rewrites an XML document into a Response document that carries a status code, empty headers and
 * a content element. Elements whose resolved namespace text and local name match the configuration
 * are copied as literal XML with their own prefix removed, and every other stretch of the input is
 * base64-encoded around them. doConvertXml decodes the input bytes with the configured charset,
 * parses them with Parser, collects COPY and ENCODE spans, sorts them and hands them to
 * produceResult. init must run first, because the null-input and error paths write to the Status
 * it stores.
 */
package de.lanritro.integration.adapter.reststreamsupport;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "X4 Streaming Support", category = "Web Services", description = "Helps with the creation of response documents for streams in rest responses.", configurationBeanClass = RestStreamSupportAdapter.Configuration.class, version = "1.0.0")
public class RestStreamSupportAdapter implements Adapter
{
    public static final Logger LOGGER = LoggerFactory.getLogger( RestStreamSupportAdapter.class );

    /**
     * Returned by getConfigurationBean; doConvertXml reads its charset, names and status code on
     * every call.
     */
    private final Configuration config = new Configuration( );

    private Status status;

    @Override
    public void init( Status status, long actionId ) throws AdapterException
    {
        this.status = status;
    }

    @Override
    public Configuration getConfigurationBean( )
    {
        return this.config;
    }

    @Override
    public void cleanup( ) throws AdapterException
    {
    }

    @AdapterOperation(name = "ConvertXml")
    public X4Document doConvertXml( X4Document input )
    {
        // A null document or a missing byte array is not an error: status 0 is set and null is
        // returned without parsing.
        if ( input == null || input.getAsByteArray( ) == null )
        {
            this.status.setStatus( 0 );
            return null;
        }
        try
        {
            CharBuffer characters = convertInputToCharacters( input );

            // The decoded buffer starts at position 0 and its limit is the character count, so
            // this span covers the whole text.
            Value all = new Value( characters.position( ), characters.limit( ) );

            List<Element> elements = Parser.parse( characters );

            List<Element> selectedElements = selectElements( characters, elements );

            // Uses each selected element's full span, prefix included, so the removed region
            // matches what excludePrefix rewrites.
            List<Value> valuesToEncode = all.removeAll( wholeElements( selectedElements ) );

            List<OutPart> outparts = new ArrayList<>( );

            // the selected elements are copied without their prefix
            outparts.addAll( OutPart.of( OutPart.Mode.COPY, excludePrefix( selectedElements ) ) );

            // everything outside the selected elements is base64 encoded
            outparts.addAll( OutPart.of( OutPart.Mode.ENCODE, valuesToEncode ) );

            // Sorting interleaves copied and encoded parts by their Value ordering, and
            // produceResult writes them in that sequence.
            Collections.sort( outparts );

            return produceResult( characters, outparts );

        }
        catch ( CharacterCodingException e )
        {
            LOGGER.error( "Problems while converting between bytes and characters", e );
            this.status.setError( );
            // Decoding and parse failures are returned as an X4Document built from the exception
            // instead of being thrown.
            return X4DocumentFactory.createX4Document( e );
        }
        catch ( ParseException e )
        {
            LOGGER.error( "Problems while parsing the input.", e );
            this.status.setError( );
            return X4DocumentFactory.createX4Document( e );
        }
        catch ( UnsupportedEncodingException e )
        {
            // The encoding name comes from a Charset's displayName, so PrintStream rejecting it is
            // treated as impossible and raised as an AssertionError.
            AssertionError err = new AssertionError( "An Encoding accepted by Charset.forName() has also to be accepted by new PrintStream()" );
            err.initCause( e );
            this.status.setError( );
            throw err;
        }

    }

    private X4Document produceResult( CharBuffer characters, List<OutPart> outparts ) throws UnsupportedEncodingException
    {
        // This name serves both as the PrintStream encoding and as the encoding declared in the
        // XML prolog, so the two always agree.
        String encoding = this.config.inputEncoding.displayName( );

        ByteArrayOutputStream resultStream = new ByteArrayOutputStream( characters.capacity( ) * 2 + 145 );

        PrintStream ps = new PrintStream( resultStream, true, encoding );

        ps.append( "<?xml version=\"1.0\" encoding=\"" ).append( encoding ).append( "\"?>\n" );
        ps.append( "<Response>\n" );
        ps.append( "<Status code=\"" ).append( Integer.toString( this.config.httpCode ) ).append( "\"/>\n" );
        ps.append( "<Headers/>\n" );
        // Copied and encoded parts all go into this one element, so matched elements appear as
        // literal child XML between base64 runs.
        ps.append( "<Content encoding=\"base64\">" );

        for ( OutPart o : outparts )
        {
            switch ( o.mode )
            {
                case COPY:
                    ps.print( o.value.from( characters ) );
                    break;
                case ENCODE:

                    // Each span is re-encoded to bytes with the input charset and base64-encoded
                    // on its own, so every run carries its own padding. A 4-byte span yields 8
                    // characters ending in "==", and MIME encoding adds line breaks after every 76
                    // output characters.
                    ByteBuffer buffer = this.config.inputEncoding.encode( o.value.from( characters ) );

                    byte[] bytes = new byte[buffer.remaining( )];

                    buffer.get( bytes );

                    ps.print( Base64.getMimeEncoder( ).encodeToString( bytes ) );
                    break;
                // IGNORE parts land here and produce no output.
                default:
            }
        }

        ps.append( "</Content>\n" );

        ps.append( "</Response>\n" );

        ps.flush( );
        ps.close( );

        return X4DocumentFactory.createX4Document( resultStream.toByteArray( ), encoding, "text/xml" );
    }

    private CharBuffer convertInputToCharacters( X4Document input ) throws CharacterCodingException
    {
        ByteBuffer rawBuffer = ByteBuffer.wrap( input.getAsByteArray( ) ).asReadOnlyBuffer( );
        CharsetDecoder decoder = this.config.getInputEncoding( ).newDecoder( );

        // Malformed bytes abort with a CharacterCodingException, while unmappable characters are
        // replaced.
        decoder.onMalformedInput( CodingErrorAction.REPORT );
        decoder.onUnmappableCharacter( CodingErrorAction.REPLACE );

        return decoder.decode( rawBuffer ).asReadOnlyBuffer( );
    }

    private List<Element> selectElements( CharBuffer buffer, List<Element> elements )
    {
        List<Element> selected = new ArrayList<>( );

        char[] namespace = this.config.getNamespace( ).toCharArray( );
        char[] localName = this.config.getLocalName( ).toCharArray( );
        for ( Element e : elements )
        {
            // Matching uses the namespace text, not the prefix. With the defaults, both <a:Stream
            // xmlns:a="x4feature:reststream"> and <Stream xmlns="x4feature:reststream"> match.
            if ( e.ns.content.equal( buffer, namespace ) && e.startTag.name.localName.equal( buffer, localName ) )
            {
                selected.add( e );
            }
        }

        return selected;
    }

    /**
     * Emits spans that together rebuild each element with its own tag names unprefixed; nested
     * elements inside it keep their prefixes.
     */
    private List<Value> excludePrefix( List<Element> elements )
    {
        List<Value> values = new ArrayList<>( elements.size( ) * 3 );
        for ( Element e : elements )
        {
            if ( e.startTag.isStartTag && e.startTag.isEndTag )
            {
                // first copy the <
                int tip = e.startTag.complete.begin;
                values.add( new Value( tip, tip + 1 ) );
                // Localname
                int localNameStart = e.startTag.name.localName.begin;
                // For a self-closing element the content end equals the start tag's end, so this
                // span runs from the local name through "/>". For <p:Stream a="1"/> at 0 it is
                // 3..17, after the '<' at 0..1, giving <Stream a="1"/>.
                values.add( new Value( localNameStart, e.content.end ) );
            }
            else
            {
                // first copy the <
                int tip = e.startTag.complete.begin;
                values.add( new Value( tip, tip + 1 ) );
                // Localname
                int localNameStart = e.startTag.name.localName.begin;
                // This span stops two characters into the end tag, keeping "</" but not its
                // prefix. For <p:Stream>hi</p:Stream> the three parts are 0..1, 3..14 and 16..23,
                // giving <Stream>hi</Stream>.
                values.add( new Value( localNameStart, e.endTag.complete.begin + 2 ) );
                // end Localname
                values.add( new Value( e.endTag.name.localName.begin, e.endTag.complete.end ) );
            }

        }
        return values;
    }

    private List<Value> wholeElements( List<Element> elements )
    {
        List<Value> values = new ArrayList<>( elements.size( ) * 3 );
        for ( Element e : elements )
        {
            // For a self-closing element startTag and endTag are the same tag, so the span is just
            // that tag.
            values.add( new Value( e.startTag.complete.begin, e.endTag.complete.end ) );
        }
        return values;
    }

    public static class Configuration
    {
        private int httpCode = 200;

        private String localName = "Stream";

        private String namespace = "x4feature:reststream";

        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "inputEncoding", description = "the character encoding of the input document", optional = false, defaultValue = "UTF-8")
        private Charset inputEncoding = Charset.forName( "UTF-8" );

        public int getHttpCode( )
        {
            return this.httpCode;
        }

        public void setHttpCode( int httpCode )
        {
            this.httpCode = httpCode;
        }

        public String getLocalName( )
        {
            return this.localName;
        }

        public void setLocalName( String localName )
        {
            this.localName = localName;
        }

        public String getNamespace( )
        {
            return this.namespace;
        }

        public void setNamespace( String namespace )
        {
            this.namespace = namespace;
        }

        public Charset getInputEncoding( )
        {
            return this.inputEncoding;
        }

        public void setInputEncoding( String inputEncoding )
        {
            // A null or blank name keeps the current charset, and an unknown name makes
            // Charset.forName throw.
            if ( inputEncoding != null && inputEncoding.trim( ).length( ) > 0 )
            {
                this.inputEncoding = Charset.forName( inputEncoding );
            }
        }

    }
}
