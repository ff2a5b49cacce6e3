/*
 * Turns a spreadsheet material element into a spreadsheet content node. Unless embedding is turned
 * off, it also registers the file as a support file under a newly generated node name and
 * validates the file. performOpen runs on the node the base handler created through
 * makePageComponent, so the reference and attributes it sets end up on that node. Closing the
 * element does nothing.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.PageComponentAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.io.File;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handle the &lt;pearsonvue:mat_spreadsheet&gt; element.
 */
public class MatSpreadsheetHandler extends BasePageComponentHandler
{
    private SupportFileFactory supportFileFactory;

    protected MatSpreadsheetHandler(String strategyName, PageComponentAccumulator componentAccumulator,
        SupportFileFactory supportFileFactory)
    {
        super(strategyName, componentAccumulator, VUEElement.MAT_SPREADSHEET.toString());
        Validator.notNull("supportFileFactory", supportFileFactory);
        Validator.notNull("componentAccumulator", componentAccumulator);

        this.supportFileFactory = supportFileFactory;
    }

    @Override
    protected ContentNode makePageComponent(Element element, QTIParserContext context, Logger logger)
    {
        return context.makeContentNode(NodeType.SPEADSHEET_MATERIAL);
    }

    @Override
    protected void performClose(Element element, QTIParserContext context, Logger logger)
    {
        // No op
    }

    @Override
    protected void performOpen(Element element, QTIParserContext context, Logger logger)
    {
        Map<String, String> attributes = element.getAttributes();
        String uri = attributes.get("uri");
        // Can be null when the uri does not resolve. The null check further down then skips
        // validation.
        File spreadsheetFile = context.getSpreadsheetFile(uri);

        // Removed so it is not copied as a node attribute. If it is absent, or is a
        // case-insensitive "true", the file is embedded. Any other value, such as "no", skips both
        // embedding and validation.
        String embedURI = attributes.remove("embedURI");
        if (embedURI == null || Boolean.valueOf(embedURI))
        {
            // The support file is keyed by a generated unique name, not by the uri, and the node
            // refers to it by that name.
            String identity = context.createUniqueNodeName();
            supportFileFactory.makeSupportFile(identity, uri);
            context.setAttribute(AttributeKey.SUPPORT_FILE_REFERENCE, identity);

            // Now once the file is embedded do the validation
            if (spreadsheetFile != null)
            {
                // Reuses the spreadsheet validation of the response handler. Problems are reported
                // through the logger.
                RenderSpreadsheetResponseHandler.validateSpreadsheet(spreadsheetFile, logger);
            }
        }

        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.addNodeType(NodeType.SPEADSHEET_MATERIAL);
    }
}
