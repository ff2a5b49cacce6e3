/*
 * Formats items as properties-style blocks: the identity in square brackets, a
 * contentAreaMemberships line, one key=value line per metadata key, then a blank line. The list
 * form appends the block of each item in order. Line ends use the platform's line separator.
 */
package com.dorlera.exam.geck.write.format;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.Item;

import java.util.List;

public class ItemPropertiesFormatter implements Formatter<Item> {

	public static final String CONTENT_AREA_MEMBERSHIPS = "contentAreaMemberships";

	private final static String ENDL = System.getProperty("line.separator");

	@Override
	public StringBuilder format(final Item item) {
		return formatItemIdent(item).append(formatMetadata(item));
	}

	public static StringBuilder formatItemIdent(Item item) {
		return new StringBuilder("[")
			.append(item.getIdentity())
			.append("]")
			.append(ENDL);
	}

	@Override
	public StringBuilder format(final List<? extends Item> items) {
		final StringBuilder sb = new StringBuilder();
		for (final Item selectedItem : items) {
			sb.append(format(selectedItem));
		}
		return sb;
	}

	/**
	 * Members are joined with ", ", so areas A and B give contentAreaMemberships=A, B; an empty
	 * list still yields the line, with nothing after the equals sign.
	 */
	public static StringBuilder formatMetadata(Item item) {
		final StringBuilder sb = new StringBuilder();
		sb.append(CONTENT_AREA_MEMBERSHIPS).append("=");
		final List<ContentArea> contentAreaMemberships = item.getContentAreaMemberships();
		if (contentAreaMemberships.isEmpty()) {
			sb.append(ENDL);
		}
		for (int i = 0; i < contentAreaMemberships.size(); i++) {
			sb.append(contentAreaMemberships.get(i));
			if (i < (contentAreaMemberships.size() - 1)) {
				sb.append(", ");
			}
			else {
				sb.append(ENDL);	
			}
		}
		for (final String key : item.getMetadataKeys()) {
			sb.append(key).append("=").append(item.getMetadataValue(key)).append(ENDL);
		}
		sb.append(ENDL);
		return sb;
	}
}
