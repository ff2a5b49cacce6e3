/*
 * Turns an item's response rule set content tree into rule-set DSL text, writing every keyword and
 * delimiter from the parser's token images. The public entry point resets one static buffer, then
 * writes variables, conditions, operators and actions in order, with every helper appending to
 * that shared buffer; that is why the entry point is synchronized and the helpers run only inside
 * it. Operators recurse: a logical operator writes its nested operators through the same dispatch
 * as a condition's top-level operator. Closing tokens are spread across helpers: the last variable
 * closes the binding list, the last action closes its condition, and the entry point closes the
 * rest.
 */
package com.dorlera.exam.scoring.dsl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.driver.control.evaluators.VariableType;
import vue.exam.driver.control.evaluators.WhiteSpace;

public final class ResponseRuleSetDSLCreator {
    /**
     * Node types written as comparisons; buildResponseOperator sends these to
     * buildComparisonOperator and LOGICAL_OPERATOR to buildLogicalOperator, and rejects any other
     * type.
     */
    private static final Collection<NodeType> COMPARISON_OPERATORS = new ArrayList<NodeType>();
    /**
     * Token images of literal tokens are wrapped in double quotes; this pattern strips them so the
     * bare keyword or delimiter is written.
     */
    private static final Pattern DOUBLE_QUOTE = Pattern.compile("\"");

    static {
        COMPARISON_OPERATORS.add(NodeType.EQUALITY_OPERATOR);
        COMPARISON_OPERATORS.add(NodeType.LESS_THAN_OPERATOR);
        COMPARISON_OPERATORS.add(NodeType.GREATER_THAN_OPERATOR);
        COMPARISON_OPERATORS.add(NodeType.UNANSWERED_OPERATOR);
        COMPARISON_OPERATORS.add(NodeType.CHEATING_OCCURRED_OPERATOR);
    }

    private ResponseRuleSetDSLCreator() {
    }

    private static final String LINE_SEPERATOR = "\n";
    private static final String TAB = "\t";
    // Token images are looked up by their index in the parser's token list.
    private static final String[] TOKENS = ResponseRuleSetConstants.tokenImage;
    /**
     * Output buffer shared by all helpers; it is replaced at the start of every
     * buildResponseRuleSetDSL call and only written while that method holds the class lock.
     */
    private static StringBuffer ruleSetLanguage;

    /**
     * Appends the image of token index i with its quotes removed; with padEnd set, one space
     * follows it so the next word stays separate.
     */
    private static void addToken(boolean padEnd, int i) {
        String token = DOUBLE_QUOTE.matcher(TOKENS[i]).replaceAll("");
        if (padEnd) {
            addValue(true, token);
        } else {
            addValue(false, token);
        }
    }

    /**
     * Appends each string in order, each followed by one space when padEnd is set; for example
     * addValue(true, "a", "b") appends "a b ".
     */
    private static void addValue(boolean padEnd, String... s) {
        for (String string : s) {
            if (padEnd) {
                ruleSetLanguage.append(string).append(" ");
            } else {
                ruleSetLanguage.append(string);
            }
        }
    }

    /**
     * Writes one comparison on its own line at four tabs: the start token, the operator token with
     * an optional parameter binding, then a nested find-response-value expression followed by the
     * compared value. Only equality takes parameters.
     */
    private static void buildComparisonOperator(ContentNode node) {
        addValue(false, TAB, TAB, TAB, TAB);
        addToken(false, ResponseRuleSetConstants.START_EXPR);
        if (node.getType().equals(NodeType.EQUALITY_OPERATOR)) {
            Boolean caseSensitive = (Boolean) node.getAttribute(AttributeKey.CASE_SENSITIVE);
            WhiteSpace whiteSpace = WhiteSpace.selectorFromString((String) node.getAttribute(AttributeKey.WHITESPACE));
            addToken(true, ResponseRuleSetConstants.EQ);
            // The binding is written only when a setting differs from the default: a
            // case-sensitive comparison with preserved whitespace writes a binding holding just
            // the case-sensitive pair, while a case-insensitive one with preserved whitespace
            // writes no binding at all.
            if (caseSensitive || whiteSpace != WhiteSpace.PRESERVE) {
                addToken(false, ResponseRuleSetConstants.START_BINDING);
                if (caseSensitive) {
                    // caseSensitive is always true in this branch.
                    addToken(true, ResponseRuleSetConstants.CASE_SENSITIVE);
                    addValue(true, String.valueOf(true));
                }
                if (whiteSpace != WhiteSpace.PRESERVE) {
                    addToken(true, ResponseRuleSetConstants.WHITESPACE);
                    addValue(true, whiteSpace.toString());
                }
                addToken(true, ResponseRuleSetConstants.END_BINDING);
            }
        } else if (node.getType().equals(NodeType.LESS_THAN_OPERATOR)) {
            addToken(true, ResponseRuleSetConstants.LT);
        } else if (node.getType().equals(NodeType.GREATER_THAN_OPERATOR)) {
            addToken(true, ResponseRuleSetConstants.GT);
        } else if (node.getType().equals(NodeType.UNANSWERED_OPERATOR)) {
            addToken(true, ResponseRuleSetConstants.UNANSWERED);
        } else if (node.getType().equals(NodeType.CHEATING_OCCURRED_OPERATOR)) {
            addToken(true, ResponseRuleSetConstants.CHEATING_OCCURRED);
        } else {
            throw new IllegalArgumentException("Unsupported Response Operator Type: " + node.toString());
        }

        // Opens the find-response-value expression; it and the outer comparison expression are
        // each closed by one END_EXPR below, the first after the identifier and the second after
        // the value.
        addToken(false, ResponseRuleSetConstants.START_EXPR);
        addToken(true, ResponseRuleSetConstants.FIND_RESPONSE_VALUE);

        String responseIdent = (String) node.getAttribute(AttributeKey.RESPONSE_NAME);
        String responseValue = (String) node.getAttribute(AttributeKey.VALUE);
        if (responseIdent != null) {
            addValue(false, responseIdent);
            addToken(true, ResponseRuleSetConstants.END_EXPR);
            //for selected responses when nothing is selected for a particular response
            if (responseValue != null) {

                // The value is quoted whatever the variable type; for identifier R1 and value B
                // this writes R1, a closing token, then "B" and a second closing token.
                addValue(false, "\"" + responseValue + "\"");
                addToken(false, ResponseRuleSetConstants.END_EXPR);
            } else {
                //if nothing was selected then we need to add an empty value.
                addValue(false, "\" \"");
                addToken(false, ResponseRuleSetConstants.END_EXPR);
            }
        }
        addValue(false, LINE_SEPERATOR);
    }

    /**
     * Writes the AND, NOT or OR token on its own line at four tabs, then each nested operator
     * through buildResponseOperator, so logical operators can nest, and closes the expression on
     * its own line. Nothing is written when the node has no operators attribute.
     */
    private static void buildLogicalOperator(ContentNode logicalOperatorNode) {
        ContentNode[] operators = (ContentNode[]) logicalOperatorNode.getAttribute(AttributeKey.OPERATORS);
        if (operators != null) {
            BooleanOperation operation = (BooleanOperation) logicalOperatorNode.getAttribute(AttributeKey.BOOLEAN_OPERATION);
            addValue(false, TAB, TAB, TAB, TAB);
            addToken(false, ResponseRuleSetConstants.START_EXPR);
            if (operation.equals(BooleanOperation.AND)) {
                addToken(false, ResponseRuleSetConstants.AND);
            } else if (operation.equals(BooleanOperation.NOT)) {
                addToken(false, ResponseRuleSetConstants.NOT);
            } else if (operation.equals(BooleanOperation.OR)) {
                addToken(false, ResponseRuleSetConstants.OR);
            } else {
                throw new IllegalArgumentException("Unsupported Logical Response Operator Type: " + operation.toString());
            }

            addValue(false, LINE_SEPERATOR);
            // Nested comparison and logical operators are written at the same four-tab indent
            // whatever their depth.
            buildResponseOperators(operators);
            addValue(false, TAB, TAB, TAB, TAB);
            addToken(false, ResponseRuleSetConstants.END_EXPR);
            addValue(false, LINE_SEPERATOR);
        }
    }

    /**
     * Writes each action at four tabs as one expression holding the operator token, the variable
     * name and the value. The action's variable type is looked up by name among the rule set's
     * variables; a name with no match leaves the type null and the value unquoted.
     */
    private static void buildResponseActions(ContentNode[] responseActions, ContentNode[] responseVariables) {
        for (ContentNode responseAction : responseActions) {
            addValue(false, TAB, TAB, TAB, TAB);
            addToken(false, ResponseRuleSetConstants.START_EXPR);
            String variableName = (String) responseAction.getAttribute(AttributeKey.VARIABLE_NAME);
            String variableValue = (String) responseAction.getAttribute(AttributeKey.VALUE);
            VariableType variableType = null;
            for (ContentNode variable : responseVariables) {
                // Get the variable type for the given variable name.
                if (variableName.equals(variable.getAttribute(AttributeKey.VARIABLE_NAME))) {
                    variableType = (VariableType) variable.getAttribute(AttributeKey.VARIABLE_TYPE);
                    break;
                }
            }

            // Action node types map one-to-one to the SET, SET_MAX, PLUS, MINUS, MULTIPLY and
            // DIVIDE tokens; any other type throws out of the whole build.
            if (responseAction.getType().equals(NodeType.SET_ACTION)) {
                addToken(true, ResponseRuleSetConstants.SET);
            } else if (responseAction.getType().equals(NodeType.SET_MAX_ACTION)) {
                addToken(true, ResponseRuleSetConstants.SET_MAX);
            } else if (responseAction.getType().equals(NodeType.ADD_ACTION)) {
                addToken(true, ResponseRuleSetConstants.PLUS);
            } else if (responseAction.getType().equals(NodeType.SUBTRACT_ACTION)) {
                addToken(true, ResponseRuleSetConstants.MINUS);
            } else if (responseAction.getType().equals(NodeType.MULTIPLY_ACTION)) {
                addToken(true, ResponseRuleSetConstants.MULTIPLY);
            } else if (responseAction.getType().equals(NodeType.DIVIDE_ACTION)) {
                addToken(true, ResponseRuleSetConstants.DIVIDE);
            } else {
                throw new IllegalArgumentException(String.format("Response Action of type %s not supported", responseAction.getType()));
            }
            addValue(true, variableName);
            // String and boolean type variable values are wrapped with double quotes.
            if (variableType == VariableType.STRING || variableType == VariableType.BOOLEAN) {
                // For a STRING variable with value pass this appends "pass", while an INTEGER
                // variable with value 3 appends 3 unchanged.
                addValue(false, "\"" + variableValue + "\"");
            } else {
                addValue(false, variableValue);
            }
            addToken(false, ResponseRuleSetConstants.END_EXPR);
            // The extra closing token after the last action closes the response-condition
            // expression that buildResponseConditions opened and left open.
            if (responseAction.equals(responseActions[responseActions.length - 1])) {
                addToken(false, ResponseRuleSetConstants.END_EXPR);
            }
            addValue(false, LINE_SEPERATOR);
        }
    }

    /**
     * Opens the conditions group at two tabs and each condition at three tabs. Each condition is
     * closed by its last action, or at three tabs when it has none.
     */
    private static void buildResponseConditions(ContentNode[] responseConditions, ContentNode[] responseVariables) {
        addValue(false, TAB, TAB);
        addToken(false, ResponseRuleSetConstants.START_EXPR);
        addToken(false, ResponseRuleSetConstants.RESP_CONDS);
        addValue(false, LINE_SEPERATOR);
        for (ContentNode responseCondition : responseConditions) {
            addValue(false, TAB, TAB, TAB);
            addToken(false, ResponseRuleSetConstants.START_EXPR);
            addToken(true, ResponseRuleSetConstants.RESP_COND);

            String respCondTitle = (String) responseCondition.getAttribute(AttributeKey.TITLE);
            // The title binding is written only when the condition has a title, and the title is
            // quoted as given.
            if (respCondTitle != null) {
                addToken(false, ResponseRuleSetConstants.START_BINDING);
                addToken(true, ResponseRuleSetConstants.TITLE);
                addValue(false, "\"" + respCondTitle + "\"");
                addToken(false, ResponseRuleSetConstants.END_BINDING);
            }
            addValue(false, LINE_SEPERATOR);
            ContentNode[] responseOperators = (ContentNode[]) responseCondition.getAttribute(AttributeKey.OPERATORS);
            // Only the first operator is written, so several checks in one condition must be
            // combined under a logical operator node; the operators attribute must be present and
            // non-empty.
            buildResponseOperator(responseOperators[0]);
            ContentNode[] responseActions = (ContentNode[]) responseCondition.getAttribute(AttributeKey.RESPONSE_ACTIONS);
            if (responseActions == null || responseActions.length == 0) {
                // No last action closes a condition without actions, so it is closed here.
                addValue(false, TAB, TAB, TAB);
                addToken(false, ResponseRuleSetConstants.END_EXPR);
                addValue(false, LINE_SEPERATOR);
            } else {
                buildResponseActions(responseActions, responseVariables);
            }
        }
    }

    private static void buildResponseOperator(ContentNode responseOperator) {
        if (COMPARISON_OPERATORS.contains(responseOperator.getType())) {
            buildComparisonOperator(responseOperator);
        } else if (NodeType.LOGICAL_OPERATOR.equals(responseOperator.getType())) {
            buildLogicalOperator(responseOperator);
        } else {
            throw new IllegalArgumentException("Unsupported Response Operator Type: " + responseOperator.getType().toString());
        }
    }

    private static void buildResponseOperators(ContentNode[] responseOperators) {
        for (ContentNode operator : responseOperators) {
            buildResponseOperator(operator);
        }
    }

    /**
     * Returns the DSL for the item's rule set, or an empty string when the item has none. Only
     * ITEM nodes are accepted.
     */
    public static synchronized String buildResponseRuleSetDSL(ContentNode itemNode) throws IllegalArgumentException {
        if (itemNode.getType() != NodeType.ITEM) {
            throw new IllegalArgumentException("Node type is invalid. Must be of type NodeType.ITEM");
        }

        // Reset on every call so text from an earlier build never carries into this one.
        ruleSetLanguage = new StringBuffer();

        ContentNode ruleSet = (ContentNode) itemNode.getAttribute(AttributeKey.RESPONSE_RULE_SET);
        if (ruleSet == null) {
            // If not found, look for deprecated Response Rule Sets.
            ContentNode[] rruleSet = (ContentNode[]) itemNode.getAttribute(AttributeKey.RESPONSE_RULE_SETS);
            if (rruleSet != null) {
                // From the deprecated list only the first rule set is used; the rest are ignored.
                ruleSet = rruleSet[0];
            }
        }
        if (ruleSet != null) {
            addToken(false, ResponseRuleSetConstants.START_EXPR);
            addToken(false, ResponseRuleSetConstants.RESPONSE_RULE_SET);
            // The same variables are passed on to the conditions so each action value can be
            // quoted according to its variable's type.
            ContentNode[] responseRuleSetVariables = (ContentNode[]) ruleSet.getAttribute(AttributeKey.VARIABLES);
            buildVariables(responseRuleSetVariables);

            ContentNode[] responseConditions = (ContentNode[]) ruleSet.getAttribute(AttributeKey.RESPONSE_CONDITIONS);

            // After the conditions, three closing tokens close, in order, the conditions group,
            // the let expression opened by buildVariables and the outer rule-set expression; the
            // last condition was already closed by its last action.
            buildResponseConditions(responseConditions, responseRuleSetVariables);
            //Now add the closing tokens.
            addToken(false, ResponseRuleSetConstants.END_EXPR);
            addToken(false, ResponseRuleSetConstants.END_EXPR);
            addToken(false, ResponseRuleSetConstants.END_EXPR);
        }

        return ruleSetLanguage.toString();
    }

    /**
     * Writes one line per variable. The first variable shares the opening line and the others are
     * indented three tabs. The last variable also closes the parameter list; without variables the
     * list is closed at once.
     */
    private static void buildVariables(ContentNode[] responseRuleSetVariables) {
        addValue(false, LINE_SEPERATOR);
        addValue(false, TAB);
        addToken(false, ResponseRuleSetConstants.START_EXPR);
        // The let expression opened here stays open until the entry point writes its closing
        // tokens.
        addToken(true, ResponseRuleSetConstants.LET);
        addToken(false, ResponseRuleSetConstants.START_BINDING);
        // No last variable closes an empty binding, so it is closed here.
        if (responseRuleSetVariables == null || responseRuleSetVariables.length == 0) {
            addToken(false, ResponseRuleSetConstants.END_BINDING);
            addValue(false, LINE_SEPERATOR);
            return;
        }

        for (ContentNode variable : responseRuleSetVariables) {

            if (!variable.equals(responseRuleSetVariables[0])) {
                addValue(false, TAB);
                addValue(false, TAB);
                addValue(false, TAB);
            }
            String variableName = (String) variable.getAttribute(AttributeKey.VARIABLE_NAME);
            VariableType variableType = (VariableType) variable.getAttribute(AttributeKey.VARIABLE_TYPE);
            String defaultValue = (String) variable.getAttribute(AttributeKey.VARIABLE_DEFAULT_VALUE);
            String minValue = (String) variable.getAttribute(AttributeKey.VARIABLE_MIN_VALUE);
            String maxValue = (String) variable.getAttribute(AttributeKey.VARIABLE_MAX_VALUE);

            // The name is written before its own expression, which holds the type token and then
            // any default, min and max entries.
            addValue(true, variableName);
            addToken(false, ResponseRuleSetConstants.START_EXPR);
            // A type that matches none of the four cases writes no type token.
            if (variableType == VariableType.INTEGER) {
                addToken(true, ResponseRuleSetConstants.VAR_INTEGER);
            } else if (variableType == VariableType.DOUBLE) {
                addToken(true, ResponseRuleSetConstants.VAR_DECIMAL);
            } else if (variableType == VariableType.BOOLEAN) {
                addToken(true, ResponseRuleSetConstants.VAR_BOOLEAN);
            } else if (variableType == VariableType.STRING) {
                addToken(true, ResponseRuleSetConstants.VAR_STRING);
            }

            // Only build these elements if we have data.
            if (defaultValue != null) {
                addToken(true, ResponseRuleSetConstants.DEFAULT_VAL);
                // String and boolean type default values are wrapped with double quotes.
                if (variableType == VariableType.STRING || variableType == VariableType.BOOLEAN) {
                    addValue(false, "\"" + defaultValue + "\"");
                } else {
                    addValue(false, defaultValue);
                }
            }
            // Min and max are written unquoted whatever the type, each preceded by a space so it
            // stays apart from the value before it.
            if (minValue != null) {
                addValue(false, " ");
                addToken(true, ResponseRuleSetConstants.MIN_VAL);
                addValue(false, minValue);
            }
            if (maxValue != null) {
                addValue(false, " ");
                addToken(true, ResponseRuleSetConstants.MAX_VAL);
                addValue(false, maxValue);
            }
            // Closes this variable's own expression; the last variable also closes the binding
            // list opened at the top.
            addToken(false, ResponseRuleSetConstants.END_EXPR);
            if (variable.equals(responseRuleSetVariables[responseRuleSetVariables.length - 1])) {
                addToken(false, ResponseRuleSetConstants.END_BINDING);
            }
            addValue(false, LINE_SEPERATOR);
        }
    }

}
