/*
 * Checks a content node tree for features unsupported on minerva and appends ContentNodeFaults to
 * a list supplied by the caller. For a node whose type is supported on the configured platform,
 * each attribute is checked. ContentNode and ContentNode[] values are validated recursively. A key
 * unsupported on MINERVA is faulted unless its value equals the allowed value set in the
 * constructor. A key with a registered content validator also has that validator's faults added. A
 * node of an unsupported type gets a single fault instead, and its children are still visited,
 * with REFERENCE children resolved first.
 */
package com.dorlera.exam.validation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.AvailabilityOption;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.Platform;

/**
 * Class for Verifying the attributes and types of the given ContentNode, as well as its children.
 * Any fields which are not supported in minerva will return a ContentNodeFault. 
 *
 */
public class SupportedFeaturesNodeValidator {

    /**
     * Used only for the node-type check; attribute keys are always checked against MINERVA
     * regardless of this value.
     */
    private final Platform.DeliveryPlatform deliveryPlatform;
    /**
     * Compared with equals on the node's value, so the boxed type must match: an attribute holding
     * Long 0 fails against the Integer 0 stored for STATIC_MINIMUM.
     */
    private final Map<AttributeKey, Object> allowedMinervaValues;
    /**
     * Maps an attribute key to a validator that inspects the attribute's content rather than only
     * its value.
     */
    private final Map<AttributeKey,AttributeContentValidator> contentValidators;

    public SupportedFeaturesNodeValidator(@NotNull final Platform.DeliveryPlatform deliveryPlatform){
        allowedMinervaValues = new HashMap<>();
        contentValidators = new HashMap<>();
        this.deliveryPlatform = deliveryPlatform;

        // Attributes not supported on minerva are still accepted when they hold these values.
        allowedMinervaValues.put(AttributeKey.DEFAULT_HOTKEYS_ENABLED, false);
        allowedMinervaValues.put(AttributeKey.STATIC_MINIMUM, 0);
        allowedMinervaValues.put(AttributeKey.ALLOW_CHOICE_FOCUS, false);
        allowedMinervaValues.put(AttributeKey.SHUFFLE, false);
        allowedMinervaValues.put(AttributeKey.SCRATCH_PAD_ALLOWED, false);
        // Allowed only when the attribute holds the NEVER option.
        allowedMinervaValues.put(AttributeKey.CORRECT_RESPONSE_AVAILABLE, AvailabilityOption.NEVER);

        allowedMinervaValues.put(AttributeKey.EXPOSURE_CONTROLLED, false);
        
        allowedMinervaValues.put(AttributeKey.EXPECT_NEXT_ASSESSMENT, false);
        // Matched by String equals, so the check is case-sensitive and "Linear" would be faulted.
        allowedMinervaValues.put(AttributeKey.MODE_OF_NAVIGATION, "linear");

        allowedMinervaValues.put(AttributeKey.NO_RESPONSE_CONFIRMATION, false);
        allowedMinervaValues.put(AttributeKey.RESPONSE_CONFIRMATION, false);
        
        allowedMinervaValues.put(AttributeKey.RESPONSE_MATERIAL_SELECTABLE, true);
        
        allowedMinervaValues.put(AttributeKey.TEXT_FIND_ENABLED, false);
        allowedMinervaValues.put(AttributeKey.TEXT_HIGHLIGHTING_ENABLED, false);
        allowedMinervaValues.put(AttributeKey.TEXT_STRIKETHROUGH_ENABLED, false);
        allowedMinervaValues.put(AttributeKey.ALLOW_CHOICE_FOCUS, false);
        allowedMinervaValues.put(AttributeKey.SHOW_CHOICE_BUTTON, true);
        allowedMinervaValues.put(AttributeKey.END_ASSESSMENT_RESUMABLE, false);


        // Text formatting is parsed so that script types other than JavaScript are reported.
        contentValidators.put(AttributeKey.TEXT_FORMATTING, new ScriptTypeValidator());
    }


    /**
     * Faults accumulate in nodeFaultList across the whole recursion; nothing is returned.
     */
    public void validate(ContentNode node, List<ContentNodeFault> nodeFaultList, ContentNodeReferenceResolver resolver) throws ExamStoreException {
        
        if (NodeType.isSupported(node.getType(), deliveryPlatform)){
            for  (Object keyObject: node.getAttributeMap().keySet()){
                AttributeKey key = (AttributeKey) keyObject;
                
                // recurse
                if (node.getAttributeMap().get(key) instanceof ContentNode) {
                  // Nested nodes are validated whether or not the key that holds them is
                  // supported.
                  validate((ContentNode)node.getAttributeMap().get(key), nodeFaultList, resolver);
                }
                
                // recurse
                if (node.getAttributeMap().get(key) instanceof ContentNode[]) {
                    for(ContentNode attrContNode : ((ContentNode[])node.getAttributeMap().get(key))){
                        validate(attrContNode, nodeFaultList, resolver);  
                    }
                }
                
                // The allowed-value table is consulted only for unsupported keys; a key absent
                // from it compares against null, so any non-null value is faulted.
                if (!(AttributeKey.isSupported(key, Platform.DeliveryPlatform.MINERVA) || meetsSpecificMinervaRequirements(key, node))) {
                    nodeFaultList.add(new ContentNodeFault(node, constructNodeFaultDescription(key)));
                }
                
                if(contentValidators.containsKey(key)){
                    // Content validation runs independently of the support check, so one attribute
                    // can produce faults from both.
                    nodeFaultList.addAll(contentValidators.get(key).validate(node));  
                }
            }
        } else {
            // The node's attributes, including nested nodes held in them, are not inspected, but
            // the loop below still visits its children.
            nodeFaultList.add(new ContentNodeFault(node, constructNodeFaultDescription(node)));
        }
        
        for(ContentNode child : node.getChildren()){
            if(child.getType().equals(NodeType.REFERENCE)){
                // A reference child is replaced by its resolved target before validation, so the
                // target's content is checked.
                validate(resolver.resolve(child), nodeFaultList, resolver);
            } else {
                validate(child, nodeFaultList, resolver);
            }
        }
    }


    /**
     * Reports true only when the node's current value equals the configured allowed value.
     */
    private boolean meetsSpecificMinervaRequirements(AttributeKey key, ContentNode node) {
        return node.getAttribute(key).equals(allowedMinervaValues.get(key));
    }

    /**
     * Two overloads build the fault text, one for an unsupported node type and one for an
     * unsupported attribute key.
     */
    private static String constructNodeFaultDescription(ContentNode node) {
        return String.format("Unsupported node type: %s", node.getType());
    }

    private static String constructNodeFaultDescription(AttributeKey attributeKey) {
        return String.format("Unsupported attribute: %s", attributeKey.getLabel());
    }
}
