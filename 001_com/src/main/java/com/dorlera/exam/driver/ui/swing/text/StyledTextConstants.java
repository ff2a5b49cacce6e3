package com.dorlera.exam.driver.ui.swing.text;

import com.dorlera.exam.driver.ui.swing.text.zoom.ZoomCommand;
import com.dorlera.exam.driver.ui.swing.text.zoom.ZoomFontCommand;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.text.StyleConstants;

import vue.exam.driver.ui.swing.text.FormattingControlWord;

/**
 * Constants shared by the styled text documents and the formatting readers.
 */
public final class StyledTextConstants {

    /**
     * HTML align values that align an image or object vertically, by lower-case name.
     */
    public static final Map<String, FormattingControlWord> VERTICAL_ALIGNMENTS;

    /**
     * HTML align values that align a paragraph, by lower-case name, as StyleConstants alignments.
     */
    public static final Map<String, Integer> HORIZONTAL_ALIGNMENTS;

    /**
     * Placeholder component for math expressions and objects until the driver puts theirs in.
     */
    public static final Component DEFAULT_COMPONENT = new JLabel();

    /**
     * Commands applied by StyledTextDocument.applyZoomFactor to each element.
     */
    public static final List<ZoomCommand> ZOOM_COMMANDS = Collections.<ZoomCommand>singletonList(new ZoomFontCommand());

    static {
        final Map<String, FormattingControlWord> vertical = new HashMap<String, FormattingControlWord>();
        vertical.put("top", FormattingControlWord.VA_TOP);
        vertical.put("middle", FormattingControlWord.VA_MIDDLE);
        vertical.put("bottom", FormattingControlWord.VA_BOTTOM);
        vertical.put("baseline", FormattingControlWord.VA_BASELINE);
        vertical.put("texttop", FormattingControlWord.VA_TEXTTOP);
        vertical.put("absmiddle", FormattingControlWord.VA_ABSMIDDLE);
        vertical.put("absbottom", FormattingControlWord.VA_ABSBOTTOM);
        VERTICAL_ALIGNMENTS = Collections.unmodifiableMap(vertical);

        final Map<String, Integer> horizontal = new HashMap<String, Integer>();
        horizontal.put("left", StyleConstants.ALIGN_LEFT);
        horizontal.put("center", StyleConstants.ALIGN_CENTER);
        horizontal.put("right", StyleConstants.ALIGN_RIGHT);
        horizontal.put("justify", StyleConstants.ALIGN_JUSTIFIED);
        HORIZONTAL_ALIGNMENTS = Collections.unmodifiableMap(horizontal);
    }

    private StyledTextConstants() {
    }
}
