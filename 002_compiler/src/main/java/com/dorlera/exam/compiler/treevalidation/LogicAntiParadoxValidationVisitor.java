/*
 * Checks each logical input validator and each precondition in a content tree for combinations of
 * conditions that leave no value possible, and reports them as node faults. During traversal, the
 * enter methods record a copy of the root path for every logical input validator node and for
 * every content node found under a PRECONDITION attribute, without descending into logical
 * validators. When getNodeFaults is called, each recorded head node is walked recursively. Input
 * validators and comparison operators become VariableInequality objects, grouped by VariableKey in
 * a per-level map, and each logical node combines the bounds of each key with its operator and
 * passes the result up to the enclosing level. An empty combination, or a bad operator or value,
 * records one fault and throws a private exception that abandons that head node.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import com.dorlera.exam.compiler.treevalidation.VariableInequality.StringConverter;
import com.dorlera.exam.compiler.treevalidation.VariableInequality.StringToAlphabeticalIntegerConverter;
import com.dorlera.exam.compiler.treevalidation.VariableInequality.StringToDoubleConverter;
import com.dorlera.exam.compiler.treevalidation.VariableInequality.StringToIntegerConverter;
import com.dorlera.exam.compiler.treevalidation.VariableInequality.VariableKey;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.UnknownTypeWrapper;

/**
 * The traversal callbacks only collect head nodes and their locations; all checking is deferred to
 * getNodeFaults, so faults are complete only after the whole tree has been traversed.
 */
public class LogicAntiParadoxValidationVisitor implements ValidationVisitor {
	
	
	/**
	 * The final map for determining where a paradox has occurred.
	 */
	private LinkedList<Map<VariableKey, LinkedList<VariableInequality>>> inequalityBoundsTrackerGrid;
	
	
	/**
	 * The error messages are kept in the same order as the inequalityTracker in a list form.
	 * -> These are mainly used to report a paradox
	 */
	private LinkedList<LinkedList<String>> errorMessageTrackerGrid;

	
	/**
	 * Faults gathered across all head nodes; getNodeFaults copies this list into the returned
	 * array.
	 */
	private List<NodeFault> nodeFaultList;

	
	/**
	 * Path from the root to the node being visited, pushed in enter and popped in leave.
	 */
	private Stack<ContentNode> nodeStack;
	
	/**
	 * Copy of the path for the head node now being processed; every fault message reads it for its
	 * location text, so it must be set before handleLogicalInputValidator runs.
	 */
	private Stack<ContentNode> recentLogicalInputLocationNodeStack;
	
	/**
	 * Maps each head node to the path where it was found; as a HashMap, its iteration order, not
	 * tree order, decides the order head nodes are processed and their faults appear.
	 */
	private Map<ContentNode, Stack<ContentNode>>  headNodeLocationMap;
	
	
	public LogicAntiParadoxValidationVisitor() {
		// The two grids act as parallel stacks, with one entry per logical node currently open in
		// the recursion.
		inequalityBoundsTrackerGrid = new LinkedList<Map<VariableKey, LinkedList<VariableInequality>>>();	
		errorMessageTrackerGrid = new LinkedList<LinkedList<String>>();
		nodeFaultList = new ArrayList<NodeFault>();
		nodeStack = new Stack<ContentNode>();
		headNodeLocationMap = new HashMap<ContentNode, Stack<ContentNode>>();
	}

    @Override
    public boolean enter(AttributeKey attributeKey){
        // A content node held under PRECONDITION is registered as a head node with the path to the
        // node that owns the attribute (the top of nodeStack), so preconditions are checked like
        // logical input validators.
        if(AttributeKey.PRECONDITION.equals(attributeKey)){
            Object node = nodeStack.peek().getAttribute(attributeKey);
            if(node instanceof  ContentNode){
                Stack<ContentNode> stack = new Stack<>();
                // addAll copies the elements root-first into a new stack, so later pushes and pops
                // on nodeStack leave the stored path unchanged.
                stack.addAll(nodeStack);
                headNodeLocationMap.put((ContentNode)node, stack);
            }
        }
        return true;
    }



    /**
     * Leave node.
     *
     * @param attributeKey the key in the attribute map that we are ignoring
     * @return true, the traversal should continue
     */
    @Override
    public boolean leave(AttributeKey attributeKey) {
        return true;
    }
	
	@Override
    public NodeFault[] getNodeFaults() {

		// Processing runs here, after traversal has filled headNodeLocationMap; each call runs it
		// again and appends to the same fault list.
		processLogicalInputValidatorNodes();
        NodeFault[] nodeFaults = new NodeFault[nodeFaultList.size()];
        for(int n = 0; n < nodeFaultList.size(); n++){
            nodeFaults[n] = nodeFaultList.get(n);
        }

        return nodeFaults;
    }


    /**
     * Enter node.
     *
     * @param node the node
     * @return true, the traversal should continue
     */
    @Override
    public boolean enter(ContentNode node) {
        nodeStack.push(node);
        // The validator is recorded with a path that includes itself; returning false stops the
        // traversal from descending, so nodes inside it are reached only by the recursive walk in
        // handleLogicalInputValidator.
        if(NodeType.LOGICAL_INPUT_VALIDATOR.equals(node.getType())){

            Stack<ContentNode> stack = new Stack<>();
            stack.addAll(nodeStack);
            headNodeLocationMap.put(node,stack);
            return false;
        }
        return true;

    }

    /**
     * Leave node.
     *
     * @param node the node
     * @return true, the traversal should continue
     */
    @Override
    public boolean leave(ContentNode node) {
        nodeStack.pop();
        return true;
    }


	
	/**
	 * Joins one level's condition texts with the operator inside brackets: ["(GT,5)","(LT,3)"]
	 * with "AND" gives "[(GT,5):AND:(LT,3)]". An empty list gives "[]", and a null operator is
	 * written as "null".
	 */
	static private String convertStringErrorMessageTrackerList(List<String> errorMessageTracker_subList, String logicalOperator){
		StringBuilder stringBuilder = new StringBuilder("[");
		Iterator<String> stringIterator = errorMessageTracker_subList.iterator();
		while(stringIterator.hasNext()){
			stringBuilder.append(stringIterator.next());
			if(stringIterator.hasNext()){
				stringBuilder.append(":").append(logicalOperator).append(":");
			}
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}
	
	/**
	 * Dispatches one child of a logical node by type: nested logical nodes recurse, while input
	 * validators and comparison operators each add one inequality to the innermost map. Returns
	 * false for null, for non-node values and for other types.
	 */
	private boolean handleContentNode(Object object){
		if(object == null) return false;
		else if(object instanceof ContentNode){
			ContentNode node = (ContentNode)object;
			if(NodeType.LOGICAL_INPUT_VALIDATOR.equals(node.getType()) || NodeType.LOGICAL_OPERATOR.equals(node.getType())) { 
				return handleLogicalInputValidator(node);
			} else if(NodeType.WORD_COUNT_INPUT_VALIDATOR.equals(node.getType()) || NodeType.COMPARISON_INPUT_VALIDATOR.equals(node.getType())
					                                                              || NodeType.PRECISION_INPUT_VALIDATOR.equals(node.getType())) { 
				VariableInequality returnedVariableInequality = handleInputValidator(node);
				if(returnedVariableInequality != null){
					// Input validators are keyed with the flag true and comparison operators with
					// false; the flag comes back through VariableKey.isError when a paradox fault
					// is built or a combined bound is passed upward.
					addVariableInequalityToMap(inequalityBoundsTrackerGrid.getLast(), returnedVariableInequality, true);
				} else {
					return false;
				}				
				return true;
			} else if(NodeType.VARIABLE_COMPARISON_OPERATOR.equals(node.getType()) || NodeType.RESPONSE_COMPARISON_OPERATOR.equals(node.getType())) {
				VariableInequality returnedVariableInequality = handleVariableAndResponseComparisonOperators(node);
				addVariableInequalityToMap(inequalityBoundsTrackerGrid.getLast(), returnedVariableInequality, false);
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Turns a variable or response comparison operator into an inequality on a name built from its
	 * attributes and records its text for the group message; a failed parse records a fault and
	 * throws the exit exception.
	 */
	private VariableInequality handleVariableAndResponseComparisonOperators(ContentNode node){
		if(NodeType.VARIABLE_COMPARISON_OPERATOR.equals(node.getType()) || NodeType.RESPONSE_COMPARISON_OPERATOR.equals(node.getType())) {
			Object value = node.getAttribute(AttributeKey.VALUE);
			Object variableName = node.getAttribute(AttributeKey.VARIABLE_NAME);
			Object linkedReferenceId = node.getAttribute(AttributeKey.LINKED_REFERENCE_ID);
			Object operator = node.getAttribute(AttributeKey.RELATIONAL_OPERATOR);
			
			// Name and reference "score","q1" give "score-q1"; only the name gives "score"; only
			// the reference gives "q1"; neither gives the node type plus "-variable", so all such
			// nodes of one type share a variable.
			StringBuilder variableName_querySB = new StringBuilder();
			if(variableName != null){
				variableName_querySB.append(variableName);
				if(linkedReferenceId != null){
					variableName_querySB.append("-").append(linkedReferenceId);
				}
			} else if(linkedReferenceId != null){
				variableName_querySB.append(linkedReferenceId);
			} else {
				variableName_querySB.append(node.getType()).append("-").append("variable");
			}			
			String variableName_query = variableName_querySB.toString();
			
			errorMessageTrackerGrid.getLast().add("(" + variableName_query + ":" + operator + "," + value + ")");
			VariableInequality returnedVariableInequality = null;
			try {
				returnedVariableInequality = VariableInequality.initialize(variableName_query, operator.toString(), value.toString());
			} catch (Exception e) {
				// To word the fault, looks for an inequality already collected at this level on
				// the same name whose converter accepts the value, and names its type. If several
				// match, the last one iterated wins; if none match, valueType stays null.
				if(InequalityBounds.InvalidRelationalOperatorException.class.isInstance(e) || InequalityBounds.InvalidLengthException.class.isInstance(e)){
					String valueType = null;
					Set<VariableKey> keySet = inequalityBoundsTrackerGrid.getLast().keySet();
					for(VariableKey key : keySet){
						if(key.getName().equals(variableName_query) && key.getConverter().isValid(value.toString())){
							StringConverter converter = key.getConverter();
							if(StringToAlphabeticalIntegerConverter.class.isInstance(converter)){
								//alphabetical
								valueType = "letter";
							} else if(StringToDoubleConverter.class.isInstance(converter)){
								//numerical
								valueType = "Double";
							} else if(StringToIntegerConverter.class.isInstance(converter)){
								//numerical
								valueType = "Integer";
							}
						}
					}
					String variableName$ = variableName != null ? variableName.toString() : null;
					String linkedReferenceId$ = linkedReferenceId != null ? linkedReferenceId.toString() : null;
					String value$ = value != null ? value.toString() : null;
													
					// Each catch method either records a fault and throws the exit exception
					// itself, or returns false when the exception is not its type, so the generic
					// fault below is recorded only for other exceptions.
					boolean isHandled = catchInvalidRelationalOperatorException(e, false, node.getType().toString(), operator.toString(), value$, valueType, variableName$, linkedReferenceId$);
					if(!isHandled) isHandled = catchInvalidLengthException(e, false, node.getType().toString(), operator.toString(), value$, valueType, variableName$, linkedReferenceId$);
					if(isHandled) throw new ExitLogicAntiParadoxValidationVisitorException();
				}
				
				catchOtherException(e);
				throw new ExitLogicAntiParadoxValidationVisitorException();
			}
			return returnedVariableInequality;
		}
		return null;
	}
	
	/**
	 * Thrown after a fault has been recorded, to unwind the whole recursion for the current head
	 * node. processLogicalInputValidatorNodes catches it and moves on, so each head node yields at
	 * most one fault.
	 */
	private static class ExitLogicAntiParadoxValidationVisitorException extends RuntimeException {
		private static final long serialVersionUID = 8371669383242398531L;

		/**
		 * The constructor used here sets no message, so this returns "AlreadyHandled::null".
		 */
		public String getMessage(){
	    	return "AlreadyHandled::" + super.getMessage();
	    }
	}

	
	/**
	 * Groups inequalities per key in arrival order, creating the list on first use; the flag is
	 * passed to makeVariableKey when the key is built.
	 */
	private static void addVariableInequalityToMap(Map<VariableKey, LinkedList<VariableInequality>> map, 
			VariableInequality variableInequality, boolean populateErrorLength){
		VariableKey variableKey = variableInequality.makeVariableKey(populateErrorLength);
		if(map.containsKey(variableKey)){
			map.get(variableKey).addLast(variableInequality);
		} else {
			map.put(variableKey, new LinkedList<VariableInequality>());
			map.get(variableKey).addLast(variableInequality);
		}
	}
	
	/**
	 * An array is walked element by element and returns true whatever each element gives; a single
	 * node is passed straight on.
	 */
	private boolean handleContentNodeArray(Object object){
		if(object == null) return false;
		else if(object instanceof ContentNode[]){
			ContentNode[] nodes = (ContentNode[])object;
			for(ContentNode node : nodes){
				handleContentNode(node);
			}
			return true;
		} else if(object instanceof ContentNode){
			return handleContentNode(object);
		}
		return false;
	}
	
	/**
	 * Evaluates one logical node: it opens a new level, fills it from the node's children,
	 * combines each variable's bounds with the node's operator, and hands the result and message
	 * text to the enclosing level if one exists.
	 */
	private boolean handleLogicalInputValidator(ContentNode node){
		if(NodeType.LOGICAL_INPUT_VALIDATOR.equals(node.getType()) || NodeType.LOGICAL_OPERATOR.equals(node.getType())) {
			// Pushed together and removed together below, so a level's map and message list stay
			// at the same depth in both grids.
			inequalityBoundsTrackerGrid.addLast(new HashMap<VariableKey, LinkedList<VariableInequality>>());
			errorMessageTrackerGrid.addLast(new LinkedList<String>());
			Set<Entry<AttributeKey, Object>> entrySet = node.getAttributeMap().entrySet();
			String logicalOperator = null;
			// The operator is only used after the loop, so where it falls in the attribute map's
			// iteration order does not affect it.
			for(Entry<AttributeKey, Object> entry : entrySet){
				if(AttributeKey.INPUT_VALIDATORS.equals(entry.getKey()) || AttributeKey.OPERATORS.equals(entry.getKey())){
					handleContentNodeArray(entry.getValue());
				} else if(AttributeKey.LOGICAL_OPERATOR.equals(entry.getKey()) || AttributeKey.BOOLEAN_OPERATION.equals(entry.getKey())  ){
					// Uppercased before reaching InequalityBounds; it stays null if neither key is
					// present.
					logicalOperator = entry.getValue().toString().toUpperCase();
				}
			}
		
			String errorMessage = convertStringErrorMessageTrackerList(errorMessageTrackerGrid.removeLast(), logicalOperator);				
			Map<VariableKey, LinkedList<VariableInequality>> map = inequalityBoundsTrackerGrid.removeLast();
			Set<VariableKey> keySet = map.keySet();
			for(VariableKey key : keySet){
				LinkedList<VariableInequality> variableInequalityList = map.get(key);
				
				LinkedList<InequalityBounds> boundsList = new LinkedList<InequalityBounds>();
				for(VariableInequality varIneq : variableInequalityList){
					boundsList.add(varIneq.getBounds());
				}
				
				if(!boundsList.isEmpty()){
					InequalityBounds bound;
					try {
						// A null result means the combination leaves no value, and the fault below
						// reports this as a paradox.
						bound = InequalityBounds.initializeWithOperator(logicalOperator, boundsList);
					} catch (Exception e) {
						boolean isHandled = catchInvalidLogicalOperatorException(e, true, logicalOperator, node.getType().toString(), key);
						if(isHandled) throw new ExitLogicAntiParadoxValidationVisitorException();
						
						isHandled = catchOtherException(e);
						throw new ExitLogicAntiParadoxValidationVisitorException();
					}
					if(bound == null){
						NodeFault nodeFault = new NodeFault(key.isError(), false, "Logical Paradox Detected: This logic does not leave any values available: " + errorMessage +
								" Location=" + Utils.stackOfContentNodesToString(recentLogicalInputLocationNodeStack, Utils.printableNodes) );
						nodeFaultList.add(nodeFault);
						throw new ExitLogicAntiParadoxValidationVisitorException();
					} else {						
						// The grid is empty only at the head node itself, where the combined bound
						// is dropped. At nested levels the bound is re-added under the same name
						// with the first inequality's converter, so the parent combines it with
						// its own conditions.
						if(!inequalityBoundsTrackerGrid.isEmpty()){
							VariableInequality newVariableInequality = new VariableInequality(bound, key.getName(), variableInequalityList.getFirst().getConverter());
							addVariableInequalityToMap(inequalityBoundsTrackerGrid.getLast(), newVariableInequality, key.isError());
						}
					}
				} 
			}
			
			
			// The child's bracketed text becomes one item of the parent's message, giving nested
			// text such as "[(GT,5):OR:[(LT,3):AND:(GT,1)]]".
			if(!errorMessageTrackerGrid.isEmpty()){
				errorMessageTrackerGrid.getLast().add(errorMessage);
			}
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Reads an input validator's operator and value from its attributes and uses the node type as
	 * the variable name, so all validators of one type in a group constrain the same variable.
	 */
	private VariableInequality handleInputValidator(ContentNode node){		
		if(NodeType.WORD_COUNT_INPUT_VALIDATOR.equals(node.getType()) || NodeType.COMPARISON_INPUT_VALIDATOR.equals(node.getType())
				                                                      || NodeType.PRECISION_INPUT_VALIDATOR.equals(node.getType())) {
			String ineqalityOp = null;
			String value = null;
			
			Set<Entry<AttributeKey, Object>> entrySet = node.getAttributeMap().entrySet();
			// LENGTH, OPERAND, VALUE and PRECISION all write value, so if several are present, the
			// one iterated last wins; an OPERAND wrapped in UnknownTypeWrapper is unwrapped first.
			for(Entry<AttributeKey, Object> entry : entrySet){
				if(AttributeKey.RELATIONAL_OPERATOR.equals(entry.getKey())){
					ineqalityOp = entry.getValue().toString();
				} else if(AttributeKey.LENGTH.equals(entry.getKey())){
					value = entry.getValue().toString();
				} else if(AttributeKey.OPERAND.equals(entry.getKey())){
					Object operandObject = entry.getValue();
					if(UnknownTypeWrapper.class.isInstance(operandObject)){
						UnknownTypeWrapper uW = (UnknownTypeWrapper)operandObject;
						value = uW.getValue().toString();
					} else {
						value = operandObject.toString();
					}
				} else if(AttributeKey.VALUE.equals(entry.getKey())){
					value = entry.getValue().toString();
				} else if(AttributeKey.PRECISION.equals(entry.getKey())){
					value = entry.getValue().toString();
				}
			}
						
			// For example "(GT,5)"; a null operator or value appears as "null".
			errorMessageTrackerGrid.getLast().add("(" + ineqalityOp + "," + value + ")");
			
			VariableInequality returnedVariableInequality = null;
			try {
				returnedVariableInequality = VariableInequality.initialize(node.getType().toString(), ineqalityOp, value);
			} catch (Exception e) {
				// The flag true is passed to both NodeFault booleans; these nodes carry no value
				// type, variable name or reference id, so those arguments are null.
				boolean isHandled = catchInvalidRelationalOperatorException(e, true, node.getType().toString(), ineqalityOp, value, null, null, null);
				if(!isHandled) isHandled = catchInvalidLengthException(e, true, node.getType().toString(), ineqalityOp, value, null, null, null);
				if(isHandled) throw new ExitLogicAntiParadoxValidationVisitorException();
				
				catchOtherException(e);
				throw new ExitLogicAntiParadoxValidationVisitorException();
			}
			return returnedVariableInequality;
		}
		return null;
	}

	
	
	/**
	 * Runs each registered head node with fresh grids and its own location path, so per-level
	 * state from one head node never carries into the next.
	 */
	private void processLogicalInputValidatorNodes(){
		if(headNodeLocationMap == null) throw new NullPointerException("logicalInputValidatorNodeLocationMap is null");
		if(headNodeLocationMap.isEmpty()) return;
		
		Set<ContentNode> set = headNodeLocationMap.keySet();
		for(ContentNode node : set){
			recentLogicalInputLocationNodeStack = headNodeLocationMap.get(node);
			this.inequalityBoundsTrackerGrid = new LinkedList<Map<VariableKey, LinkedList<VariableInequality>>>();
			this.errorMessageTrackerGrid = new LinkedList<LinkedList<String>>();
			try {
				// The exit exception ends only this head node; any other runtime exception escapes
				// and stops the remaining head nodes.
				handleLogicalInputValidator(node);
			} catch(ExitLogicAntiParadoxValidationVisitorException t){
				//the fault has already been recorded
			}
		}		
	}
	
	/**
	 * Builds a message that names the operator, the node type and whichever of value, value type,
	 * variable name and reference id are known (value type only when a value is), then adds the
	 * location, records the fault and throws. Returns false only when e is another type.
	 */
	private boolean catchInvalidRelationalOperatorException(Exception e, 
			boolean populateErrorLength, String type,	String operator, String value, String domainType, String varName, String linkedReferenceId) throws ExitLogicAntiParadoxValidationVisitorException{
		if(InequalityBounds.InvalidRelationalOperatorException.class.isInstance(e)){
			
			StringBuilder builder = new StringBuilder();
			builder.append("The relational operator ").append("[").append(operator).append("]").append(" for the ").append(type)
				   .append(" is invalid. ").append("It should be either \"EQ\",\"NEQ\",\"LT\",\"LTE\",\"GT\", or \"GTE\".");				
			if(value != null){
				builder.append(" value=\"").append(value).append("\"");
				if(domainType != null){
					builder.append(" valueType=\"").append(domainType).append("\"");
				}
			}
			if(varName != null){
				builder.append(" variable_name=\"").append(varName).append("\"");
			}
			if(linkedReferenceId != null){
				builder.append(" link_ref_id=\"").append(linkedReferenceId).append("\"");
			}
			builder.append(" location=").append(Utils.stackOfContentNodesToString(recentLogicalInputLocationNodeStack, Utils.printableNodes));
			
			NodeFault nodeFault = new NodeFault(populateErrorLength, populateErrorLength, builder.toString());
			nodeFaultList.add(nodeFault);
			throw new ExitLogicAntiParadoxValidationVisitorException();
		}
		return false;
	}
	
	/**
	 * Follows the same pattern for a value the bounds reject, naming the expected type from
	 * domainType.
	 */
	private boolean catchInvalidLengthException(Exception e, boolean populateErrorLength,
			String type,	String operator, String value, String domainType, String varName, String linkedReferenceId) throws ExitLogicAntiParadoxValidationVisitorException{
		if(InequalityBounds.InvalidLengthException.class.isInstance(e)){
			StringBuilder builder = new StringBuilder();
			builder.append("The value ").append("[").append(value).append("]").append(" for the ").append(type)
				   .append(" is invalid. ").append(" It should be an ").append(domainType).append(". ");
			if(operator != null){
				builder.append(" operator=\"").append(operator).append("\"");
			}
			if(varName != null){
				builder.append(" variable_name=\"").append(varName).append("\"");
			}
			if(linkedReferenceId != null){
				builder.append(" link_ref_id=\"").append(linkedReferenceId).append("\"");
			}
			builder.append(" location=").append(Utils.stackOfContentNodesToString(recentLogicalInputLocationNodeStack, Utils.printableNodes)); 
			NodeFault nodeFault = new NodeFault(populateErrorLength, populateErrorLength, builder.toString());			
			nodeFaultList.add(nodeFault);
			throw new ExitLogicAntiParadoxValidationVisitorException();
		}
		return false;
	}
	
	/**
	 * Follows the same pattern for an operator that the bound combination rejects, adding the
	 * variable name when the key has one.
	 */
	private boolean catchInvalidLogicalOperatorException(Exception e, boolean populateErrorLength, String type,
			String validatorNodeType, VariableKey key) throws ExitLogicAntiParadoxValidationVisitorException {
		if(InequalityBounds.InvalidLogicalOperatorException.class.isInstance(e)){
			StringBuilder builder = new StringBuilder();
			builder.append("The boolean operator ").append("[").append(type).append("]").append(" for the ").append(validatorNodeType)
				   .append(" is invalid. ").append("It should be either \"AND\",\"OR\", or \"NOT\".");
			
			if(key != null && key.getName() != null){
				builder.append(" variable_name=\"").append(key.getName()).append("\"");
			}				
			builder.append(" location=").append(Utils.stackOfContentNodesToString(recentLogicalInputLocationNodeStack, Utils.printableNodes));
			NodeFault nodeFault = new NodeFault(populateErrorLength, populateErrorLength, builder.toString());
			nodeFaultList.add(nodeFault);
			throw new ExitLogicAntiParadoxValidationVisitorException();
		}
		return false;
	}
	
	/**
	 * Records a generic fault with the exception's own message and the location, and always
	 * returns true; it does not throw, so callers throw the exit exception after it.
	 */
	private boolean catchOtherException(Exception e) throws ExitLogicAntiParadoxValidationVisitorException {
		NodeFault nodeFault = new NodeFault(false, false, e.getMessage() + " Location=" + Utils.stackOfContentNodesToString(recentLogicalInputLocationNodeStack, Utils.printableNodes));
		nodeFaultList.add(nodeFault);
		return true;
	}
	
}
