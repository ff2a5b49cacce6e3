package com.dorlera.exam.mathequation;

import com.mathex.editor.component.MathEXEditor;
import com.mathex.editor.component.MathEXPalette;
import com.dorlera.exam.mathequation.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This is the MathEditor class which is used to create/change a mathematical equation.
 * 
 */
public final class MathEditor  extends JPanel {

    /**
     * Filled once in the constructor; getPalette accepts only names held here, compared
     * case-sensitively.
     */
    private final List<String> paletteNames; 
    
    /**
     * One shared border instance with 5 pixels of padding on each side.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    private static final Category LOG = Logger.getLogger(MathEditor.class);

    private MathEXEditor editor;


    /**
     * Creates a new MathEditor.
     * 
     */
    public MathEditor() {
        // While this super constructor runs, editor is still null, which is why the size and font
        // overrides below check for null.
        super(new BorderLayout());
        paletteNames = new ArrayList<>(20);
        editor = new MathEXEditor();
        editor.setAutoSize(true);
        editor.setReportLevel(3);
        editor.setBorder(EMPTY_BORDER);

        // Names come from one space-separated string. Consecutive spaces would add empty entries,
        // which getPalette rejects through its empty-name check.
        paletteNames.addAll(Arrays.asList(editor.getPaletteNames().split(" ")));
        add(editor, BorderLayout.CENTER);
    }

	/**
	 * Return the image used in the MathEditor.
	 * 
	 * @return <code>Image</code> encapsulated by the <code>MathEditor</code>. Note,
	 *         may return null to inform that nothing on screen.
	 */
    public Image getImage() {
        return editor.getImage();
    }
    
    /**
	 * Clear cursor.
	 */
    public void clearCursor() {
        // MathApplet calls this before capturing the image.
        editor.setMmlPosition(-1,-1);
    }
    
	/**
	 * Returns MathML representation of current rendered image
	 * Default:
	 * the default content markup. Uses CONTENT MMLType.
	 * 
	 * @return <code>String</code> that encapsulates mathml that represents the
	 *         rendered image.
	 */
    public String getMathMl() {
        return getMathMl(MathMLType.CONTENT);
    }

	/**
	 * Returns MathML representation of current rendered image
	 * 
	 * @param mmlType
	 *            the Math ML type
	 * @return <code>String</code> that encapsulates mathml that represents the
	 *         rendered image.
	 */
    public String getMathMl(MathMLType mmlType) {
        // Only CONTENT gives content markup. Any other value, including null, gives presentation
        // markup; equals is called on the constant, so null does not throw.
        return MathMLType.CONTENT.equals(mmlType) ? editor.getMmlContent() : editor.getMmlPresent(); 
    }

	/**
	 * @return Max <code>Dimension</code> for the <code>MathEditor</code>.
	 */
	@Override
	public Dimension getMaximumSize() {
		// Falls back to the panel's own size while editor is unassigned during construction.
		return editor != null ? editor.getMaximumSize() : super.getMaximumSize();
	}

	/**
	 * @return Min <code>Dimension</code> for the <code>MathEditor</code>.
	 */
    @Override
    public Dimension getMinimumSize() {
        return editor!=null ? editor.getMinimumSize() : super.getMinimumSize();
    }

	/**
	 * @return Preferred <code>Dimension</code> for the <code>MathEditor</code>.
	 */
    @Override
    public Dimension getPreferredSize() {
        return editor!=null ? editor.getPreferredSize() : super.getPreferredSize();
    }
    
	/**
	 * Returns the requested palette as a <code>JComponent</code>.
	 * 
	 * @param paletteName
	 *            The name of the palette requested. Must match a value returned
	 *            by {@link #getPaletteNames()} in case sensitive manner
	 * @return A <code>JComponent</code> representation of the requested palette
	 * @throws RuntimeException
	 *             is thrown when the requested palette is not known (see
	 *             {@link #getPaletteNames()})
	 */
    public JComponent getPalette(final String paletteName) {

        LOG.debug("getPalette() called with param [" +  paletteName + "].");

        // Null and empty names are rejected before the lookup, so the editor only ever receives a
        // listed name.
        if (paletteName==null || paletteName.isEmpty()) {
			throw new RuntimeException("Palette name cannot be empty.");
        } else if(!paletteNames.contains(paletteName)) {
			throw new RuntimeException("Unknown palette '" + paletteName + "'.");
        } else {
            MathEXPalette palette = editor.getPalette(paletteName);
            // Every palette handed out has drag events disabled, including on repeated requests
            // for the same name.
            palette.enableDragEvents(false);
            return palette;
        }
    }

	/**
	 * Returns all palette names that are known to the <code>MathEditor</code>.
	 * 
	 * @return list of defined palette names
	 */
    public List<String> getPaletteNames() {
        // Read-only view, so callers cannot change the set of names that getPalette accepts.
        return Collections.unmodifiableList(paletteNames);
    }

	/**
	 * Returns version identifier of MathEX.
	 * 
	 * @return A <code>String</code> containing the version identifier
	 */
    public String getVersion() {
        return editor.getVersion();
    }
    
	/**
	 * It identify if mathfield is empty or not
	 * 
	 * @return <code>Boolean</code> containing true or false
	 * True means mathfield is empty
	 * False means mathfield is not empty
	 */
    public boolean isEmpty() {
        return editor.isEmpty();
    }
    

	/**
	 * Clears the content and resets the history of the MathEditor.
	 */
    public void reset() {
        // Clears the content and the history together, so earlier edits are not left in the
        // history after a reset.
        editor.setEmpty();
        editor.resetHistory();
    }

	/**
	 * Set the background color of <code>MathEditor</code>
	 * 
	 * @param color
	 *            the new background color.
	 * @throws RuntimeException
	 *             if color is <b>null</b>
	 */
	public void setBackgroundColor(Color color) {
		if (color == null) {
			throw new RuntimeException("color cannot be null.");
		} else {
			// ColorUtil converts the color to the string form the editor takes. Null is rejected
			// above and never reaches it.
			editor.setMathBackground(ColorUtil.colorToString(color));
		}
	}

	/**
	 * Set font color of the <code>MathEditor</code>
	 * 
	 * @param color
	 *            the new color.
	 * @throws RuntimeException
	 *             if color is <b>null</b>
	 */
	public void setColor(Color color) {
		if (color == null) {
			throw new RuntimeException("color cannot be null.");
		} else {
			editor.setMathColor(ColorUtil.colorToString(color));
		}
	}

	/**
	 * Set the font of the <code>MathEditor</code>
	 * 
	 * @param font
	 *            the new font.
     * @throws RuntimeException
     *             if font is <b>null</b>
     */
    @Override
    public void setFont(final Font font) {
    	if ( font == null) {
			throw new RuntimeException("font cannot be null.");
		} else {
			// JComponent can call setFont during super construction, before editor exists, so the
			// editor is only updated once it has been assigned.
			super.setFont(font);
            if ( editor != null ) {
                editor.setFontSize(font.getSize() + "pt");
            }
		}
    }
   

	/**
	 * Set the font size of the <code>MathEditor</code>
	 * 
	 * @param fontSize
	 *            the font size (pt)
	 * @exception RuntimeException
	 *                is thrown if font size is less than zero or greater
	 *                than 76.
	 */
	public void setFontSize(int fontSize) {
		// Valid range is 0 to 76 inclusive, and 0 is accepted. Example: 12 is passed on as "12pt".
		if (fontSize < 0) {
			throw new RuntimeException("Font size cannot be negative.");
		}
		if (fontSize > 76) {
			throw new RuntimeException("Font size must be less than or equal to 76.");
		}
		editor.setFontSize(fontSize + "pt");
	}

	/**
	 * Sets the MathML value for the <code>MathEditor</code>. XMNM MathML
	 * markup.
	 * 
	 * @param mathMl
	 *            the new mathml markup.
	 * @throws RuntimeException
	 *             if math ml cannot be null.
	 */
	public void setMathMl(String mathMl) {
		// Only null is rejected. Empty or malformed markup goes to the editor unchecked.
		if (mathMl == null) {
			throw new RuntimeException("mathMl cannot be null.");
		}
		editor.setMmlContent(mathMl);
	}

}
