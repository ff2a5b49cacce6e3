/*
 * Supplies a Swing styled editor kit whose view factory maps document elements to custom views.
 * Paragraphs, icons and embedded components get their own view classes. Every other named element
 * is built by a stock StyledEditorKit factory, and any LabelView it returns is swapped for
 * PVLabelView.
 */
package com.dorlera.exam.module.core.ui.components.common;

import com.dorlera.exam.module.core.util.ComponentReferenceView;
import com.dorlera.util.Validator;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public final class StyledTextEditorKit extends StyledEditorKit {
    /**
     * Held in a static field, so every kit instance returns this one factory; its only state is
     * the delegate factory below.
     */
    private static final ViewFactory defaultFactory = new StyledTextViewFactory();

    public ViewFactory getViewFactory() {
        return defaultFactory;
    }

    private final static class StyledTextViewFactory implements ViewFactory {
        /**
         * Delegate for element kinds not matched by name below, such as sections and content runs.
         */
        private final ViewFactory viewFactory = new StyledEditorKit().getViewFactory();

        public View create( Element elem ) {
            Validator.notNull( "elem", elem );

            View view = null;

            String kind = elem.getName();
            // An element with a null name skips every branch and yields a null view.
            if( kind != null ) {
                if( kind.equals( AbstractDocument.ParagraphElementName ) ) {
                    return new PVParagraphView( elem );

                } else if( kind.equals( StyleConstants.IconElementName ) ) {
                    return new ImageView( elem );

                } else if( kind.equals( StyleConstants.ComponentElementName ) ) {
                    return new ComponentReferenceView( elem );

                } else {
                    // Label views from the default factory are replaced by our own label view
                    view = viewFactory.create( elem );
                    if( view instanceof LabelView ) {
                        view = new PVLabelView( elem );
                    }
                }
            }

            return view;
        }
    }
}
