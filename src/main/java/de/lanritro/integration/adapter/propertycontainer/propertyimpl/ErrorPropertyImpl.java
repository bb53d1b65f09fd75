/*
 * Error record of five optional strings that can be filled from one comma-separated string and
 * rendered as an Error DOM element. getPropertyAsElement builds the tree with dom4j and converts
 * it to W3C DOM, with one child per field in a fixed order.
 */
package de.lanritro.integration.adapter.propertycontainer.propertyimpl;

import de.lanritro.integration.adapter.propertycontainer.Property;

import java.util.StringTokenizer;

import org.dom4j.DocumentFactory;
import org.dom4j.io.DOMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ErrorPropertyImpl implements Property
{

  private static final long serialVersionUID = 2349851074827038919L;

  private String fehlertext = null;

  private String fehlertyp = null;

  private String sgss = null;

  private String number = null;

  private String displayflag = null;

  public ErrorPropertyImpl()
  {
    fehlertext = null;
    fehlertyp = null;
    sgss = null;
    number = null;
    displayflag = null;
  }

  public String getDisplayflag()
  {
    return displayflag;
  }

  public void setDisplayflag(String displayflag)
  {
    this.displayflag = displayflag;
  }

  public String getFehlertext()
  {
    return fehlertext;
  }

  public void setFehlertext(String fehlertext)
  {
    this.fehlertext = fehlertext;
  }

  public String getFehlertyp()
  {
    return fehlertyp;
  }

  public void setFehlertyp(String fehlertyp)
  {
    this.fehlertyp = fehlertyp;
  }

  public String getNumber()
  {
    return number;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public String getSgss()
  {
    return sgss;
  }

  public void setSgss(String sgss)
  {
    this.sgss = sgss;
  }

  

  public Element getPropertyAsElement() throws Exception
  {
    // Each call builds a fresh dom4j tree, so the returned element belongs to a new document every
    // time.
    DocumentFactory docFactory = DocumentFactory.getInstance();

    org.dom4j.Element rootElement = docFactory.createElement("Error");

    // A null field still yields its child element, just without text, so the output always has all
    // five children in the order Text, Type, System, Number, DisplayFlag.
    org.dom4j.Element subElement = docFactory.createElement("Text");

    if (fehlertext != null)
    {
      subElement.addText(fehlertext);
    }

    rootElement.add(subElement);

    subElement = docFactory.createElement("Type");

    if (fehlertyp != null)
    {
      subElement.addText(fehlertyp);
    }

    rootElement.add(subElement);

    subElement = docFactory.createElement("System");

    if (sgss != null)
    {
      subElement.addText(sgss);
    }

    rootElement.add(subElement);

    subElement = docFactory.createElement("Number");

    if (number != null)
    {
      subElement.addText(number);
    }

    rootElement.add(subElement);

    subElement = docFactory.createElement("DisplayFlag");

    if (displayflag != null)
    {
      subElement.addText(displayflag);
    }

    rootElement.add(subElement);

    org.dom4j.Document dom4jDoc = docFactory.createDocument();

    dom4jDoc.setRootElement(rootElement);

    DOMWriter domWriter = new DOMWriter();

    // DOMWriter turns the dom4j document into a W3C document so the result fits the
    // org.w3c.dom.Element return type of Property.
    Document doc = domWriter.write(dom4jDoc);


    return doc.getDocumentElement();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.lanritro.integration.adapter.propertycontainer.Property#initialize
   * (java.lang.String)
   */
  public void initialize(String property)
  {
    // Tokens fill the fields in the order fehlertext, fehlertyp, sgss, number, displayflag. Tokens
    // past the fifth are ignored, and a missing token leaves its field as it was. StringTokenizer
    // skips empty tokens, so "E1,,S1" sets fehlertext to E1 and fehlertyp to S1, and a value meant
    // for a later field moves up.
    StringTokenizer tokenizer = new StringTokenizer(property, ",");

    if (tokenizer.hasMoreTokens())
      fehlertext = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      fehlertyp = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      sgss = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      number = tokenizer.nextToken();

    if (tokenizer.hasMoreTokens())
      displayflag = tokenizer.nextToken();

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Null fields print as the text null.
    return "[ErrorPropertyImpl] FehlerText: " + fehlertext + " FehlerTyp: " + fehlertyp + " SGSS: " + sgss + " Number: " + number + " DisplayFLag: " + displayflag;
  }

}
