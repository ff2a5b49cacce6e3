/*
 * Turns a PDF material element into a PDF content node, checks the security settings of the
 * referenced PDF, and records the file as a support file. The base handler calls makePageComponent
 * to create the node. performOpen then resolves the uri, validates the file if it exists, may
 * embed it, and copies the remaining attributes onto the current node. Closing the element adds
 * nothing.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.PageComponentAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.faceless.pdf2.EncryptionHandler;
import org.faceless.pdf2.PDF;
import org.faceless.pdf2.PDFReader;
import org.faceless.pdf2.StandardEncryptionHandler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

public class MatPDFHandler extends BasePageComponentHandler
{
    private SupportFileFactory supportFileFactory;

    protected MatPDFHandler(String strategyName, PageComponentAccumulator componentAccumulator,
        SupportFileFactory supportFileFactory)
    {
        super(strategyName, componentAccumulator, QTIElement.MAT_PDF.toString());
        Validator.notNull("supportFileFactory", supportFileFactory);
        Validator.notNull("componentAccumulator", componentAccumulator);
        this.supportFileFactory = supportFileFactory;
    }

    @Override
    protected ContentNode makePageComponent(Element element, QTIParserContext context, Logger logger)
    {
        return context.makeContentNode(NodeType.PDF);
    }

    @Override
    protected void performClose(Element element, QTIParserContext context, Logger logger)
    {
    }

    @Override
    protected void performOpen(Element element, QTIParserContext context, Logger logger)
    {
        Map<String, String> attributes = element.getAttributes();
        String uri = attributes.get("uri");
        // findFile can return null for an unresolved uri. Both that case and a missing file skip
        // validation silently.
        File pdfFile = context.findFile(uri);

        if (pdfFile != null && pdfFile.exists())
        {
            validatePDFFile(logger, uri, pdfFile);
        }

        // Removed rather than only read, so setAttributes below does not copy embedURI onto the
        // node. If it is absent the file is embedded. Otherwise Boolean.valueOf accepts only a
        // case-insensitive "true", so "yes" or "1" turns embedding off.
        String embedURI = attributes.remove("embedURI");
        if (embedURI == null || Boolean.valueOf(embedURI))
        {
            // The uri is passed as both arguments, and the same uri becomes the node's
            // support-file reference.
            supportFileFactory.makeSupportFileOrReference(attributes.get("uri"), attributes.get("uri"));
            context.setAttribute(AttributeKey.SUPPORT_FILE_REFERENCE, attributes.get("uri"));
        }

        context.setAttributes(attributes);
    }
    
    /**
     * Checks the extract permission level only when the PDF uses the standard encryption handler,
     * and requires it to equal the single accepted value. Unencrypted PDFs and PDFs with other
     * handlers pass without a message.
     */
    private void validatePDFFile(Logger logger, String uri, File pdfFile)
    {
        try
        {
            PDF pdf = new PDF(new PDFReader(pdfFile));
            EncryptionHandler enc = pdf.getEncryptionHandler();
            if (enc instanceof StandardEncryptionHandler)
            {
                StandardEncryptionHandler standardHandler = (StandardEncryptionHandler) enc;
                int extractLevel = standardHandler.getExtract();
                // Only one extract level is accepted.
                if (extractLevel != 528)
                {
                    logger.error("The PDF file " + uri + " does not have supported security level set.");
                }
            }
        }
        catch (IOException ignore)
        {
            // The read failure is logged rather than thrown, so the remaining elements are still
            // parsed.
            logger.error("IO Exception encountered while reading file " + uri);
        }
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.addNodeType(NodeType.PDF);
    }

}
