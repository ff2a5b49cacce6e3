/*
 * Checks during a tree walk that every variable reference names a variable visible from its owner,
 * and collects a fault for each one that does not. Entering an item, assessment, section or
 * reporting group pushes it on an owner stack and registers it under its parent owner. Leaving any
 * node records either a variable definition in the current owner's map or a pending reference
 * holder. Leaving an assessment snapshots all per-assessment structures, and getNodeFaults replays
 * each snapshot after the walk, resolving every holder against the owner's variables, its
 * descendants' variables and the assessment's globals.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;

public class VariableNameValidationVisitor implements ValidationVisitor {

    /**
     * Keys of the per-assessment snapshot taken when an assessment is left; replaceDataStructures
     * uses them to swap a snapshot back into the matching fields.
     */
    private enum DataStructures{
        VARIABLE_OWNER_NODE_TRACKER,
        REFERENCED_VARIABLE_MAP,
        GLOBAL_VARIABLE_OWNER,
        VARIABLE_REFERENCE_HOLDER_LINKED_LIST,
        CHILDREN_LIST;
    }

    /**
     * One snapshot per assessment node, filled in leave(ContentNode) and replayed by getNodeFaults
     * when more than one assessment was walked.
     */
    private final Map<ContentNode,Map<DataStructures,Object>> assessmentDataStructuresMap = new HashMap<ContentNode, Map<DataStructures, Object>>();
    /**
     * Only nodes of these types are pushed on the owner stack and given a variable map and a
     * children set.
     */
    private static final Set<NodeType> variableOwnerTypeSet = new HashSet<NodeType>(Arrays.asList(NodeType.ITEM,NodeType.ASSESSMENT,NodeType.SECTION,NodeType.REPORTING_GROUP));
    /**
     * Faults accumulate here and the list is never cleared, so each call to getNodeFaults
     * validates again and appends to it.
     */
    private final List<NodeFault> nodeFaultList = new ArrayList<NodeFault>();
    /**
     * Innermost enclosing owner is on top; peek supplies the owner of a variable or reference, so
     * such nodes must sit inside an owner or peek throws EmptyStackException.
     */
    private Stack<ContentNode> variableOwnerNodeTracker = new Stack<ContentNode>();
    /**
     * Owner name to a map from lower-cased variable name or alias to the VARIABLE node defining
     * it.
     */
    private Map<String,Map<String,ContentNode>> referencedVariableMap = new HashMap<String, Map<String, ContentNode>>();
    /**
     * Variables of this owner act as globals for references that did not use a linked reference
     * id.
     */
    private ContentNode globalVariableOwner;
    /**
     * Placeholder kept until an assessment is entered; while it is the global owner, no global
     * lookup is done and fault messages omit the global part.
     */
    private static final ContentNode DEFAULT_GLOBAL_VARIABLE_OWNER = new ContentNode(NodeType.ASSESSMENT, "DEFAULT_ASSESSMENT");
    /**
     * Resolution is deferred to validateVariableReferencerList so that definitions met later in
     * the walk still count.
     */
    private List<VariableReferenceHolder> variableReferenceHolderLinkedList = new LinkedList<VariableReferenceHolder>();
    /**
     * Maps an owner name to the names of its direct child owners. Like the other structures,
     * this is replaced per assessment.
     */
    private Map<String,HashSet<String>> childrenList = new HashMap<String, HashSet<String>>();

    public VariableNameValidationVisitor(){
        globalVariableOwner = DEFAULT_GLOBAL_VARIABLE_OWNER;
        variableReferenceHolderLinkedList = new LinkedList<VariableReferenceHolder>();
        referencedVariableMap = new HashMap<String,Map<String,ContentNode>>();
        variableOwnerNodeTracker = new Stack<ContentNode>();
    }

    @Override
    public boolean enter(AttributeKey attributeKey) {
        return true;
    }

    /**
     * Entering an assessment resets every per-assessment structure before the owner handling
     * below, so the assessment becomes the bottom of the new owner stack.
     */
    @Override
    public boolean enter(ContentNode node) {

        if(NodeType.ASSESSMENT.equals(node.getType())){

            variableReferenceHolderLinkedList = new LinkedList<VariableReferenceHolder>(); 
            referencedVariableMap = new HashMap<String,Map<String,ContentNode>>();
            variableOwnerNodeTracker = new Stack<ContentNode>();
            childrenList = new HashMap<String, HashSet<String>>();
            globalVariableOwner = node;
        }
        if(variableOwnerTypeSet.contains(node.getType())){
            String nodeName = node.getName();

            // register this owner as a child of the enclosing owner
            if(!variableOwnerNodeTracker.isEmpty()){
                // The parent's children set exists because every owner receives one when it is
                // entered.
                ContentNode parentNode = variableOwnerNodeTracker.peek();
                if(parentNode != null){
                    HashSet<String> childList = childrenList.get(parentNode.getName());
                    childList.add(nodeName);
                }
            }
            variableOwnerNodeTracker.push(node);
            // Both maps are keyed by name, so an owner repeating a name already seen replaces that
            // owner's variable map and children set.
            referencedVariableMap.put(nodeName, new HashMap<String, ContentNode>());
            childrenList.put(nodeName, new HashSet<String>());
        }

        return true;
    }



    /**
     * With several assessments each snapshot is swapped into the fields and validated in the map's
     * iteration order; otherwise the fields left by the walk are used directly, and after a single
     * assessment they are the same objects as its snapshot.
     */
    @Override
    public NodeFault[] getNodeFaults() {

        if(assessmentDataStructuresMap.size() > 1){
            for(Map<DataStructures,Object> dataStructuresMap : assessmentDataStructuresMap.values()){
                replaceDataStructures(dataStructuresMap);
                validateVariableReferencerList();
            }

        }else{
            validateVariableReferencerList();
        }


        NodeFault[] nodeFaults = new NodeFault[nodeFaultList.size()];
        for(int n=0;n<nodeFaultList.size();n++){
            nodeFaults[n] = nodeFaultList.get(n);
        }

        return nodeFaults;

    }


    @Override
    public boolean leave(AttributeKey attributeKey) {
        return true;
    }


    /**
     * The node is handled before its own owner is popped, so an owner node carrying VARIABLE_NAME
     * references its own name.
     */
    @Override
    public boolean leave(ContentNode node) {

        handleVariableReferencer(node);

        if(variableOwnerTypeSet.contains(node.getType())){
            variableOwnerNodeTracker.pop();
        }

        if(NodeType.ASSESSMENT.equals(node.getType())){
            // The snapshot holds the structure objects themselves; entering the next assessment
            // assigns new ones, so this snapshot stays unchanged.
            Map<DataStructures,Object> currentAssessmentMap = new EnumMap<DataStructures, Object>(DataStructures.class);
            currentAssessmentMap.put(DataStructures.GLOBAL_VARIABLE_OWNER, globalVariableOwner);
            currentAssessmentMap.put(DataStructures.REFERENCED_VARIABLE_MAP, referencedVariableMap);
            currentAssessmentMap.put(DataStructures.VARIABLE_OWNER_NODE_TRACKER, variableOwnerNodeTracker);
            currentAssessmentMap.put(DataStructures.VARIABLE_REFERENCE_HOLDER_LINKED_LIST, variableReferenceHolderLinkedList);
            currentAssessmentMap.put(DataStructures.CHILDREN_LIST, childrenList);
            assessmentDataStructuresMap.put(node,currentAssessmentMap);
        }

        return true;
    }

    /**
     * Nodes without a VARIABLE_NAME key are ignored. A VARIABLE node defines names in the current
     * owner, a node with a linked reference id references the owner that id names, and any other
     * node references its current owner.
     */
    private void handleVariableReferencer(ContentNode node) {
        //If the current node is null or doesn't have a variable name, there is nothing to record.  We move along...
        if(node == null || node.getAttributeMap() == null || !node.getAttributeMap().containsKey(AttributeKey.VARIABLE_NAME)){
            return;
        }

        //Is it a variable?
        if(NodeType.VARIABLE.equals(node.getType())){
            // Name and alias are both stored lower-cased; e.g. name "Score" with alias "S" adds
            // the keys "score" and "s".
            for(String variableName : toVariableNames(node)){
                String ownerName = variableOwnerNodeTracker.peek().getName();
                if(referencedVariableMap.get(ownerName) == null){
                    referencedVariableMap.put(ownerName, new HashMap<String, ContentNode>());
                }
                referencedVariableMap.get(ownerName).put(variableName,node);
            }
            
        //Does it have a linked_reference_id attribute?
        }else if(node.getAttributeMap().containsKey(AttributeKey.LINKED_REFERENCE_ID)){
            // The linked reference id becomes the owner name to resolve against, while the
            // enclosing owner is kept for the fault message.
            variableReferenceHolderLinkedList.add(new VariableReferenceHolder(node.getAttribute(AttributeKey.LINKED_REFERENCE_ID),variableOwnerNodeTracker.peek(),node,true));

        //Just a regular ol' variable referencer....
        }else{
            variableReferenceHolderLinkedList.add(new VariableReferenceHolder(variableOwnerNodeTracker.peek().getName(), variableOwnerNodeTracker.peek(), node, false));
        }
    }

    private void replaceDataStructures(Map<DataStructures,Object> dataStructuresMap){
        if(dataStructuresMap.containsKey(DataStructures.VARIABLE_REFERENCE_HOLDER_LINKED_LIST)){
            variableReferenceHolderLinkedList = (List<VariableReferenceHolder>) dataStructuresMap.get(DataStructures.VARIABLE_REFERENCE_HOLDER_LINKED_LIST);
        }
        if(dataStructuresMap.containsKey(DataStructures.VARIABLE_OWNER_NODE_TRACKER)){
            variableOwnerNodeTracker = (Stack<ContentNode>) dataStructuresMap.get(DataStructures.VARIABLE_OWNER_NODE_TRACKER);
        }
        if(dataStructuresMap.containsKey(DataStructures.REFERENCED_VARIABLE_MAP)){
            referencedVariableMap = (Map<String,Map<String,ContentNode>>) dataStructuresMap.get(DataStructures.REFERENCED_VARIABLE_MAP);
        }
        if(dataStructuresMap.containsKey(DataStructures.GLOBAL_VARIABLE_OWNER)){
            globalVariableOwner = (ContentNode) dataStructuresMap.get(DataStructures.GLOBAL_VARIABLE_OWNER);
        }
        if(dataStructuresMap.containsKey(DataStructures.CHILDREN_LIST)){
            childrenList = (Map<String,HashSet<String>>) dataStructuresMap.get(DataStructures.CHILDREN_LIST);
        }
    }

    /**
     * Uses the default locale; definitions and lookups both pass through here, which makes
     * matching case-insensitive.
     */
    private static String toVariableName(String name) {
        return name.toLowerCase();
    }

    /**
     * Returns an empty list for null or non-VARIABLE nodes, otherwise the name then the alias,
     * each skipped when its attribute is null.
     */
    private static List<String> toVariableNames(ContentNode variable) {

        if(variable != null && NodeType.VARIABLE.equals(variable.getType())) {
            List<String> names = new LinkedList<String>();

            if(variable.getAttribute(AttributeKey.VARIABLE_NAME) != null)
                names.add(toVariableName(variable.getAttribute(AttributeKey.VARIABLE_NAME).toString()));

            if(variable.getAttribute(AttributeKey.VARIABLE_ALIAS) != null)
                names.add(toVariableName(variable.getAttribute(AttributeKey.VARIABLE_ALIAS).toString()));

            return names;
        }
        return new LinkedList<String>();
    }

    /**
     * Recursively merges every descendant owner's variables into the given map. The caller passes
     * a copy of the owner's entry, so the merge does not persist for later holders.
     */
    private void addChildrenToMap(Map<String, ContentNode> map, String name){
        // putAll lets a deeper owner's node win for a name defined at several levels; recursion
        // stops at owners whose children set is empty.
        Set<String> children = childrenList.get(name);

        for(String child : children){
            map.putAll(referencedVariableMap.get(child));
            addChildrenToMap(map,child);
        }
    }

    /**
     * Works on whatever structures are in the fields, so with several assessments
     * replaceDataStructures must run first.
     */
    private void validateVariableReferencerList() {
        for(VariableReferenceHolder variableReferenceHolder : variableReferenceHolderLinkedList){
            // Unknown owner names, e.g. a linked reference id naming no owner in this assessment,
            // go to the else branch and get a different fault.
            if(referencedVariableMap.containsKey(variableReferenceHolder.getReferencedVariableOwnerName())){
                Map<String,ContentNode> map  = referencedVariableMap.get(variableReferenceHolder.getReferencedVariableOwnerName());
                boolean hasGlobalVariableOwner = !DEFAULT_GLOBAL_VARIABLE_OWNER.equals(globalVariableOwner);
                Map<String,ContentNode> globalMap = null;
                // Children and globals are only taken into account when no linked_reference_id was used.

                boolean didUseLinkRefID = variableReferenceHolder.usedLinkRefId();
                // Without a linked id the lookup covers the owner, all its descendants and the
                // globals; with one, only the named owner's own variables count. The copy keeps
                // the merge out of the stored map.
                if(!didUseLinkRefID) {
                    map = new HashMap<String, ContentNode>(map);
                    addChildrenToMap(map, variableReferenceHolder.getReferencedVariableOwnerName());
                    // Global variables (if not the default global owner)
                    if(hasGlobalVariableOwner){
                        globalMap = referencedVariableMap.get(globalVariableOwner.getName());
                    }
                }
                ContentNode variableReferencer = variableReferenceHolder.getVariableReferencer();
                if(variableReferencer == null)
                    continue;
                // The constructor checked only that the key exists, so the value may be null; such
                // references are skipped without a fault.
                Object obj = variableReferencer.getAttribute(AttributeKey.VARIABLE_NAME);
                if(obj == null){
                    continue;
                }

                String variableName = obj.toString();
                boolean isContainedInLocalMap = map != null  && map.containsKey(toVariableName(variableName));
                boolean isContainedInGlobalMap = globalMap != null  && globalMap.containsKey(toVariableName(variableName));

                // If we are not contained in the local map,
                // AND either used a link ref or aren't in the global map =>  raise fault
                if(!isContainedInLocalMap && (didUseLinkRefID || !isContainedInGlobalMap)){
                    String referencedVariableOwnerName = variableReferenceHolder.getReferencedVariableOwnerName();
                    ContentNode variableReferenceHolderOwner = variableReferenceHolder.getOwner();
                    // E.g. owner "Item1" in assessment "Test", no linked id: There is NOT a
                    // variable named "x" within "Item1" or the <type> "Test". The variable
                    // reference in the "Item1" <type> is invalid.
                    StringBuilder errorMessageBuilder = new StringBuilder()
                            .append("There is NOT a variable named \"")
                            .append(variableName)
                            .append("\" within");

                    // The owner is named unless no real global owner exists and its name equals
                    // the placeholder's; " or" joins it to the global part added below.
                    if(hasGlobalVariableOwner || !referencedVariableOwnerName.equals(globalVariableOwner.getName())){
                        errorMessageBuilder
                                .append(" \"")
                                .append(referencedVariableOwnerName)
                                .append("\"");
                        if(hasGlobalVariableOwner && !didUseLinkRefID){
                            errorMessageBuilder.append(" or");
                        }
                    }

                    if(hasGlobalVariableOwner && !didUseLinkRefID) {
                        errorMessageBuilder.append(" the ").append(globalVariableOwner.getType().toString()).append(" \"").append(globalVariableOwner.getName()).append("\"");
                    }

                    errorMessageBuilder
                            .append(".")
                            .append(" The variable reference in the \"")
                            .append(variableReferenceHolderOwner.getName())
                            .append("\" ")
                            .append(variableReferenceHolderOwner.getType().toString())
                            .append(" is invalid.");

                    nodeFaultList.add(new NodeFault(true, false, errorMessageBuilder.toString()));
                }
            }else{
                ContentNode variableReferenceHolderOwner = variableReferenceHolder.getOwner();
                nodeFaultList.add(new NodeFault(true,false,new StringBuilder().append("The entity named ").append(variableReferenceHolder.getReferencedVariableOwnerName()).append(" is not recognized as a variable owner,").append(" but it is being referenced in the \"").append(variableReferenceHolderOwner.getName()).append("\"").append(" ").append(variableReferenceHolderOwner.getType().toString()).append(".").toString()));
            }
        }
    }



    /**
     * Pending reference: owner name to resolve against, enclosing owner for messages, the
     * referencing node, and whether a linked reference id chose the owner.
     */
    private class VariableReferenceHolder {
        private final ContentNode variableReferencer;
        private final ContentNode owner;
        private final String referencedVariableOwnerName;
        private final boolean usedLinkRefId;

        private VariableReferenceHolder(Object variableOwnerName, ContentNode owner, ContentNode variableReferencer, boolean usedLinkRefId){
            // Rejects null nodes, VARIABLE nodes and nodes lacking a VARIABLE_NAME key;
            // handleVariableReferencer builds holders only for nodes that pass.
            if((variableReferencer == null) || NodeType.VARIABLE.equals(variableReferencer.getType()) || variableReferencer.getAttributeMap() == null || !variableReferencer.getAttributeMap().containsKey(AttributeKey.VARIABLE_NAME)){
                throw new IllegalArgumentException();
            }else{
                // A null owner name becomes the text "null" and is then resolved like any other
                // name.
                if(variableOwnerName == null || variableOwnerName.toString() == null){
                    referencedVariableOwnerName = "null";
                }else{
                    referencedVariableOwnerName = variableOwnerName.toString();
                }
                this.variableReferencer = variableReferencer;
            }
            this.owner = owner;
            this.usedLinkRefId = usedLinkRefId;
        }

        public ContentNode getVariableReferencer() {
            return variableReferencer;
        }

        private String getReferencedVariableOwnerName() {
            return referencedVariableOwnerName;
        }
        
        private ContentNode getOwner(){
            return owner;
        }

        private boolean usedLinkRefId() {
            return usedLinkRefId;
        }

        /**
         * Uses only the owner name, so holders for different referencing nodes under the same
         * owner compare equal.
         */
        @Override
        public int hashCode() {
            return referencedVariableOwnerName.hashCode();
        }
        @Override
        public boolean equals(Object obj) {
            if(obj == null){
                return false;
            }else if(obj == this){
                return true;
            }else if(!(obj instanceof VariableReferenceHolder)){
                return false;
            }else{
                VariableReferenceHolder that = (VariableReferenceHolder) obj;
                return this.referencedVariableOwnerName.equals(that.referencedVariableOwnerName);
            }
        }
    }

    

}
