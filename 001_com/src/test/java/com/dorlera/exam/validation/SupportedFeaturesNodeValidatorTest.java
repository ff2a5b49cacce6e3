/*
 * Runs SupportedFeaturesNodeValidator for the browser delivery platform over a small assessment
 * tree, resolving item references through a lambda. ScriptTypeValidator is also checked on its
 * own. Text nodes carry formatting bytes encoded from HTML, so script types and unreadable
 * formatting are judged from those bytes.
 */
package com.dorlera.exam.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlera.exam.core.script.CompilerScriptAdapter;
import com.dorlera.exam.driver.ui.swing.text.FormattingByteArrayBuilder;
import com.dorlera.exam.driver.ui.swing.text.StyledTextDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.text.Style;

import org.junit.jupiter.api.Test;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.Platform;

class SupportedFeaturesNodeValidatorTest {

    @Test
    void reportsWhatTheBrowserCannotDeliver() throws Exception {
        final ContentNode assessment = new ContentNode(NodeType.ASSESSMENT, "A1");
        // Of the three assessment and section attributes set here, only SHUFFLE appears in the
        // expected faults.
        assessment.setAttribute(AttributeKey.SHUFFLE, true);
        assessment.setAttribute(AttributeKey.MODE_OF_NAVIGATION, "linear");
        final ContentNode section = new ContentNode(NodeType.SECTION, "S1");
        section.setAttribute(AttributeKey.SCRATCH_PAD_ALLOWED, false);
        assessment.addChild(section);
        // The section holds only a ContentKey for I1, and the validator reaches the full item
        // through the resolver passed below.
        section.addChild(new ContentNode(new ContentKey(NodeType.ITEM, "I1")));
        // PDF is expected to be reported as an unsupported node type.
        section.addChild(new ContentNode(NodeType.PDF, "P1"));

        final ContentNode item = new ContentNode(NodeType.ITEM, "I1");
        // Two groovy blocks in one text node give a single fault for that node.
        final ContentNode groovy = text("G", "<dyn type=\"text/groovy\">1</dyn> and <dyn type=\"text/groovy\">2</dyn>");
        final ContentNode broken = new ContentNode(NodeType.TEXT, "B");
        // A one-byte array cannot be read as formatting, which gives the fault asking for the exam
        // to be compiled for the browser edition.
        broken.setAttribute(AttributeKey.TEXT_FORMATTING, new byte[] {1});
        // J holds bold text and a JavaScript block, and neither is expected to produce a fault.
        item.setAttribute(AttributeKey.PAGE_COMPONENTS, new ContentNode[] {text("J", "<b>x</b><dyn type=\"text/javascript\">1</dyn>"), groovy, broken});

        final List<ContentNodeFault> faults = new ArrayList<ContentNodeFault>();
        new SupportedFeaturesNodeValidator(Platform.DeliveryPlatform.MINERVA).validate(assessment, faults,
            reference -> "I1".equals(reference.getName()) ? item : null);

        final List<String> found = new ArrayList<String>();
        for (ContentNodeFault fault : faults) {
            found.add(fault.getNode().getName() + ": " + fault.getDescription());
        }
        // Faults come in tree order: the assessment first, then the item's text nodes, then P1,
        // which follows the item reference. The trailing space inside the script message is part
        // of the expected text.
        assertEquals(List.of("A1: Unsupported attribute: " + AttributeKey.SHUFFLE.getLabel(),
            "G: Script type: \"text/groovy\" is not supported ",
            "B: Unable to read text formatting information, please verify that the exam has been compiled for use in browser edition.",
            "P1: Unsupported node type: " + NodeType.PDF), found);
    }

    @Test
    void untypedScriptsAreReportedAsTheGroovyTheyRunAs() throws Exception {
        // A ${...} expression with no type attribute is reported as groovy.
        assertEquals("Script type: \"text/groovy\" is not supported ",
            new ScriptTypeValidator().validate(text("U", "${x}")).get(0).getDescription());
    }

    /**
     * Builds a TEXT node whose TEXT_FORMATTING attribute holds the bytes encoded from the given
     * HTML.
     */
    private static ContentNode text(String name, String html) throws Exception {
        final CompilerScriptAdapter adapter = new CompilerScriptAdapter();
        final StyledTextDocument document = new StyledTextDocument(html, new HashMap<Integer, Style>(), adapter);
        final ContentNode text = new ContentNode(NodeType.TEXT, name);
        text.setAttribute(AttributeKey.TEXT_FORMATTING, FormattingByteArrayBuilder.buildFormattingByteArray(document, 0, document.getLength(), adapter));
        return text;
    }
}
