package vue.exam.core.content;

/**
 * The operation of a logical operator node.
 */
public enum BooleanOperation {
    AND,
    OR,
    NOT
}
