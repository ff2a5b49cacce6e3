package com.dorlera.exam.module.core.ui.components.sortabletable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * How a sortable column compares its cells. Both compare the cell text without its markup.
 */
public enum SortType {
    /** Text in the order of the locale. */
    TEXT {
        @Override
        public Comparator<SortableTableModel.TableColumnData> getComparator(Locale locale) {
            final Collator collator = Collator.getInstance(locale);
            return (a, b) -> collator.compare(text(a), text(b));
        }
    },
    /** Numbers; cells that are not numbers come after them. */
    NUMERIC {
        @Override
        public Comparator<SortableTableModel.TableColumnData> getComparator(Locale locale) {
            return Comparator.comparingDouble(SortType::number);
        }
    };

    public abstract Comparator<SortableTableModel.TableColumnData> getComparator(Locale locale);

    private static String text(SortableTableModel.TableColumnData data) {
        return data == null || data.getContent() == null ? "" : data.getContent().replaceAll("<[^>]*>", "").trim();
    }

    private static double number(SortableTableModel.TableColumnData data) {
        try {
            return Double.parseDouble(text(data));
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }
}
