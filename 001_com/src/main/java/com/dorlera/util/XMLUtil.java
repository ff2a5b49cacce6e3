package com.dorlera.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML helpers.
 */
public final class XMLUtil
{
	private XMLUtil()
	{
	}

	/**
	 * Parses an XML string into a DOM document.
	 *
	 * @param validating Whether the parser validates against the document's DTD.
	 */
	public static Document stringToDocument(String xml, boolean validating) throws IOException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		try
		{
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}
}
