/*
 * Parses an XML string with SAX, with a schema when the context names one, and hands each element
 * the context knows to a handler it creates. The Walker keeps its stacks in step with element
 * nesting, so each handler gets begin, its trimmed text, then end. Any exception during setup or
 * parsing becomes one fault; otherwise the context's own validate result is returned.
 */
package com.dorlera.exam.module.core.content;

import com.dorlera.exam.module.ValidationFault;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document through a {@link DocumentContext}: one handler per element (begin, trimmed
 * content, end), then the context's own validation.
 */
public final class DocumentReader
{
  private DocumentReader()
  {
  }

  /**
   * @param componentName the name faults are reported under
   * @return the faults: a parse, schema or handler error as one fault, otherwise those of
   *         {@link DocumentContext#validate()}
   */
  public static List<ValidationFault> read(String componentName, String xml, DocumentContext context)
  {
    // The name is set first, so it is in place for the handlers and for validate.
    context.setComponentName(componentName);
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // External entities and external DTDs are turned off, so the parse reads only the given
      // string; a parser that lacks one of these features throws here, which becomes a fault.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      String schemaPath = context.getSchemaPath();
      if(schemaPath != null)
      {
        // The path is looked up on the classpath first, and is otherwise taken as a file path.
        URL schema = DocumentReader.class.getClassLoader().getResource(schemaPath);
        factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
          .newSchema(schema != null ? schema : new File(schemaPath).toURI().toURL()));
      }
      // Parse errors, schema errors (raised by Walker.error) and runtime exceptions from handlers
      // all end in the catch below.
      factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new Walker(context));
    }
    catch(Exception ex)
    {
      List<ValidationFault> faults = new ArrayList<ValidationFault>();
      // Some exceptions have no message; toString then gives at least the class name.
      String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
      // For example, description "Quiz" and message "x" give the fault "Quiz: x".
      faults.add(new ValidationFault(componentName, context.getDescription() + ": " + message));
      return faults;
    }
    return context.validate();
  }

  /**
   * Keeps the open handlers (null for an unhandled element kept as content) and the text of each
   * open handled element.
   */
  private static final class Walker extends DefaultHandler
  {
    private final DocumentContext context;
    private final boolean markupIsContent;
    private final Deque<ElementHandler> handlers = new ArrayDeque<ElementHandler>();
    private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
    /**
     * One flag per open element that is not skipped, telling endElement whether to pop a handler
     * or only close copied markup.
     */
    private final List<Boolean> handled = new ArrayList<Boolean>();
    /**
     * Nesting depth inside a skipped element; zero means nothing is being skipped.
     */
    private int skipDepth;

    Walker(DocumentContext context)
    {
      this.context = context;
      this.markupIsContent = context.areUnhandledElementsContent();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
      // Inside a skipped subtree only the depth is counted, and no handler is asked for.
      if(skipDepth > 0)
      {
        skipDepth++;
        return;
      }
      String name = localName.isEmpty() ? qName : localName;
      // The parent is the innermost open handler; peek gives null for the root element.
      ElementHandler handler = context.createHandler(name, handlers.peek());
      if(handler != null)
      {
        handler.begin(name, attributes);
        handlers.push(handler);
        texts.push(new StringBuilder());
        handled.add(Boolean.TRUE);
      }
      else if(markupIsContent && !texts.isEmpty())
      {
        // An unknown element is copied as a start tag into the enclosing handled element's text,
        // with attribute values escaped; no buffer is pushed, so its own text also goes to that
        // enclosing element.
        StringBuilder text = texts.peek().append('<').append(qName);
        for(int i = 0; i < attributes.getLength(); i++)
        {
          text.append(' ').append(attributes.getQName(i)).append("=\"").append(escape(attributes.getValue(i))).append('"');
        }
        text.append('>');
        handled.add(Boolean.FALSE);
      }
      else
      {
        // Skipping starts with this element counted as depth 1, so its own end tag brings the
        // depth back to zero; an unknown root element is always skipped.
        skipDepth = 1;
      }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
      // Text outside any handled element is dropped.
      if(skipDepth == 0 && !texts.isEmpty())
      {
        String text = new String(ch, start, length);
        // When markup is kept, text is escaped so it stays literal beside the copied tags: "a<b"
        // becomes "a&lt;b".
        texts.peek().append(markupIsContent ? escape(text) : text);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
      if(skipDepth > 0)
      {
        skipDepth--;
        return;
      }
      // Takes the flag of the innermost open element that was not skipped.
      if(handled.remove(handled.size() - 1))
      {
        ElementHandler handler = handlers.pop();
        // The trimmed text is set before end, the order ElementHandler requires.
        handler.setContent(texts.pop().toString().trim());
        handler.end();
      }
      else
      {
        // The copied element is closed inside the enclosing element's text.
        texts.peek().append("</").append(qName).append('>');
      }
    }

    /**
     * Schema errors are reported as errors, which SAX otherwise ignores.
     */
    @Override
    public void error(SAXParseException ex) throws SAXParseException
    {
      // Schema errors are thrown so parsing stops there; warnings are still ignored.
      throw ex;
    }

    private static String escape(String text)
    {
      // The ampersand is replaced first, so the entities made after it are not escaped again: "<"
      // gives "&lt;", not "&amp;lt;".
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
  }
}
