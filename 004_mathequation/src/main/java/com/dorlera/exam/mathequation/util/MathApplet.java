/*
 * Hosts a MathEditor in an applet, with a tabbed strip of its palettes below it, and exposes
 * methods that read and write its MathML, set its font size and export its drawing as PNG bytes.
 * init builds the UI once on the Swing event thread and applies the "fontSize" applet parameter.
 * stop drops the editor, so the other methods depend on init having run since the last stop.
 * GetImage wraps getImageFromEditor in a bounded retry loop.
 */
package com.dorlera.exam.mathequation.util;

import com.dorlera.exam.mathequation.MathEditor;
import com.dorlera.exam.mathequation.MathMLType;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MathApplet extends Applet {
	private MathEditor editor;
	private static final int RETRY_COUNT = 20;
	
	@Override
	public void stop() {
		// Clearing the field lets a later init build the UI again, because init only builds it
		// while editor is null.
		editor = null;
		removeAll();
	}
	
	@Override
	public void init() {
		System.out.println("In Init");
		
		final String fontSizeStr = getParameter("fontSize");
		
		try {
	            // invokeAndWait blocks until the panel is built on the event thread; any failure
	            // there is only logged, so init always returns normally.
	            SwingUtilities.invokeAndWait(new Runnable() {
	            
	            	@Override
	            	public void run() {
	            		if ( editor == null ) {
	            			System.out.println("Generating UI");
		            		editor = new MathEditor();
		            		// This must follow the assignment above because SetFontSize calls into
		            		// editor; a missing parameter is only logged.
		            		SetFontSize(fontSizeStr);
		            		
		            		JPanel panel = new JPanel(new BorderLayout());
		            		panel.add(editor, BorderLayout.CENTER);
		            		panel.add(createPalettePanel(editor), BorderLayout.SOUTH);
		            		panel.setName("DialogPanel");
		                	panel.setBackground(Color.WHITE);

		                    // The same 900x400 value is set as size, minimum and preferred size,
		                    // so the applet's layout gives the panel that area.
		                    Dimension d = new Dimension(900,400);
		                    panel.setSize(d);
		            		panel.setMinimumSize(d);
		            		panel.setPreferredSize(d);
		                	
		                	add(panel);
	            		}
	            	}
            	});
	            
	        } catch (Exception e) { 
	            System.err.println("createGUI didn't complete successfully. " + e);
	        }
	}
	
	/**
	 * Each failure here is thrown, and GetImage treats every such failure as a reason to retry.
	 */
	private byte[] getImageFromEditor() {
		if ( editor == null ) {
			System.out.println("No editor found!");
			throw new RuntimeException("No editor found!");
		}
		
		try	{
			// A failure to clear the cursor is logged and does not stop the export.
			editor.clearCursor();
		} catch(Exception ex) {
			System.out.println("Failed to clear cursor.");
		}
		// The cast assumes the editor's Image is a RenderedImage; any other type throws
		// ClassCastException, which GetImage also retries.
		RenderedImage bufferedImage = (RenderedImage)editor.getImage();
		if ( bufferedImage == null ) {
			System.out.println("No image found from editor. ");
			throw new RuntimeException("No image found from editor. ");
		}
		
		byte[] imageInByte = null;
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
           
            // The stream is closed by try-with-resources after its bytes have been copied out.
            ImageIO.write(bufferedImage, "png", outputStream);
            outputStream.flush();
            imageInByte = outputStream.toByteArray();
             
        } catch (IOException ex) {
        	System.out.println(ex);
        	throw new RuntimeException(ex);
        }
        
        return imageInByte;
	}
	
	public byte[] GetImage() {
		System.out.println("GetImage called");
		byte[] imageInByte = null;
		
		int count = 0;
		// No delay between attempts. Success sets count to RETRY_COUNT to end the loop. The throw
		// fires when count reaches RETRY_COUNT, so at most RETRY_COUNT attempts are made.
		while ( count < RETRY_COUNT ) {
			try	{
				imageInByte = getImageFromEditor();
				count = RETRY_COUNT;
			} catch(Exception e) {
				// Any failure is retried until the attempts run out.
				count ++;
				e.printStackTrace(System.out);
				System.out.println("failed to get image, retrying. ");
				if ( count == RETRY_COUNT ) {
					throw new RuntimeException("Unable to retrieve image");
				}
			}
		}
        
        return imageInByte;
	}
	
	public void SetMathML(String MathMLMarkup) {
		System.out.println("SetMathML called");
		editor.setMathMl(MathMLMarkup);
	}
	
	public String GetMathML() {
		System.out.println("GetMathML called");
		// PRESENTATION selects getMmlPresent in MathEditor; GetMathMLContent below passes CONTENT
		// instead.
		return editor.getMathMl(MathMLType.PRESENTATION);
	}
	public String GetMathMLContent() {
		System.out.println("GetMathML content called");
		return editor.getMathMl(MathMLType.CONTENT);
	}
	/**
	 * A non-numeric string such as "12pt" fails in parseInt, and a value such as 80 fails in
	 * MathEditor's 0 to 76 check; both failures are caught and logged, leaving the size unchanged.
	 */
	public void SetFontSize(String FontSize) {
		if (FontSize != null) {
			System.out.println("Font size set to: " + FontSize);
			try {
				int fontSizeInt = Integer.parseInt(FontSize);
				editor.setFontSize(fontSizeInt);
			} catch (Exception e) {
				System.out.println("Error setting font size to: " + FontSize + " error:" + e.getMessage());
			}
		} else {
			System.out.println("Font size was null");
		}
	}
	
	/**
	 * Adds one tab per palette name, titled with that name and holding the palette inside a scroll
	 * pane.
	 */
	private static JComponent createPalettePanel(MathEditor editor) {
		JTabbedPane panel = new JTabbedPane();
        panel.setName("PalettePanel");
    	panel.setBackground(Color.WHITE);
    	panel.setPreferredSize( new Dimension(100,300) );
        
        // -- fill palette panel --
        Iterable<String> palettes = editor.getPaletteNames();
        for (String palette : palettes) {
            JScrollPane scrollPanel = new JScrollPane();
            scrollPanel.setPreferredSize( new Dimension(100,500));
            JComponent palettePanel = editor.getPalette(palette);
            palettePanel.setBackground(Color.WHITE);
        	scrollPanel.getViewport().add(palettePanel);
            panel.add(scrollPanel, palette);
        }
        
        return panel;
    }
}
