/*
 * Displays markup text in a JTextPane, scaled to a runtime configuration. Setting new content or a
 * new configuration rebuilds the pane. A fresh StyledTextEditorKit is installed, and the font and
 * foreground colour are taken from the configuration. The content is then wrapped in a temporary
 * root element, walked by a zoom visitor over its DOM, serialized back to text, and appended to
 * the document under its "default" style. Content and configuration are the pane's shared state,
 * so changing the configuration re-renders the current content with the new settings.
 */
package com.dorlera.exam.module.core.ui.components.common;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.content.dispatch.DepthFirstXMLNodeDispatcher;
import com.dorlera.exam.module.core.content.dispatch.ZoomFontsAndImagesVisitor;
import com.dorlera.exam.module.core.util.StyledTextUtils;
import com.dorlera.util.Validator;
import com.dorlera.util.XMLUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Note that this class is entirely dependent on the supplied {@link RuntimeConfiguration} object and
 * runtime state objects to provide guidance on magnification, font size, and so forth.
 */
public final class StyledTextPane extends JTextPane{
    /**
     * Static, so one dispatcher is shared by all panes and reused on each zoom call.
     */
    private static final DepthFirstXMLNodeDispatcher DISPATCHER = new DepthFirstXMLNodeDispatcher();
    /**
     * Last markup passed to setContent. It is compared against new text to skip redundant
     * rebuilds, and stays null until content is first set.
     */
    private String content;
    private RuntimeConfiguration runtimeConfiguration;

    /**
     * Initializes a new instance of this object with the specified runtime configuration.
     */
    public StyledTextPane( RuntimeConfiguration runtimeConfiguration ){
        Validator.notNull( "runtimeConfiguration", runtimeConfiguration );
        this.runtimeConfiguration = runtimeConfiguration;
    }

    // Accessors / mutators
    public RuntimeConfiguration getRuntimeConfiguration(){
        return runtimeConfiguration;
    }

    public void setRuntimeConfiguration( RuntimeConfiguration runtimeConfiguration ){
        // Re-renders the current content at once, so the new scaling applies without another
        // setContent call.
        this.runtimeConfiguration = runtimeConfiguration;
        updateContent();
    }

    /**
     * Sets the html content to be displayed by this object.
     * @param htmlText the html text.
     */
    public void setContent( String htmlText ){
        // A null argument throws NullPointerException here. Passing the same text as last time
        // does nothing.
        if( !htmlText.equals( content )){
            content = htmlText;
            updateContent();
        }
    }

    // Implementation methods

    private void updateContent(){
        // Installing a new kit makes the pane create a new, empty document, so the append below
        // starts from blank content instead of adding to the old text.
        setEditorKit( new StyledTextEditorKit ());
        Color textColor = runtimeConfiguration.getColor( RuntimeConfiguration.ColorCategory.CONTENT_FOREGROUND );
        Font font = runtimeConfiguration.getFont( RuntimeConfiguration.FontCategory.ITEM_TEXT);
        // Keeps the configured style but converts the point size with toWindowsDPISize before
        // applying it.
        setFont( font.deriveFont( font.getStyle(), StyledTextUtils.toWindowsDPISize( font.getSize())));
        setForeground( textColor );

        try {
            StyledDocument styledDocument = getStyledDocument();
            Style normal = styledDocument.getStyle( "default" );
            StyledTextUtils.appendDocument( styledDocument, zoom( content ), normal );
        } catch( Throwable ex ){
            throw new RuntimeException( "Error setting content on text pane", ex );
        }
    }

    private String zoom( String xml ){
        // Null or empty content becomes an empty string without being parsed.
        if(( xml == null ) || ( xml.length() == 0 )){
            return "";
        }

        Writer stringWriter = new StringWriter();
        StringBuilder buf = new StringBuilder();
        // A single wrapper root lets fragments with several top-level elements or bare text parse
        // as one document; for example "<b>a</b><i>b</i>" becomes "<zoom><b>a</b><i>b</i></zoom>".
        buf.append( "<zoom>" );
        buf.append( xml );
        buf.append( "</zoom>" );

        try {
            Document document = XMLUtil.stringToDocument( buf.toString(), false );
            ZoomFontsAndImagesVisitor visitor = new ZoomFontsAndImagesVisitor( runtimeConfiguration );
            DISPATCHER.dispatch( document.getDocumentElement(), visitor );
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The declaration is omitted so the output can be appended as a fragment, and
            // indenting is off so no whitespace is added to the text.
            transformer.setOutputProperty( "omit-xml-declaration", "yes" );
            transformer.setOutputProperty( "indent", "no" );
            transformer.setOutputProperty( "method", "xml" );
            transformer.transform( new DOMSource( document ), new StreamResult( stringWriter ));
        } catch( TransformerException ex ){
            throw new RuntimeException( "Failed to create document transformer", ex );
        } catch( IOException ex ){
            throw new RuntimeException( "IOException tranforming document", ex );
        } catch( SAXException ex ){
            throw new RuntimeException( "Parse exception", ex );
        }

        // Removes every "<zoom>" and "</zoom>" in the output, including any that appeared in the
        // original content.
        return stringWriter.toString().replaceAll( "<zoom>|</zoom>", "" );
    }
}
