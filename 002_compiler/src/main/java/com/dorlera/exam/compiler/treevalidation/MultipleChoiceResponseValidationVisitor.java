package com.dorlera.exam.compiler.treevalidation;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;

/**
 * The type Multiple choice response validation visitor.
 */
public class MultipleChoiceResponseValidationVisitor implements ValidationVisitor{

    /**
     * Defaults are true and reset to true on leaving each level, so an unset attribute never
     * inherits a sibling's value.
     */
    private boolean responseMaterialSelectableAtAssessmentLevel;
    private boolean responseMaterialSelectableAtSectionLevel;
    private boolean responseMaterialSelectableAtItemLevel;
    private List<NodeFault> nodeFaults;

    /**
     * Instantiates a new Multiple choice response validation visitor.
     */
    public MultipleChoiceResponseValidationVisitor(){
        responseMaterialSelectableAtAssessmentLevel = true;
        responseMaterialSelectableAtSectionLevel = true;
        responseMaterialSelectableAtItemLevel = true;
        nodeFaults = new ArrayList<NodeFault>();
    }

    /**
     * Enter attribute.
     *
     * @param attributeKey the key in the attribute map
     * @return true if the traversal should descend into this attribute
     */
    @Override
    public boolean enter(AttributeKey attributeKey){
        // Only these attributes are descended into; all others are skipped.
        AttributeKey[] enterKeys = {
                AttributeKey.RESPONSE_MATERIAL_SELECTABLE,
                AttributeKey.ITEMS,
                AttributeKey.SHOW_CHOICE_BUTTON
        };

        for(AttributeKey enterKey : enterKeys){
            if(enterKey.equals(attributeKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Leave attribute.
     *
     * @param attributeKey the key in the attribute map that we are ignoring
     * @return true, the traversal should continue
     */
    @Override
    public boolean leave(AttributeKey attributeKey){
        return true;
    }

    /**
     * Gets node faults.
     *
     * @return the node faults
     */
    @Override
    public NodeFault[] getNodeFaults(){
        return nodeFaults.toArray(new NodeFault[nodeFaults.size()]);
    }

    /**
     * Enter content node.
     *
     * @param node the node
     * @return true if the traversal should descend into this node
     */
    @Override
    public boolean enter(ContentNode node){

        NodeType type = node.getType();

        if(type.equals(NodeType.ASSESSMENT)){
            // The attribute must be a Boolean, or the cast throws. A null keeps the current value.
            Boolean responseMaterialSelectableAttribute =
                    (Boolean)node.getAttribute(AttributeKey.RESPONSE_MATERIAL_SELECTABLE);
            if(responseMaterialSelectableAttribute != null) {
                responseMaterialSelectableAtAssessmentLevel = responseMaterialSelectableAttribute;
            }
        }else if(type.equals(NodeType.SECTION)){
            Boolean responseMaterialSelectableAttribute =
                    (Boolean)node.getAttribute(AttributeKey.RESPONSE_MATERIAL_SELECTABLE);
            if(responseMaterialSelectableAttribute != null) {
                responseMaterialSelectableAtSectionLevel = responseMaterialSelectableAttribute;
            }
        }else if(type.equals(NodeType.ITEM)){
            Boolean responseMaterialSelectableAttribute =
                    (Boolean)node.getAttribute(AttributeKey.RESPONSE_MATERIAL_SELECTABLE);
            if(responseMaterialSelectableAttribute != null) {
                responseMaterialSelectableAtItemLevel = responseMaterialSelectableAttribute;
            }
        }

        // Descends only through the containers that lead to multiple-choice items.
        NodeType[] enterTypes = {
                NodeType.ASSESSMENT,
                NodeType.SECTION,
                NodeType.ITEM,
                NodeType.MULTIPLE_CHOICE_ITEM
        };

        for(NodeType enterType : enterTypes){
            if(node.getType().equals(enterType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Leave content node.
     *
     * @param node the node
     * @return true, the traversal should continue
     */
    @Override
    public boolean leave(ContentNode node){

        boolean addFaults = false;

        NodeType type = node.getType();

        if(type.equals(NodeType.MULTIPLE_CHOICE_ITEM)){
            // Must be present: a null Boolean throws NullPointerException when unboxed.
            Boolean showChoiceButtonAttribute = (Boolean)node.getAttribute(AttributeKey.SHOW_CHOICE_BUTTON);
            if(!showChoiceButtonAttribute){
                // The whole test adds a fault when the flag is false at any level. For example,
                // A=false, S=false, I=true gives a fault; A=true, S=true, I=false gives one.
                if(responseMaterialSelectableAtAssessmentLevel && responseMaterialSelectableAtSectionLevel
                        && responseMaterialSelectableAtItemLevel){
                    if(!responseMaterialSelectableAtItemLevel){
                        addFaults = true;
                    }
                }else{
                    addFaults = true;
                }
            }
        }

        if(addFaults){
            String description =
            "The QTI attributes response_material_selectable and show_choice_button cannot both be false.";
            NodeFault nodeFault = new NodeFault(true, true, description);
            nodeFaults.add(nodeFault);
        }
        
        // Restores the default for the level being left, so the next sibling starts from true.
        if(type.equals(NodeType.ASSESSMENT)){
            responseMaterialSelectableAtAssessmentLevel = true;
        }else if(type.equals(NodeType.SECTION)){
            responseMaterialSelectableAtSectionLevel  = true;
        }else if(type.equals(NodeType.ITEM)){
            responseMaterialSelectableAtItemLevel = true;
        }
        return true;
    }
}
