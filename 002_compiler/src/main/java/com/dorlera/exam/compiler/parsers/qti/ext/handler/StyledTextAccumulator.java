package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

import javax.swing.text.Style;

import vue.exam.driver.ui.util.Anchor;

/**
 * Gathers the text of one block of material (the HTML of its text elements, their styles and
 * layout settings) and makes one TEXT page component of it.
 */
public interface StyledTextAccumulator {

    /** The page component indexes of a text that holds no components. */
    Integer[] NO_PAGE_COMPONENTS = new Integer[0];

    void append(String text, String label, Logger logger);

    void append(String text, String label, Logger logger, Style textStyleDefaults, Integer[] pageComponentIndeces);

    String getTextBuffer();

    /**
     * Starts a new block: drops whatever was gathered.
     */
    void init();

    /**
     * True once a text element was given, so a TEXT component can be made.
     */
    boolean isPrepared();

    void makeStyledTextNode(QTIParserContext context, Logger logger);

    /** Returns the previous anchor. */
    Anchor setAnchor(Anchor anchor);

    /** Returns the previous value. */
    Integer setComponentHeight(Integer componentHeight);

    /** Returns the previous value. */
    Integer setComponentWidth(Integer componentWidth);

    /** Returns the previous value. */
    Integer setFirstLineIndent(Integer firstLineIndent);

    /** Returns the previous value. */
    Integer setMinHeight(Integer minHeight);

    /** Returns the previous value. */
    Integer setMinWidth(Integer minWidth);

    void setTextElement(Element element);
}
