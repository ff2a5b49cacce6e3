/*
 * Fixed remarks for element documentation. Each constant holds one sentence, returned by
 * getComment, stating how the QTI DTD and the compiler each treat an element or attribute.
 */
package com.dorlera.exam.compiler.parsers.qti;

/**
 * Standard comments for the element documentation.
 */
public enum QTICommentEnum {
    DTD_INVALID("Not valid according to the QTI DTD."),
    AUTH_DEF_NOT_REQUIRED("Not required by the authoring definition."),
    DTD_REQUIRED("Required by the QTI DTD."),
    COMPILER_REQUIRED_DTD_NOT_REQUIRED("Required by the compiler, though not by the QTI DTD."),
    DTD_VALID_COMPILER_INVALID("Valid according to the QTI DTD, but not accepted by the compiler.");

    private final String comment;

    QTICommentEnum(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
