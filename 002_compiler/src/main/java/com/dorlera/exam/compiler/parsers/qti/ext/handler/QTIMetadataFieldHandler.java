package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Each metadata field becomes a METADATA node, which is added to the parent node's CHILD_METADATA
 * array on close.
 */
@AccessibleHandler
final class QTIMetadataFieldHandler extends BaseQTIHandler
{
    QTIMetadataFieldHandler()
    {
        super(NodeType.METADATA, QTIElement.QTI_METADATA_FIELD.toString() );
    }

    /**
     * Add the metadata node to the child metadata of the parent node.
     * {@inheritDoc}
     */
    @Override
    public void close(final Element element, 
                      QTIParserContext context,
                      Logger logger)
    {
        // Every field closed under the same parent adds its own entry to the array.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        /* Get the metadata node */
        ContentNode metaDataNode = context.getCurrentContentNode();
        
        /* Get parent metadata node */
        ContentNode parent = context.getPreviousContentNode();
        
        /* Add the current metadata to the parent metadata*/
        context.addToAttributeArray(parent,
                                    AttributeKey.CHILD_METADATA,
                                    metaDataNode);
    }
    
    /**
     * Create the metadata node.
     * 
     * {@inheritDoc}
     */
    @Override
    public void open(final Element element, 
                     QTIParserContext context, 
                     Logger logger)
    {        
        // The node is made current on open, so nested elements can add to it before close attaches
        // it to the parent.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        /*
         * Metadata default attributes are null and available as object 
         * property.
         */
        context.makeContentNode(NodeType.METADATA, 
                                context.createUniqueNodeName());
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }
}
