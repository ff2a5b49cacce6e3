package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

import javax.swing.text.Style;

import vue.exam.driver.ui.util.Anchor;

/**
 * Gathers the formatted text of the text elements of one material block, and makes one styled
 * TEXT page component of it at the block's end. The setters return the value they replace.
 */
public interface StyledTextAccumulator {

    /**
     * The page component indexes of text with no page components inside it.
     */
    Integer[] NO_PAGE_COMPONENTS = new Integer[0];

    void append(String text, String label, Logger logger);

    void append(String text, String label, Logger logger, Style textStyleDefaults, Integer[] pageComponentIndeces);

    String getTextBuffer();

    /**
     * Starts a new block.
     */
    void init();

    /**
     * True once a text element has been given for the block.
     */
    boolean isPrepared();

    void makeStyledTextNode(QTIParserContext context, Logger logger);

    /**
     * Keeps the place of the text made next in its layout block: after the components placed there
     * so far. Called when the block's first text element opens.
     */
    void setLayoutPlace(QTIParserContext context);

    Anchor setAnchor(Anchor anchor);

    Integer setComponentHeight(Integer componentHeight);

    Integer setComponentWidth(Integer componentWidth);

    Integer setFirstLineIndent(Integer firstLineIndent);

    Integer setMinHeight(Integer minHeight);

    Integer setMinWidth(Integer minWidth);

    void setTextElement(Element element);
}
