package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML item pool. Parse, validation and schema-loading problems go to the message queue
 * instead of being thrown; only IOException propagates.
 */
public class XMLItemPoolReader implements ItemPoolReader {
   private final MessageQueue queue;

   public XMLItemPoolReader(MessageQueue queue) {
      this.queue = queue;
   }


   /**
    * Reads the XML item pool from {@code is}, validating it against the GECK schema, and returns it as a
    * parse result.  Parse and validation errors are added to the message queue.<p />
    *
    * @throws java.io.IOException
    */
   @Override
   public ItemPoolParseResult readItemPool(InputStream is) throws IOException {
      // Get the SAXParserFactory to use to create the SAXParser
      SAXParserFactory spf = SAXParserFactory.newInstance();
      Schema schema = getSchema();
      spf.setSchema(schema);
      Validator validator = schema.newValidator();
      // These properties must be set on the validator before validate runs; the validator does the
      // parsing here.
      disableExternalAccess(validator);

      ItemPoolHandler handler = new ItemPoolHandler(queue);
      // The validator forwards validated SAX events into the handler, so validation and item
      // building happen in one pass.
      SAXResult saxResult = new SAXResult(handler);

      try {
         // Parse is validated against the schema
         validator.validate(new SAXSource(new InputSource(is)), saxResult);
      } catch (SAXException se) {
         queue.addMessage(Priority.ERROR, se.getMessage());
      }

      // After a SAXException this holds whatever the handler built before the error.
      return handler.getParseResult();
   }

   // Keeps the parsed document from loading external DTDs or schemas.
   private static void disableExternalAccess(Validator validator) {
      try {
         validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
         validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
      } catch (SAXException ignored) {
         // the validator implementation doesn't support these properties
      }
   }

   private static final String SCHEMA_PATH = "/com/dorlera/exam/geck/parse/geck.xsd";

   protected Schema getSchema() {
      Schema schema = null;
      try {
         SchemaFactory schemaFactory =
            SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
         // The leading slash resolves the path from the classpath root, not from this class's
         // package.
         URL resource = this.getClass().getResource(SCHEMA_PATH);
         schema = schemaFactory.newSchema(resource);
      } catch (SAXException se) {
         // On failure the error is queued and null is returned.
         queue.addMessage(Priority.ERROR, se.getMessage());
      }
      return schema;
   }
}
