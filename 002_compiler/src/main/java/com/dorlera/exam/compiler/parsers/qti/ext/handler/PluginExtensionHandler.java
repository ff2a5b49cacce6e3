/*
 * Turns a headless plugin extension element into a content node describing an exam component. When
 * the element closes, it creates that component through the exam component factory to collect its
 * configuration faults, support files and any responses. makePageComponent runs first and records
 * the component name, organization and target version taken from the element. performClose later
 * adds the CDATA configuration, writes the node and builds the component from it. For a response
 * component, makeResponseItem adds one plugin response item per declared response to the enclosing
 * item node, each pointing back to the plugin node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.exam.core.module.ExamComponentDescriptor;
import com.dorlera.exam.core.module.ExamComponentFactory;
import com.dorlera.exam.core.module.HeadlessPluginInitialization;
import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.ResponseComponent;
import com.dorlera.exam.module.ui.ResponseDescriptor;
import com.dorlera.exam.module.ui.UIComponent;
import com.dorlera.util.Validator;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import com.dorlera.exam.module.core.ViewMode;
import vue.exam.driver.control.items.ResponseType;

/**
 * Page component handler for headless plugin extension elements.
 */
public class PluginExtensionHandler extends BasePageComponentHandler
{  
    /**
     * All three collaborators are checked for null here, so later methods use them without checks;
     * the strategy and element names go to the base handler.
     */
    public PluginExtensionHandler(final String         strategyName, 
                                  final String         elementName,
                                  final NodeType       nodeType,
                                  final ExamComponentFactory examComponentFactory, 
                                  final SupportFileFactory   supportFileFactory){
        super(strategyName, elementName);
        Validator.notNull("nodeType", nodeType);
        Validator.notNull("examComponentFactory", examComponentFactory);
        Validator.notNull("supportFileFactory", supportFileFactory);
        this.nodeType            = nodeType;
        this.examComponentFactory = examComponentFactory;
        this.supportFileFactory  = supportFileFactory;
    }

    /**
     * The block page search strategy is simply the strategy name given to the constructor.
     */
    @Override
    protected String      getBlockPageSearchStrategy(){
        return getStrategyName();
    }

    @Override
    protected ContentNode makePageComponent(final Element element, QTIParserContext context, Logger logger)
    {            
        // Each plugin element gets its own node of the configured node type under a freshly
        // generated unique name.
        ContentNode node   = context.makeContentNode(nodeType, context.createUniqueNodeName());
        /* Set the attributes */
        Map < String, String > attributes = element.getAttributes();
        // remove returns each identity value and deletes it from the map returned by
        // getAttributes, so later readers of that map no longer see these three keys.
        context.setAttribute(AttributeKey.EXAM_COMPONENT_NAME, attributes.remove(NAME));
        context.setAttribute(AttributeKey.EXAM_COMPONENT_ORGANIZATION, attributes.remove(ORG));
        context.setAttribute(AttributeKey.EXAM_COMPONENT_TARGET_VERSION, attributes.remove(VERSION));
        /* Get implementation details */
        ExamComponentDescriptor descriptor    = ExamComponentDescriptor.fromNode(node);
        // The descriptor is built from the node after the identity attributes are set; the factory
        // then resolves the implementation that will actually be compiled in.
        ExamComponentDescriptor implementation= examComponentFactory.describeImplementation(descriptor);
        // A missing implementation is only logged; the node is still returned, just without a
        // compiled version attribute.
        if (implementation == null)
        {
            logger.error("Could not locate implementation for exam component " + descriptor);
        }
        else
        {
            // The compiled version is stored in canonical string form next to the target version
            // the element asked for.
            context.setAttribute(AttributeKey.EXAM_COMPONENT_COMPILED_VERSION, implementation.getVersion().toCanonicalString());
        }
        
        return node;
    }
    
    /**
     * Build response item node and responses node if the defined UI component is a response
     * component with the types that the headless VUE UI supports.
     *      
     * @param context 
     * @param logger
     * @param responseComponent     
     */ 
    static protected void makeResponseItem(QTIParserContext context, Logger logger, ResponseComponent responseComponent)
    {
        // Response items are gathered on the nearest enclosing item node, not on the plugin node
        // itself.
        ContentNode itemNode  = context.getPreviousContentNode(NodeType.ITEM);
        // The plugin node's index among the page components is computed once and stamped on every
        // response item built below.
        int         inputComponentIndex = getPageComponentIndex(context, logger, context.getCurrentContentNode());
        List < ResponseDescriptor > responseDescriptors = responseComponent.getResponses();

        /* The required flag of the plugin node is copied to each response item */
        Boolean buttonRequired  = 
                (Boolean)context.getCurrentContentNode().getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);
        // For each declared response, for example ident "R1", an item named "R1" is built after
        // its identity is registered with the context; an empty response list adds no items.
        for (ResponseDescriptor response: responseDescriptors){
            String   respIdent  = response.getIdent();
            context.registerIdentity(respIdent);            
            
            ContentNode pluginItem = new ContentNode(NodeType.PLUGIN_RESPONSE_ITEM, 
                                                     respIdent);
            ResponseType responseType = translateModuleResponseType(response.getType());

            // The required flag is copied only when the plugin node itself carries one locally;
            // otherwise the item gets no such attribute.
            if (buttonRequired != null){
                pluginItem.setAttribute(AttributeKey.RESPONSE_REQUIRED, buttonRequired);
            }
            context.setAttribute(pluginItem, AttributeKey.RESPONSE_TYPE, responseType.toString());

            // Only logical identifier responses get choice nodes: choice "A" of response "R1"
            // becomes a RESPONSE node named "R1-A" with value "A", appended to RESPONSES in the
            // order getAllChoices returns.
            if (ResponseType.LOGICAL_IDENTIFIER.equals(responseType)){    
                /* Handle mutli-choice questions */
                for (String value: response.getAllChoices()){
                    ContentNode responseOption = new ContentNode(NodeType.RESPONSE, 
                                                                 String.format("%s-%s", respIdent, value));

                    context.setAttribute(responseOption, AttributeKey.VALUE, value);
                    context.addToAttributeArray(pluginItem, AttributeKey.RESPONSES, responseOption);            
                }
            }
            context.setAttribute(pluginItem, AttributeKey.INPUT_COMPONENT_INDEX, inputComponentIndex);

            /* Make a reference to the plugin node created earlier */
            ContentNode examComponent = context.getCurrentContentNode();
            // The item refers to the plugin node by its type and name rather than holding the node
            // itself.
            context.addReference(pluginItem, 
                                 AttributeKey.EXAM_COMPONENT_REFERENCE, 
                                 examComponent.getType(),        
                                 examComponent.getName());

            /* Add item into the item array of the qti item node */
            context.addToAttributeArray(itemNode, AttributeKey.ITEMS, pluginItem);
        }
        // Once every response item has its own copy, the flag is taken off the plugin node; this
        // also happens when no responses are declared.
        if (buttonRequired != null){
            context.getCurrentContentNode().removeAttribute(AttributeKey.RESPONSE_REQUIRED);
        }
    }

    @Override
    protected void performClose(Element element, QTIParserContext context, Logger logger)
    {
        /* The CDATA is the component configuration */
        context.setAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION, element.getPCData());
        
        // The configuration is set before the node is written and before the same node is handed
        // to the factory.
        context.writeCurrentContentNode();
        
        ContentNode pluginNode = context.getCurrentContentNode();
        
        HeadlessPluginInitialization initialization;
        // Any exception while creating the component is logged with its name, organization and
        // version, and the close ends there: no support files, response items or release follow
        // for that element.
        try{
             initialization = examComponentFactory.make(pluginNode, 
                                                                       0, 
                                                                       ViewMode.CANDIDATE);
        }catch (Exception e){            
            ExamComponentDescriptor descriptor = ExamComponentDescriptor.fromNode(pluginNode);
            logger.error (String.format ("Failed to get instance of component [name: %s, organization: %s, version: %s] for reason: %s",
                                         descriptor.getName(), descriptor.getOrganization(), descriptor.getVersion(), e.getMessage()));
            return;
        }
        
        UIComponent component                  = initialization.getComponent();
        List < ValidationFault >  fValidationFaults = initialization.getValidationFaults();
        
        // Configuration faults are only logged; processing continues and the component is still
        // used below.
        if (!fValidationFaults.isEmpty ()){
            for (ValidationFault fault : fValidationFaults){
                logger.error (
                      String.format("Exam component '%s' configuration error: %s", fault.getComponentName(), fault.getMessage()));  
            }
        }
        
        Collection <String> fileResources  = initialization.getFileResources ();
        // Each file resource the component declares is passed as both arguments to the support
        // file factory.
        for (String fileResource : fileResources){
            supportFileFactory.makeSupportFileOrReference(fileResource, fileResource);
        }

        // Only response components produce response items; other UI components contribute just the
        // written node and their files.
        if (component instanceof ResponseComponent){
            makeResponseItem(context, logger, (ResponseComponent)component);
        }
        
        // release comes after makeResponseItem, which still reads the component's responses.
        component.release();
    }

    /**
     * Nothing happens on open; the node is made in makePageComponent and completed in
     * performClose.
     */
    @Override
    protected void performOpen(final Element element, QTIParserContext context, Logger logger){

    }
    
    /**
     * Translates the responseType from the more strongly type ResponseType in 
     * UIComponent to the more weakly typed ResponseType defined at the compiler 
     * layer
     * @param moduleResponseType ResponseType object from UIComponent
     * @return ResponseType object from the compile layer
     */
    private static ResponseType translateModuleResponseType(com.dorlera.exam.module.ui.ResponseType moduleResponseType){
        // The translation goes through the string form, so every module response type must have a
        // compile-layer type that fromString accepts under the same text.
        return ResponseType.fromString(moduleResponseType.toString());
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        // The plugin response item node type is documented because makeResponseItem creates nodes
        // of it.
        documentation.addNodeType(NodeType.PLUGIN_RESPONSE_ITEM);
    }
    
    /**
     * Web validity check.
     * @param element
     * @param logger
     */
    @WebValidityCheck(check = WebValidityCheck.Check.RESPONSE_EXTENSION)
    public void checkScoremodelAttr (final Element element, Logger logger){
        // The check applies only to elements whose string form equals that of the response
        // extension QTI element; for those, the name attribute must be one of the allowed response
        // extensions, and the error lists them.
        if (element.toString().equals(QTIElement.RESPONSE_EXTENSION.toString())){
            if (! WebValidityCheck.Check.RESPONSE_EXTENSION.contains(element.getAttributeValue("name"))){
                logger.error("Web Validity Check - response_extension does not match allowed response extensions: " 
                             + WebValidityCheck.Check.RESPONSE_EXTENSION.printAllowedValues()); 
            }
        }
    }
    
    /**
     * On accessible exams a plugin element may only be named "table": name="table" passes,
     * name="slider" is logged as an error, and an element with no name attribute passes.
     */
    @AccessibilityCheck(check = AccessibilityCheck.Check.DRAGDROP)
    private void accessibilityCheck(Element element, Logger logger) {
        String name = element.getAttributeValue(NAME);
        if (name != null && !"table".equals(name)) {
            logger.error("Element \"" + element.getLocalName() + "\" with name=\"" + name  + "\" is not allowed on accessible exams");
        }
    }
    
    /**
     * These keys are shared by makePageComponent, which moves them out of the element's
     * attributes, and by the accessibility check, which reads NAME.
     */
    private final static String NAME    = "name";
    private final static String VERSION = "version";
    private final static String ORG     = "organization";
    
    /**
     * Node type used for every node that makePageComponent creates.
     */
    private final NodeType                   nodeType;    
    private final SupportFileFactory         supportFileFactory;
    /**
     * Factory used both to resolve an implementation descriptor and to create the headless
     * component instance.
     */
    private final ExamComponentFactory<HeadlessPluginInitialization>   examComponentFactory;

}
