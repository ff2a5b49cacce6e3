/*
 * Checks ContentNode attribute lookup, the name registries of AttributeKey and NodeType, and fault
 * reporting by a NodeType built with a CompositeNodeValidator. A node placed in another node's
 * ITEMS attribute reads some attributes from that holder. Other attributes fall back to the key's
 * default.
 */
package vue.exam.core.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ContentModelTest {

    @Test
    void attributeLookupTakesLocalInheritedOrDefaultValues() {
        final ContentNode item = new ContentNode(NodeType.ITEM, "i1");
        final ContentNode choice = new ContentNode(NodeType.MULTIPLE_CHOICE_ITEM, "c1");
        item.setAttribute(AttributeKey.RESPONSE_REQUIRED, Boolean.TRUE);
        item.setAttribute(AttributeKey.TITLE, "Item one");
        // choice is attached only through item's ITEMS attribute, not as a child, and still sees
        // item's RESPONSE_REQUIRED.
        item.setAttribute(AttributeKey.ITEMS, new ContentNode[] { choice });

        // RESPONSE_REQUIRED is inherited from the holding node, TITLE is not.
        assertEquals(Boolean.TRUE, choice.getAttribute(AttributeKey.RESPONSE_REQUIRED));
        assertNull(choice.getLocalAttribute(AttributeKey.RESPONSE_REQUIRED));
        assertNull(choice.getAttribute(AttributeKey.TITLE));
        // SHOW_CHOICE_BUTTON is set nowhere, so the value read is the key's default.
        assertEquals(Boolean.TRUE, choice.getAttribute(AttributeKey.SHOW_CHOICE_BUTTON));
        choice.setAttribute(AttributeKey.RESPONSE_REQUIRED, Boolean.FALSE);
        // A local value overrides the inherited one.
        assertEquals(Boolean.FALSE, choice.getAttribute(AttributeKey.RESPONSE_REQUIRED));
        // Setting null removes the local value.
        choice.setAttribute(AttributeKey.RESPONSE_REQUIRED, null);
        assertTrue(choice.getAttributeMap().isEmpty());

        // Lookup is by the key's string name, here "varname". An unknown name throws
        // NoSuchElementException in both registries.
        assertSame(AttributeKey.VARIABLE_NAME, AttributeKey.selectorFromString("varname"));
        assertThrows(NoSuchElementException.class, () -> AttributeKey.selectorFromString("no_such_attribute"));
        assertThrows(NoSuchElementException.class, () -> NodeType.selectorFromString("no_such_type"));
        // Keys added here use negative ids and distinct names, because registering a name again
        // throws IllegalArgumentException even under a new id.
        final AttributeKey added = AttributeKey.addAttributeKey(-20240101, "test_lookup_key", "Test", String.class, "x");
        assertSame(added, AttributeKey.selectorFromString("test_lookup_key"));
        assertThrows(IllegalArgumentException.class,
                () -> AttributeKey.addAttributeKey(-20240102, "test_lookup_key", "Test", String.class, null));
    }

    @Test
    void nodeTypeValidatorReportsFaults() {
        final AttributeKey ident = AttributeKey.addAttributeKey(-20240103, "test_ident", "Ident", String.class, "");
        // The type requires ident, allows RESPONSE_REQUIRED as optional, and allows no children.
        final NodeType type = NodeType.addNodeType("test_response_type", "Test", new CompositeNodeValidator(
                new NodeValidator[] { new RequiredAttributeValidator(new AttributeKey[] { ident }),
                        new OptionalAttributeValidator(new AttributeKey[] { AttributeKey.RESPONSE_REQUIRED }),
                        new HasNoChildrenNodeValidator() }));

        final ContentNode good = new ContentNode(type, null);
        good.setAttribute(ident, "R1");
        good.setAttribute(AttributeKey.RESPONSE_REQUIRED, Boolean.TRUE);
        // A node with the required attribute, an allowed optional one and no children gives the
        // shared empty fault list.
        assertArrayEquals(NodeValidator.EMPTY_FAULT_LIST, type.validate(good));

        // Missing required attribute, an attribute no validator accepts, and a child.
        final ContentNode bad = new ContentNode(type, null);
        bad.setAttribute(AttributeKey.TITLE, "t");
        bad.addChild(new ContentNode(new ContentKey(NodeType.ITEM, "i1")));
        final NodeFault[] faults = type.validate(bad);
        // Each problem yields one error fault: the first names the missing test_ident and the
        // third the unaccepted title attribute.
        assertEquals(3, faults.length);
        for (final NodeFault fault : faults) {
            assertTrue(fault.isError());
        }
        assertTrue(faults[0].getDescription().contains("test_ident"));
        assertTrue(faults[2].getDescription().contains("title"));
        // Validation follows the type called, not the node's own type, so ITEM finds nothing wrong
        // with the same node.
        assertArrayEquals(NodeValidator.EMPTY_FAULT_LIST, NodeType.ITEM.validate(bad));
    }
}
