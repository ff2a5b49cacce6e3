package com.dorlera.exam.mathequation;

import com.mathex.renderer.component.MathEXRenderer;
import com.dorlera.exam.mathequation.util.ColorUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * This class is the MathRenderer which is used for rendering a mathematical equation.
 * 
 */
public final class MathRenderer extends JPanel {

    /**
     * Cached here only; the renderer never receives it. Null until the first setMathML call, then
     * the last value passed.
     */
    private String contentMathML;

    private MathEXRenderer renderer;


    /**
     * Creates a new MathRenderer.
     * 
     */
    public MathRenderer() {
        // renderer is null while this super constructor runs, hence the null checks in the
        // overrides below.
        super(new BorderLayout());
        renderer = new MathEXRenderer();
       
        renderer.setAutoSize(true);
        renderer.setReportLevel(3);
        add(renderer, BorderLayout.CENTER);

        // Every resize re-runs layout so the panel follows the auto-sized renderer.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                super.componentResized(e);
                revalidate();
            }
        });
    }

    /**
     * Adds a mouse listener to the inner rendering component.
     * 
     * @param l
     *            the mouse listener
     */
    public void addInnerComponentMouseListener(MouseListener l) {
    	// The renderer fills the centre, so mouse events over the equation reach it rather than
    	// this panel.
    	renderer.addMouseListener(l);
    }
    
	/**
	 * Returns the alignment along the x axis.
	 * 
	 * @return <code>float</code>
	 */
    @Override
    public float getAlignmentX() {
        return renderer!=null ? renderer.getAlignmentX() : super.getAlignmentX();
    }

	/**
	 * Returns the alignment along the y axis.
	 * 
	 * @return <code>float</code>
	 */
    @Override
    public float getAlignmentY() {
        return renderer!=null ? renderer.getAlignmentY() : super.getAlignmentY();
    }

	/**
	 * Returns the contentMathML for of the MathRenderer
	 * 
	 * @return <code>String</code> that encapsulates mathml that represents the
	 *         rendered image.
	 */
    public String getContentMathML() {
        return contentMathML;
    }

	/**
	 * Returns the height of the <code>MathRenderer</code>.
	 * 
	 * @return int
	 */
    @Override
    public int getHeight() {
        // Reports the inner renderer's height, not this panel's, once the renderer exists;
        // getWidth does the same.
        return renderer!=null ? renderer.getHeight() : super.getHeight();
    }

	/**
	 * @return Max <code>Dimension</code> for the <code>MathRenderer</code>.
	 */
	@Override
	public Dimension getMaximumSize() {
		return renderer != null ? renderer.getMaximumSize() : super.getMaximumSize();
	}

	/**
	 * @return Min <code>Dimension</code> for the <code>MathRenderer</code>.
	 */
    @Override
    public Dimension getMinimumSize() {
        return renderer!=null ? renderer.getMinimumSize() : super.getMinimumSize();
    }

	/**
	 * Returns the presentationMathML of the MathRenderer
	 * 
	 * @return <code>String</code> that encapsulates mathml that represents the
	 *         rendered image.
	 */
    public String getPresentationMathML() {
        // Read back from the renderer, unlike the content markup, which comes from the local
        // cache.
        return renderer.getMmlPresent();
    }

	/**
	 * @return Preferred <code>Dimension</code> for the
	 *         <code>MathRenderer</code>.
	 */
    @Override
    public Dimension getPreferredSize() {
        return renderer!=null ? renderer.getPreferredSize() : super.getPreferredSize();
    }

	/**
	 * Returns the width of the <code>MathRenderer</code>.
	 * 
	 * @return int.
	 */
    @Override
    public int getWidth() {
        return renderer!=null ? renderer.getWidth() : super.getWidth();
    }

	/**
	 * Set to auto align the <code>MathRenderer</code>.
	 * 
	 * @param autoAlign
	 *            auto or manual alignment of rendered equation.
	 */
    public void setAutoAlign(boolean autoAlign) {
        renderer.setAutoAlign(autoAlign);
    }

	/**
	 * Set the font size of the <code>MathRenderer</code>
	 * 
	 * @param fontSize
	 *            the font size (pt)
	 * @exception RuntimeException
	 *                is thrown if font size is less than zero or greater
	 *                than 76.
	 */
	public void setFontSize(int fontSize) {
		// Valid range is 0 to 76 inclusive. Example: 20 is passed on as "20pt".
		if (fontSize < 0) {
			throw new RuntimeException("Font size cannot be negative.");
		}
		if (fontSize > 76) {
			throw new RuntimeException("Font size must be less than or equal to 76.");
		}
		renderer.setFontSize(fontSize + "pt");
	}

    /**
     *
     * When enabled, renders using anti-aliased font, when disabled uses standard font.
     * 
     * @param antialias If True then anti-aliasing font rendering is used. If False, standard font is used.
     */
    public void setAntiAlias(boolean antialias){
        renderer.setAntiAlias(antialias);
    }
    /**
     * Set the anti-aliased font size of the <code>MathRenderer</code>
     * 
     * @param antiAliasFontSize
     *            the font size (pt)
     */
    public void setAntiAliasFontSize(int antiAliasFontSize) {
        // No range check here, unlike setFontSize. Example: 10 becomes "10pt".
        renderer.setAntiAliasFontSize(antiAliasFontSize + "pt");
    }

    /**
     * Set the background color of <code>MathRenderer</code>
     * 
     * @param mathBackground
     *            the new background color.
     */

    public void setMathBackground(Color mathBackground) {
        // No null check here, unlike MathEditor.setBackgroundColor; the value goes to ColorUtil as
        // given.
        String mathBackgroundStr = ColorUtil.colorToString(mathBackground);
        renderer.setMathBackground(mathBackgroundStr);
    }

    /**
     * Returns the background color.
     * 
     * @return <code>String</code>
     */
    public String getMathBackground() {
        return  renderer.getMathBackground();
    }

    /**
     *  Set font color of the <code>MathRenderer</code>
     * 
     * @param mathColor
     *            the new color.
     *
     */
    public void setMathColor(Color mathColor) {
        String mathColorStr = ColorUtil.colorToString(mathColor);
	 	renderer.setMathColor(mathColorStr);
    }
    

	/**
	 * Returns the color.
	 * 
	 * @return <code>String</code>
	 */
    public String getMathColor() {
        return renderer.getMathColor();
    }

    /**
     * Sets the MathML value for the <code>MathRenderer</code>. XMNM MathML
     * markup.
     * 
     * @param presentationMathML
     *            the new mathml markup AND displays this value in the MathRenderer
     * @param contentMathML
     *            the content mathml markup.
     * @throws RuntimeException
     *             if math ml cannot be null.
     */
    public void setMathML(final String presentationMathML,  final String contentMathML) {
        // Both arguments are checked before anything is stored, so a rejected call leaves the
        // cached content and the display unchanged.
        if (presentationMathML==null) {
            throw new RuntimeException("presentationMathML cannot be null.");
        } else if (contentMathML==null) {
            throw new RuntimeException("contentMathML cannot be null.");
        } else {
            this.contentMathML = contentMathML;
            renderer.setMmlPresent(presentationMathML);
        }
    }
}
