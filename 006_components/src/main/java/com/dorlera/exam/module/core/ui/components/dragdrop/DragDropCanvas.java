package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A canvas for drag and drop.  You must call setVisualComponents on this class to supply the
 * collection of child components at runtime.
 * <p>
 * This component includes a drag layer on which visual components may be re-parented
 * for dragging to another layer than their original parent.
 */
public final class DragDropCanvas extends TokenSource implements CanvasContainer{
    /**
     * The drag layer is fixed for the canvas's lifetime. It is added as a child in the
     * constructor.
     */
    private final DragLayer dragLayer;
    private List<VisualComponent> visualComponents;

    /**
     * Creates a new instance with a default drag layer.
     */
    public DragDropCanvas(){
        this( new DragLayer());
    }

    /**
     * Creates a new instance with a caller-supplied drag layer instance.
     * @param dragLayer the drag layer implementation.
     */
    public DragDropCanvas( DragLayer dragLayer ){
        setName( "DragDropCanvas" );
        this.dragLayer = dragLayer;
        // The drag layer is added at construction, so components can be re-parented onto it while
        // dragging.
        add( dragLayer, DRAG_LAYER );
        configureListeners();
    }

    /**
     * Applies fonts, colors, etc. to the GUI components.
     */
    @Override
    protected void applyRuntimeConfiguration(){
        applyBorder();
    }

    /**
     * Populates child controls from content model.
     */
    @Override
    public void buildComponentFromContentModel(){
        applyBorder();
        applyBackgroundColor();
        // Both attributes must hold Boolean values; any other type fails with ClassCastException.
        setShiftingEnabled(( Boolean )getContentNode().getAttribute( DragDropAttributeKey.SHIFTING_ENABLED ));
        setSingleUseTokens(( Boolean )getContentNode().getAttribute( DragDropAttributeKey.SINGLE_USE_TOKENS ));
    }

    /**
     * Sets the preferred size represented by the maximum extents of the encapsulated components.
     */
    @Override
    public void calcPreferredSize(){
        setPreferredSize( calcMaxExtents());
    }

    private void configureListeners(){
    }

    /**
     * Overridden to ensure the drag layer is sized to match the drag and drop component.
     */
    @Override
    public void doLayout(){
        super.doLayout();
        Rectangle bounds = new Rectangle( 0, 0, getWidth(), getHeight());
        // Keeps the drag layer covering the same rectangle as the canvas after every layout.
        dragLayer.setBounds( bounds );
    }

    /**
     * Returns the name(s) of the allowable content model children.
     * @return the content model component name.
     */
    @Override
    protected String getAllowedChildComponents(){
        return "VisualComponents (and descendants)";
    }

    /**
     * Returns the list of active targets on the canvas.
     * @return the list (empty if there are none).
     */
    public List<Target> getTargets(){
        return getVisualComponentsOfType( Target.class );
    }

    /**
     * Returns the list of active tokens on the canvas.
     * @return the list (empty if there are none).
     */
    public List<Token> getTokens(){
        return getVisualComponentsOfType( Token.class );
    }

    /**
     * Returns the list of active tokensources on the canvas.
     * @return the list (empty if there are none).
     */
    public List<TokenSource> getTokenSources(){
        return getVisualComponentsOfType( TokenSource.class );
    }

    private <T extends VisualComponent> List<T> getVisualComponentsOfType( Class<T> clazz ){
        List<T> components = new ArrayList<T>();
        // setVisualComponents must have been called first, or this throws NullPointerException.
        for( VisualComponent visualComponent : visualComponents ){
            // Matches the exact class only, so instances of subclasses are left out. A subclass of
            // Token, for example, is not returned by getTokens.
            if( visualComponent.getClass().equals( clazz )){
                components.add(( T )visualComponent );
            }
        }

        return components;
    }

    /**
     * Overridden to identify allowed child components.
     * @param comp the component to validate as a content child.
     * @return true if the component is, indeed, OK.
     */
    @Override
    protected boolean isAllowedChildComponent( Component comp ){
        return comp instanceof VisualComponent;
    }

    /**
     * Na-ah, don't call this method.
     * @param image the image to ignore.
     */
    @Override
    public void setBackgroundImage( Image image ){
        // Always throws. This canvas takes no background image.
        throw new RuntimeException( "The dragdrop canvas does not support background images" );
    }

    /**
     * Enables or disables client input events on the drag layer.
     * @param enabled true to allow input.
     */
    public void setInputEnabled( boolean enabled ){
        dragLayer.setInputEnabled( enabled );
    }

    /**
     * Hook into the runtime configuration assignment so that we pass notifications on
     * to our subcomponents.
     * @param runtimeConfiguration the runtime configuration.
     */
    @Override
    public void setRuntimeConfiguration( RuntimeConfiguration runtimeConfiguration ){
        super.setRuntimeConfiguration( runtimeConfiguration );

        // See setVisualComponents
        if( visualComponents == null ) return;
        for( VisualComponent vc : visualComponents ){
            // Token instances are skipped here.
            // DragDropTokenPositionManager.setRuntimeConfiguration passes the configuration to
            // tokens held in its positions.
            if( !( vc instanceof Token )) vc.setRuntimeConfiguration( runtimeConfiguration );
        }

        // May already have calculated preferred sizes
        invalidate();
        validate();
        calcPreferredSize();
    }

    /**
     * Sets the visual components as a collection. If you do not call this method,
     * this container will be uninitialized for runtime use.
     * @param visualComponents The list of visual components
     */
    public void setVisualComponents( List<VisualComponent> visualComponents ){
        // The list is kept by reference, so later changes by the caller show up in getTargets,
        // getTokens and getTokenSources.
        this.visualComponents = visualComponents;
    }
}
