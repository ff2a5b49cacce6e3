package com.dorlera.exam.module.core.ui.components.sortabletable;

import com.dorlera.exam.module.core.content.VerticalAlignment;

/**
 * Settings of one table column, as an HTML colgroup gives them.
 */
public final class ColumnGroup {
    private final String width;
    private final SortType sortType;
    private final VerticalAlignment verticalAlignment;

    /**
     * @param width the width in pixels ("120"), or "NN%"; null for none
     * @param sortType how the column sorts; null if it cannot be sorted
     * @param verticalAlignment the alignment of the column's cells; null for middle
     */
    public ColumnGroup(String width, SortType sortType, VerticalAlignment verticalAlignment) {
        this.width = width;
        this.sortType = sortType;
        this.verticalAlignment = verticalAlignment;
    }

    public String getWidth() {
        return width;
    }

    public SortType getSortType() {
        return sortType;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }
}
