/*
 * Converts a line-oriented text document into an XML tree whose top element is "Data". Each
 * non-empty trimmed line is split at its first run of whitespace into a field name and an optional
 * value. Names ending in "-START" open a nested element and names ending in "-END" close it, using
 * a stack of enclosing elements. Every other line becomes a leaf element, with its value as text
 * if it has one. An unquoted "KTBA_TE" value is a length, and the raw lines that follow are read
 * as one text block. init must run before doRead because doRead writes to the stored status.
 */
package de.lanritro.integration.adapter.szfreader;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter which converts a SilverDAT II text document into an UTF-8 XML document
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
        displayName = "SZF Reader",
        category = "Insurance",
        description = "Reads a SilverDAT II text document and outputs the data as UTF-8 encoded XML document.",
        configurationBeanClass = SzfReader.Configuration.class,
        version = "1.0.0"
)
@ConverterIcon
public class SzfReader implements Adapter
{
   
   /**
    * Name of the outermost element; fields outside any START/END group are added directly under
    * it.
    */
   private static final String ROOTELEMENT_NAME = "Data";
   private static final String END = "-END";
   /**
    * The part of a field name before the suffix becomes the element name, so "ABC-START" opens an
    * element named "ABC".
    */
   private static final String START = "-START";
   private static final Logger LOGGER = LoggerFactory.getLogger(SzfReader.class);

    /**
     * Configuration bean
      */
    public static class Configuration
    {
    }

    private final Configuration configuration = new Configuration();

    /**
     * Set by init and used by doRead to report OK or error, so init must run before doRead.
     */
    private Status status;

    /**
     * Initialize the adapter
     * @param status status object to output status information.
     * @param adapterId the unique (task chain internal) adapter id.
     * @throws de.lanritro.integration.adapter.core.AdapterException if any errors occur.
     */
    @Override
	public void init(Status status, long adapterId) throws AdapterException
    {
        this.status = status;
    }


    /**
     * Implementation of the SzfReader operation
     * @param input text document
     * @return utf-8 xml document
     */
    @AdapterOperation(name = "Read")
    public X4Document doRead(X4Document input)
    {
        // Reset to OK first; later problems set error but parsing goes on, so a full XML result
        // can still come back with error status.
        status.setOk();
        try
        {
            String file = input.getAsString();
            // The split is on "\n" only; trim removes a trailing "\r" from normal lines, but
            // KTBA_TE block lines are read raw and keep it, and it counts toward the length.
            String[] lines = file.split("\n");
            Document result = DocumentHelper.createDocument();
            Element container = result.addElement(ROOTELEMENT_NAME);
            // Holds the parents of the current container: a START pushes, and an END pops back to
            // the parent.
            Stack<Element> containerStack = new Stack<Element>();
            for(int i=0; i<lines.length; i++)
            {
                String line = lines[i].trim(); // remove leading and trailing spaces and line feeds
                if (line.length() > 0)
                {

                    // With limit 2 the rest of the line stays whole as the value, so "TEXT  a b c"
                    // gives ["TEXT", "a b c"]; a line with no whitespace gives one token.
                    String[] token = line.split("\\s+", 2) ; // maximum split in two elements, cares for (one-liner) numbers with spaces


                    for(int j=0; j<token.length; j++)
                        token[j] = XML10Support.filterToValidXmlString(token[j]);

                    String fieldname = token[0];
                    if (fieldname.endsWith (START))
                    {
                       String name = fieldname.substring(0,fieldname.length() - START.length());
                       // Remember the parent before descending so the matching END can return to
                       // it.
                       containerStack.push(container);
                       container = container.addElement(name);
                    }
                    else if (fieldname.endsWith(END))
                    {
                       String name = fieldname.substring(0,fieldname.length() - END.length());
                       // A mismatched END is logged and flagged but still pops, so parsing
                       // continues one level up.
                       if (!container.getName().equals(name))
                       {
                          status.setError();
                          LOGGER.error("Endtag >"+name+"< does not match starttag >"+container.getName()+"< at line "+(i+1));
                       }
                       // An END with nothing open pops an empty java.util.Stack, which throws
                       // EmptyStackException; the outer catch then replaces the whole result with
                       // the error document.
                       container = containerStack.pop();
                    }
                    else if (token.length > 1)
                    {
                       String value = token[1]; // first number value element
                       boolean hasQuotes = false;
                       // Surrounding quotes are stripped only when the value both starts and ends
                       // with one; otherwise the value is kept with its leading quote and an error
                       // is logged.
                       if (token[1].startsWith("\""))
                       {
                          if (token[1].endsWith("\""))
                          {
                             value = token[1].substring(1,token[1].length()-1); // remove double quotes
                             hasQuotes = true;
                          }
                          else
                          {
                             status.setError();
                             LOGGER.error("The value of tag >"+fieldname+"< at line "+(i+1)+" has no double-quotes at the end >"+token[1]+"<");
                          }
                       }
                       // Only an unquoted KTBA_TE value is treated as a length; a quoted one is
                       // stored like any other value.
                       if ("KTBA_TE".equals(fieldname) && !hasQuotes)
                       {
                          try
                          {
                             // special case
                             int expected = Integer.parseInt(value)+2; // number field + length +\n
                             // The initial capacity is capped at the input length so a large count
                             // does not allocate more than the file could fill.
                             StringBuffer sb = new StringBuffer(Math.min(expected, file.length()));
                             // Move to the first line after the KTBA_TE line; these lines are
                             // taken untrimmed and are not checked for START/END.
                             i++;
                             int actual = 0;
                             // Whole lines are taken until the running count reaches expected, so
                             // the last line is kept entirely even if it passes the count.
                             while(actual < expected)
                             {
                                  // If the lines run out, the IllegalArgumentException reaches the
                                  // outer catch and the output becomes the error document.
                                  if (i >= lines.length)
                                  {
                                     throw new IllegalArgumentException("The KTBA_TE length " + value + " exceeds the remaining input");
                                  }
                                  String t = lines[i];
                                  sb.append(t).append('\n');
                                  actual+=t.length()+1; // cared for \n
                                  i++;
                             }
                             // Step back so the for loop's i++ lands on the first line after the
                             // block.
                             i--; // back to the last text line, which the for loop steps past
                             value = sb.toString();
                          }
                          catch(NumberFormatException e)
                          {
                             status.setError();
                             LOGGER.error("The KTBA_TE is not a number and does not have quotes >"+value+"< at line "+(i+1));
                             // Rethrown after logging, so the outer catch logs it again and
                             // returns the error document.
                             throw e;
                          }

                      }

                      // The value is filtered for XML again here because the KTBA_TE block text
                      // was built from raw, unfiltered lines.
                      container.addElement(fieldname).addText(XML10Support.filterToValidXmlString(value));
                    }
                    else
                    {
                       // A field with no value becomes an empty element.
                       container.addElement(fieldname);
                    }



                }
            }
            // Returned even when mismatched tags or missing quotes were flagged earlier; only the
            // status shows those.
            return X4DocumentFactory.createX4Document(result);
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
            status.setError();
            // On any exception the output is a plain UTF-8 text document holding the exception's
            // toString, not XML.
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    /**
     * Get the configuration bean
     * @return configuration bean
     */
    @Override
	public Object getConfigurationBean()
    {
        // The configuration has no fields; it is returned so the framework has a bean for this
        // adapter.
        return configuration;
    }
    
    @Override
	public void cleanup() throws AdapterException
    {
    	
    }    
}
