/*
 * Tests for single tree validation visitors, run on small ContentNode trees built in code instead
 * of compiled QTI. walk() drives each visitor's enter and leave calls over a node, the single
 * nodes held in its attributes, and its children, then returns the faults collected. Text
 * formatting is built as bytes with DataOutputStream: a control word as a short, a float, and a
 * string written by writeUTF with its two-byte length.
 */
package com.dorlera.exam.compiler.treevalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.driver.ui.swing.text.FormattingControlWord;

/**
 * Tree validations over content trees built here: the compiler writes no script into text
 * formatting, an item must pass 30 MiB to break the size limit, and the other cases are shorter
 * as trees than as QTI files.
 */
class TreeValidationVisitorsTest {

    /** Walks the tree as the backend does: a node, its attributes' nodes, its children. */
    private static NodeFault[] walk(ValidationVisitor visitor, ContentNode node) {
        visit(visitor, node);
        // Faults accumulate in the visitor during the walk, so each case uses a new visitor or
        // reads the array once.
        return visitor.getNodeFaults();
    }

    private static void visit(ValidationVisitor visitor, ContentNode node) {
        // When enter refuses a node its attributes and children are skipped, but leave is still
        // called for it.
        if (visitor.enter(node)) {
            for (Map.Entry<AttributeKey, Object> entry : node.getAttributeMap().entrySet()) {
                // Only attributes holding one ContentNode are entered; arrays of nodes are not
                // walked, and leave is called for every key even when enter refused it.
                if (visitor.enter(entry.getKey()) && entry.getValue() instanceof ContentNode)
                    visit(visitor, (ContentNode) entry.getValue());
                visitor.leave(entry.getKey());
            }
            for (ContentNode child : node.getChildren())
                visit(visitor, child);
        }
        visitor.leave(node);
    }

    /**
     * An item whose page is one text node carrying the given formatting bytes; the flag adds an
     * empty logical operator as its precondition.
     */
    private static ContentNode item(byte[] formatting, boolean precondition) {
        ContentNode item = new ContentNode(NodeType.ITEM, "I1");
        ContentNode text = new ContentNode(NodeType.TEXT, null);
        text.setAttribute(AttributeKey.TEXT_FORMATTING, formatting);
        item.setAttribute(AttributeKey.PAGE, text);
        if (precondition)
            item.setAttribute(AttributeKey.PRECONDITION, new ContentNode(NodeType.LOGICAL_OPERATOR, null));
        return item;
    }

    @Test
    void preconditionsBesideAnAnswerableCountScriptGiveAWarning() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(FormattingControlWord.SCRIPT_SOURCE.asShort());
        out.writeFloat(1f);
        out.writeUTF("Assessment.AnswerableCount > 2");
        // The script bytes are kept so the same fragment can be written again below.
        byte[] script = bytes.toByteArray();

        NodeFault[] faults = walk(new PreconditionsWithScriptValidationVisitor(), item(script, true));
        // One fault that is a warning, not an error, naming the AnswerableCount script.
        assertEquals(1, faults.length);
        assertTrue(!faults[0].isError() && faults[0].getDescription().startsWith(
                "There may be unexpected results, because the exam contains preconditions and script: "
                        + "script=\"Assessment.AnswerableCount\""), faults[0].getDescription());
        // The same script without a precondition gives no fault.
        assertEquals(0, walk(new PreconditionsWithScriptValidationVisitor(), item(script, false)).length);

        // two risky scripts in one text name the script and its location once
        out.writeShort(FormattingControlWord.END.asShort());
        out.write(script);
        assertEquals(faults[0].getDescription(), walk(new PreconditionsWithScriptValidationVisitor(),
                item(bytes.toByteArray(), true))[0].getDescription());
        // a script of 128 to 255 bytes is read too
        bytes.reset();
        out.writeShort(FormattingControlWord.SCRIPT_SOURCE.asShort());
        out.writeFloat(1f);
        // 30 characters plus 150 spaces make 180 bytes, so the low byte of the length prefix is
        // above 127.
        out.writeUTF("Assessment.AnswerableCount > 2" + " ".repeat(150));
        assertEquals(1, walk(new PreconditionsWithScriptValidationVisitor(), item(bytes.toByteArray(), true)).length);
    }

    @Test
    void anImageSourceOf128To255BytesIsRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(FormattingControlWord.IMAGE_SOURCE.asShort());
        out.writeFloat(1f);
        // "graphic=" plus 200 letters make 208 bytes, in the same length range; the item stays
        // under the default size limit.
        out.writeUTF("graphic=" + "g".repeat(200));
        assertEquals(0, walk(new ItemSizeValidationVisitor(), item(bytes.toByteArray(), false)).length);
    }

    @Test
    void responseMaterialNotSelectableAtAssessmentLevelMeetsAHiddenChoiceButton() {
        ContentNode assessment = new ContentNode(NodeType.ASSESSMENT, "A");
        assessment.setAttribute(AttributeKey.RESPONSE_MATERIAL_SELECTABLE, false);
        ContentNode item = new ContentNode(NodeType.ITEM, "I1");
        ContentNode choice = new ContentNode(NodeType.MULTIPLE_CHOICE_ITEM, null);
        choice.setAttribute(AttributeKey.SHOW_CHOICE_BUTTON, false);
        item.addChild(choice);
        assessment.addChild(item);
        // The assessment-level false combined with a hidden choice button gives one fault, the
        // same rule validations.xml breaks at item level.
        assertEquals(1, walk(new MultipleChoiceResponseValidationVisitor(), assessment).length);
    }

    @Test
    void anNdaWhoseIntroSectionIsItsAcceptedSectionFindsIt() {
        ContentNode assessment = new ContentNode(NodeType.ASSESSMENT, "A");
        ContentNode nda = new ContentNode(NodeType.NDA, "N");
        // The intro and accepted sections share the name "Yes"; both named sections exist as
        // children, so nothing is missing.
        nda.setAttribute(AttributeKey.INTRO_SECTION, "Yes");
        nda.setAttribute(AttributeKey.ACCEPTED_SECTION, "Yes");
        nda.setAttribute(AttributeKey.REFUSED_SECTION, "No");
        assessment.addChild(nda);
        assessment.addChild(new ContentNode(NodeType.SECTION, "Yes"));
        assessment.addChild(new ContentNode(NodeType.SECTION, "No"));
        assertEquals(0, walk(new NdaSectionValidationVisitor(), assessment).length);
    }

    @Test
    void aComparisonValuePastTheIntegerRangeGivesNoFault() {
        ContentNode comparison = new ContentNode(NodeType.VARIABLE_COMPARISON_OPERATOR, null);
        comparison.setAttribute(AttributeKey.VARIABLE_NAME, "SCORE");
        comparison.setAttribute(AttributeKey.RELATIONAL_OPERATOR, "GT");
        // 3000000000 is above Integer.MAX_VALUE, 2147483647; the anti-paradox visitor must still
        // give no fault for it.
        comparison.setAttribute(AttributeKey.VALUE, "3000000000");
        ContentNode precondition = new ContentNode(NodeType.LOGICAL_OPERATOR, null);
        precondition.setAttribute(AttributeKey.LOGICAL_OPERATOR, BooleanOperation.AND);
        precondition.setAttribute(AttributeKey.OPERATORS, new ContentNode[] { comparison });
        ContentNode item = item(new byte[0], false);
        item.setAttribute(AttributeKey.PRECONDITION, precondition);
        assertEquals(0, walk(new LogicAntiParadoxValidationVisitor(), item).length);
    }

    @Test
    void anItemOverTheSizeLimitGivesAWarning() {
        ItemSizeValidationVisitor visitor = new ItemSizeValidationVisitor();
        // A byte limit set low, so 5000 formatting bytes alone exceed it.
        visitor.setItemByteLimit(4000);
        NodeFault[] faults = walk(visitor, item(new byte[5000], false));
        assertEquals(1, faults.length);
        // The message shows the limit in megabytes to one decimal: 4000 bytes is under a tenth of
        // a megabyte, so it reads 0.0 MB.
        assertTrue(!faults[0].isError() && faults[0].getDescription().startsWith(
                "Item \"I1\" has exceeded the recommended item limit of 0.0 MB"), faults[0].getDescription());

        visitor = new ItemSizeValidationVisitor();
        // With a limit of 20000 the same item gives no fault.
        visitor.setItemByteLimit(20000);
        assertEquals(0, walk(visitor, item(new byte[5000], false)).length);
    }
}
