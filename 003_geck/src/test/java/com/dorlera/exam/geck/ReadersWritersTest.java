/*
 * Tests check the properties and XML item pool readers, the XML message file written by a message
 * queue's persister, and the quoting of the CSV item writer. Each reader test indexes the parsed
 * pool by identity and then asserts on enemies, content area memberships and metadata. The message
 * test writes to a temporary file, then reads it back both as raw text and through a DOM parser.
 * The CSV test writes one item to memory.
 */
package com.dorlera.exam.geck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.DefaultItem;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.XMLMessagePersister;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;
import com.dorlera.exam.geck.parse.PropertiesItemPoolReader;
import com.dorlera.exam.geck.parse.XMLItemPoolReader;
import com.dorlera.exam.geck.write.CSVItemWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The item pool readers and the message file; the form writers are checked by the selection jobs.
 */
class ReadersWritersTest {

    /**
     * Indexes the pool by identity; a later item with the same identity replaces an earlier one,
     * so size checks count distinct identities.
     */
    private static Map<String, Item> byIdentity(ItemPoolParseResult result) {
        Map<String, Item> items = new HashMap<>();
        for (Item item : result.getItemPool()) {
            items.put(item.getIdentity(), item);
        }
        return items;
    }

    /**
     * Joins identities with single spaces in list order and trims the trailing space, so an empty
     * list gives an empty string.
     */
    private static String ids(List<Item> items) {
        StringBuilder ids = new StringBuilder();
        for (Item item : items) {
            ids.append(item.getIdentity()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    void propertiesPoolReader() throws Exception {
        Map<String, Item> items;
        try (FileInputStream in = new FileInputStream(GeckTestSupport.pool())) {
            items = byIdentity(new PropertiesItemPoolReader().readItemPool(in));
        }
        // The shared pool file is expected to hold ten distinct identities.
        assertEquals(10, items.size());
        // the enemy is named before it is defined
        assertEquals("A2", ids(items.get("A1").getEnemies()));
        // Arrays.asList equality depends on order, so the memberships must come back in the order
        // the pool gives them.
        assertEquals(Arrays.asList(new ContentArea("A"), new ContentArea("X")), items.get("A3").getContentAreaMemberships());
        // metadata keys ignore case
        assertEquals("0.70", items.get("A3").getMetadataValue("P"));
        // an enemy that is not in the pool is left out
        assertEquals(Collections.emptyList(), byIdentity(new PropertiesItemPoolReader().readItemPool(
                new ByteArrayInputStream("[I1]\nenemyItems=I9\n".getBytes(StandardCharsets.UTF_8)))).get("I1").getEnemies());

        // A section holding only a comment line and no keys is expected to make the reader fail
        // with a runtime exception.
        PropertiesItemPoolReader reader = new PropertiesItemPoolReader();
        assertThrows(RuntimeException.class,
                () -> reader.readItemPool(new ByteArrayInputStream("[I1]\n# a comment\n".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void xmlPoolReader() throws Exception {
        // The enemy element follows both items, and the metadata value is padded with spaces on
        // both sides.
        String xml = "<?xml version=\"1.0\"?><geck><item_pool>"
                + "<item ident=\"I1\"><content_area>A</content_area><content_area>X</content_area><metadata name=\"p\"> 0.7 </metadata></item>"
                + "<item ident=\"I2\"><content_area>B</content_area></item>"
                + "<enemy of=\"I1\">I2</enemy>"
                + "</item_pool></geck>";
        Map<String, Item> items = byIdentity(new XMLItemPoolReader(new MessageQueue())
                .readItemPool(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        assertEquals(2, items.size());
        assertEquals("I2", ids(items.get("I1").getEnemies()));
        assertEquals(Arrays.asList(new ContentArea("A"), new ContentArea("X")), items.get("I1").getContentAreaMemberships());
        // The padding around the metadata value is expected to be stripped.
        assertEquals("0.7", items.get("I1").getMetadataValue("p"));
        // The enemy link is given only for I1, and I2 is expected to get none back, so this reader
        // records it one way.
        assertEquals(Collections.emptyList(), items.get("I2").getEnemies());
    }

    @Test
    void messageFileHoldsEscapedMessagesWithTheirPlace(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("messages.xml");
        XMLMessagePersister persister = new XMLMessagePersister(file.toString());
        MessageQueue queue = new MessageQueue();
        queue.addMessageHandler(persister);
        // DEBUG is expected to be left out, since only two message elements are counted further
        // down.
        queue.addMessage(Priority.DEBUG, "left out");
        queue.addMessage(Priority.WARNING, "a < b & c");
        queue.addMessage(new ParseMessage(Priority.ERROR, "bad", 3, 7));
        // The file is read straight after the last addMessage with no close or flush, so the test
        // relies on each message being written at once.
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // A message added with only a priority and text carries source ANONYMOUS, and its
        // less-than sign and ampersand come out as entities.
        assertTrue(text.contains("<message priority=\"WARNING\" source=\"ANONYMOUS\">a &lt; b &amp; c</message>"), text);
        // A ParseMessage built with 3 and 7 carries them as the line and column attributes.
        assertTrue(text.contains("<message priority=\"ERROR\" source=\"PARSE\" line=\"3\" column=\"7\">bad</message>"), text);
        // Parsing with a DOM parser also checks that the file is well-formed XML.
        assertEquals(2, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                .getElementsByTagName("message").getLength());

        // a later run replaces the file, and keeps text outside ASCII
        MessageQueue next = new MessageQueue();
        // A new persister on the same path must replace the earlier file, not append to it.
        next.addMessageHandler(new XMLMessagePersister(file.toString()));
        next.addMessage(Priority.WARNING, "Gr\u00f6\u00dfe");
        // The root's text being only the new message shows the two earlier messages are gone, and
        // reading it through the parser checks that the non-ASCII text survives encoding.
        assertEquals("Gr\u00f6\u00dfe", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                .getDocumentElement().getTextContent().trim());
    }

    @Test
    void csvFormQuotesAValueWithACommaOrQuote() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVItemWriter().write(out, Arrays.asList(new DefaultItem("I1", Arrays.asList(new ContentArea("A")),
                Collections.singletonMap("note", "a, \"b\""))));
        // The note is quoted because it holds a comma, and each inner quote is doubled: a, "b"
        // becomes "a, ""b""".
        assertEquals("I1,1,\"a, \"\"b\"\"\"", out.toString().trim());
    }
}
