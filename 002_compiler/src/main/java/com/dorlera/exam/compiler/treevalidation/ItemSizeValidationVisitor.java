/*
 * Measures how large each item in a content tree would be and records a fault for any item over a
 * byte limit, 30 MB by default. As the tree walk enters nodes, an item node opens a counter. Every
 * node entered while counters are open adds its encoded size to all of them, so an enclosing item
 * also absorbs its nested items. Text formatting attributes add the decoded pixel size of the
 * images they reference, which are looked up in the exam store when one is given. Leaving an
 * item's node closes its counter and checks it against the limit, and getNodeFaults returns the
 * faults collected so far.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.StreamEncoder;
import vue.exam.core.content.StreamException;
import vue.exam.core.content.TypeTable;
import vue.exam.driver.ui.swing.text.FormattingControlWord;

public class ItemSizeValidationVisitor implements ValidationVisitor {

    private final static byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * 1024 * 1024 * 30 = 31,457,280 bytes, which the int multiplication holds before it is widened
     * to long.
     */
    private final static long ITEM_BYTE_WARNING_LIMIT = 1024* 1024* 30;
    private long itemByteLimit;
    /**
     * Holds one counter per item node currently open, outermost first. leave(ContentNode) only
     * closes the last one, so counters must be opened and closed in nested order.
     */
    private LinkedList<ByteCounter> byteCounterLinkedList = new LinkedList<ByteCounter>();
    /**
     * Holds the path of nodes from the walk's root to the node being visited. enter(AttributeKey)
     * reads attributes from its last element, so node enter and leave calls must bracket the
     * attribute visits.
     */
    private LinkedList<ContentNode> contentNodeLinkedList = new LinkedList<ContentNode>();
    private final ExamStore store;
    private final List<NodeFault> list;

    void setItemByteLimit(long itemByteLimit) {
        this.itemByteLimit = itemByteLimit;
    }

    public ItemSizeValidationVisitor()
    {
        // With no store, enter(AttributeKey) skips image lookups, so only encoded node sizes are
        // counted.
        this.store = null;
        itemByteLimit = ITEM_BYTE_WARNING_LIMIT;
        list = new ArrayList<NodeFault>();
    }

    public ItemSizeValidationVisitor(ExamStore store)
    {
        this.store = store;
        itemByteLimit = ITEM_BYTE_WARNING_LIMIT;
        list = new ArrayList<NodeFault>();
    }

    @Override
    public boolean enter(AttributeKey attributeKey) {
        // Attributes are only measured while inside at least one item, because outside items there
        // is no counter to add to.
        if (AttributeKey.TEXT_FORMATTING.equals(attributeKey) &&
                !byteCounterLinkedList.isEmpty()) {
            final Object value;
            value = contentNodeLinkedList.getLast().getAttribute(attributeKey);
            if (byte[].class.isInstance(value)) {
                @SuppressWarnings("UnnecessaryLocalVariable")
                final byte[] byteArray = (byte[]) value;
                // Each image reference embedded in the formatting bytes yields one source string.
                final List<String> imageSources = extractSourceFromByteArray(byteArray, FormattingControlWord.IMAGE_SOURCE);
                if (store != null)
                    for (final String source : imageSources) {
                        long uncompressedImageSize = 0L;
                        try {
                            // The store key is the text after the first '=' of the source.
                            String stringKey = parseImageSource(source);
                            ContentKey imageKey = new ContentKey(stringKey);
                            ContentNode graphic = this.store.readContent(imageKey, false, false);
                            Object graphicData = graphic.getAttribute(AttributeKey.GRAPHIC_DATA);
                            if (byte[].class.isInstance(value)) {
                                @SuppressWarnings("UnnecessaryLocalVariable")
                                final byte[] graphicByteArray = (byte[]) graphicData;
                                Image image = ImageIO.read(new ByteArrayInputStream(graphicByteArray));

                                int height = image.getHeight(null);
                                int width = image.getWidth(null);

                                if (BufferedImage.class.isInstance(image)) {
                                    BufferedImage bufferedImage = (BufferedImage) image;
                                    int pixelSizeInBits = bufferedImage.getColorModel().getPixelSize();
                                    int pixelSizeInBytes = pixelSizeInBits / 8;

                                    // The size is computed as if uncompressed: a 100 x 200 image
                                    // with a 32-bit color model gives 100 * 200 * 4 = 80,000
                                    // bytes. Images that are not a BufferedImage leave the size at
                                    // 0, and the integer division makes pixels under 8 bits count
                                    // as 0 bytes.
                                    uncompressedImageSize = (long) height * width * pixelSizeInBytes;
                                }
                            }
                        } catch (final Exception ignore) {
                            // Any failure while reading, decoding or measuring a source skips that
                            // source without counting anything.
                            continue;
                        }
                        // add the size of the image to any active byte counts
                        for (final ByteCounter byteCounter : byteCounterLinkedList) {
                            byteCounter.increaseByteCount(uncompressedImageSize);
                        }
                    }
            }
        }
        return true;
    }

    @Override
    public boolean enter(ContentNode node) {
        // The node is pushed before the item check so that the stack mirrors the walk for every
        // node, whether or not it is an item.
        contentNodeLinkedList.addLast(node);
        if (NodeType.ITEM.equals(node.getType())) {
            byteCounterLinkedList.addLast(new ByteCounter(node));
        }

        if (!byteCounterLinkedList.isEmpty()) {
            int nodeByteSize;
            try {
                // An encoding failure returns before any counter is increased. The node still
                // stays on the path stack, and its counter, if it is an item, stays open.
                nodeByteSize = extractContentNodeByteArraySize(node);
            } catch (final StreamException ignore) {
                return true;
            }
            // Adding to every open counter, not just the innermost, makes an outer item's total
            // include its nested items.
            for (ByteCounter byteCounter : byteCounterLinkedList) {
                byteCounter.increaseByteCount(nodeByteSize);
            }
        }
        return true;
    }

    @Override
    public NodeFault[] getNodeFaults() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        final NodeFault[] nodeFaults = new NodeFault[list.size()];
        // Faults are copied in the order they were recorded.
        for (int n = 0; n < list.size(); n++) {
            nodeFaults[n] = list.get(n);
        }
        return nodeFaults;
    }

    @Override
    public boolean leave(AttributeKey attributeKey) {
        return true;
    }

    @Override
    public boolean leave(ContentNode node) {
        contentNodeLinkedList.removeLast();
        // A counter is only closed when the node leaving is the one that opened it, compared with
        // equals.
        if (!byteCounterLinkedList.isEmpty() && node.equals(byteCounterLinkedList.getLast().byteCountOwner)) {
            final ByteCounter byteCounter = byteCounterLinkedList.removeLast();
            // The comparison is strictly greater, so an item of exactly the limit is not reported.
            if (byteCounter.byteCount > itemByteLimit) {
                list.add(new NodeFault(false, false,
                        "Item \"" + node.getName() + "\"" +
                                " has exceeded the recommended item limit of " +
                                convertByteSizeToString(1, itemByteLimit) + " MB," +
                                "  size=" +
                                convertByteSizeToString(3, byteCounter.byteCount) +
                                "MB"));
            }
        }

        return true;
    }

    /**
     * Returns true at the first node whose type equals the given one, and false for an empty
     * collection. A null type throws NullPointerException as soon as any node is checked.
     */
    public static boolean collectionContainsContentNodeOfGivenNodeType(final Collection<ContentNode> nodeCollection, NodeType type)
    {
        for(ContentNode node : nodeCollection)
        {
            if(type.equals(node.getType()))
                return true;
        }
        return false;
    }

    private static class ByteCounter {
        private final ContentNode byteCountOwner;
        private long byteCount;

        private ByteCounter(final ContentNode byteCountOwner) {
            this.byteCountOwner = byteCountOwner;
            this.byteCount = 0;
        }

        public void increaseByteCount(long byteCount) {
            this.byteCount += byteCount;
        }

        @Override
        public String toString() {
            return byteCountOwner.getType() + ":" + byteCountOwner.getName() +
                    ":byteCount=" + byteCount;
        }
    }

    /**
     * converts a byte size to megabytes as a string, rounded down to the given number of decimal places
     */
    private static String convertByteSizeToString(int numberOfDecimalPlaces, long byteSize) {
        // Divides by 1,048,576 bytes. Because that is a power of two, the exact quotient always
        // terminates, so divide without a MathContext does not throw. For example, 34,078,720
        // bytes gives 32.5, which prints as 32.500 at three places, and the default limit prints
        // as 30.0 at one place.
        final BigDecimal megaBytes = new BigDecimal(1024 * 1024);
        final BigDecimal bigDecimalByteSize = new BigDecimal(byteSize);
        final BigDecimal bigDecimalByteSizeInMegaBytes = bigDecimalByteSize.divide(megaBytes);
        final BigDecimal scaledBigDecimalByteSizeInMegaBytes =
                bigDecimalByteSizeInMegaBytes.setScale(numberOfDecimalPlaces, BigDecimal.ROUND_FLOOR);
        return scaledBigDecimalByteSizeInMegaBytes.toString();
    }

    static int extractContentNodeByteArraySize(final ContentNode node) throws StreamException {
        // The size is the length of the node's encoded form, using a type table built from an
        // empty byte array.
        final StreamEncoder streamEncoder = new StreamEncoder(node, new TypeTable(EMPTY_BYTE_ARRAY));
        node.stream(streamEncoder);
        return streamEncoder.getData().length;
    }

    private static List<String> extractSourceFromByteArray(final byte[] byteArray,
                                                           final FormattingControlWord word) {

        final int amountOfNumbersAvailableToAByte = 256;
        // The control word's short value is split into a high and a low byte. A match is the high
        // byte immediately followed by the low byte.
        byte mostSignificantByte = (byte) (word.asShort() / amountOfNumbersAvailableToAByte);
        byte leastSignificantByte = (byte) (word.asShort() % amountOfNumbersAvailableToAByte);

        LinkedList<Integer> startEndIndexList = new LinkedList<Integer>();
        final int offset = 7;
        final int sizeIndex = 6;
        Byte recentByte = null;

        for (int n = 0; n < byteArray.length; n++) {
            byte b = byteArray[n];
            if (recentByte != null && mostSignificantByte == recentByte &&
                    leastSignificantByte == b && n + sizeIndex < byteArray.length) {
                startEndIndexList.addLast(n + offset);
                // Example: a match whose low byte is at index 10, with byte 16 equal to 5, records
                // start 17 and end 22. The length is read unsigned, so a string can be up to 255
                // bytes.
                int stringLength = byteArray[n + sizeIndex] & 0xFF;
                startEndIndexList.addLast(startEndIndexList.getLast() + stringLength);
                // Jumps so the loop's increment resumes at the end index, skipping the string's
                // own bytes. Clearing recentByte stops a match from pairing across the skipped
                // region.
                n = startEndIndexList.getLast() - 1;
                recentByte = null;
                continue;
            }
            recentByte = b;
        }

        List<String> scripts = new LinkedList<String>();

        // the list holds start/end index pairs
        while (startEndIndexList.size() > 1) {
            int start = startEndIndexList.removeFirst();
            int end = startEndIndexList.removeFirst();
            StringBuilder stringBuilder = new StringBuilder();
            for (Byte B : Arrays.copyOfRange(byteArray, start, end)) {
                // Each byte becomes one char, with no charset decoding.
                stringBuilder.append((char) (int) B);
            }
            scripts.add(stringBuilder.toString());
        }

        return scripts;
    }

    /* Returns the part of an image source after the first '=' */
    private static String parseImageSource(final String imageSource) {
        // When there is no '=', indexOf gives -1, so the whole string is returned.
        return imageSource.substring(imageSource.indexOf('=') + 1, imageSource.length());
    }


}
