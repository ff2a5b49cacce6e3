package com.dorlera.exam.module.core.ui.components.dragdrop.content;

import com.dorlera.exam.module.core.content.VerticalAlignment;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * The content node attributes of the drag and drop components, registered with the content
 * model's keys. Colors are "#rrggbb" strings; positions and sizes are unscaled pixels.
 */
public final class DragDropAttributeKey
{
	/** Identifier of a token or target; also read from each token restriction node. */
	public static final AttributeKey IDENT = key("dragdrop_ident", String.class, null);

	/** Position of a token or target among its kind. */
	public static final AttributeKey SEQUENCE = key("dragdrop_sequence", Integer.class, null);

	/** XHTML fragment shown by a label, token or target. */
	public static final AttributeKey STYLED_TEXT = key("dragdrop_styled_text", String.class, null);

	public static final AttributeKey VERTICAL_ALIGNMENT = key("dragdrop_vertical_alignment", VerticalAlignment.class,
			VerticalAlignment.MIDDLE);

	/** Nodes naming (by IDENT) the tokens a target does not accept. */
	public static final AttributeKey TOKEN_RESTRICTIONS = key("dragdrop_token_restrictions", ContentNode[].class, null);

	public static final AttributeKey RESPONSE_REQUIRED = key("dragdrop_response_required", Boolean.class, null);

	/** Whether a token source closes the gap a token leaves. */
	public static final AttributeKey SHIFTING_ENABLED = key("dragdrop_shifting_enabled", Boolean.class, Boolean.FALSE);

	/** Whether a token leaves its source when dragged (else a copy is dragged). */
	public static final AttributeKey SINGLE_USE_TOKENS = key("dragdrop_single_use_tokens", Boolean.class, Boolean.TRUE);

	public static final AttributeKey X = key("dragdrop_x", Integer.class, 0);

	public static final AttributeKey Y = key("dragdrop_y", Integer.class, 0);

	public static final AttributeKey WIDTH = key("dragdrop_width", Integer.class, 0);

	public static final AttributeKey HEIGHT = key("dragdrop_height", Integer.class, 0);

	public static final AttributeKey BORDER_COLOR = key("dragdrop_border_color", String.class, null);

	public static final AttributeKey BORDER_WIDTH = key("dragdrop_border_width", Integer.class, 0);

	public static final AttributeKey BACKGROUND_COLOR = key("dragdrop_background_color", String.class, null);

	/** Resource identifier of a background image. */
	public static final AttributeKey BACKGROUND_IMAGE = key("dragdrop_background_image", String.class, null);

	/** Position in the parent's z-order, 0 on top. */
	public static final AttributeKey Z_ORDER = key("dragdrop_z_order", Integer.class, null);

	private DragDropAttributeKey()
	{
	}

	private static AttributeKey key(final String name, final Class<?> type, final Object defaultValue)
	{
		return AttributeKey.addAttributeKey(name.hashCode(), name, name, type, defaultValue);
	}
}
