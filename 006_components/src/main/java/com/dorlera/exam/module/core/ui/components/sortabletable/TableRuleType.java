package com.dorlera.exam.module.core.ui.components.sortabletable;

/**
 * Grid lines drawn between cells, as the HTML rules attribute names them.
 */
public enum TableRuleType {
    NONE,
    GROUPS,
    ROWS,
    COLS,
    ALL
}
