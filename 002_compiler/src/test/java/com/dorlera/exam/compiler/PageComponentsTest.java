/*
 * Compiles one item whose presentation is given inline, with any referenced files written into the
 * temp directory, then opens the exam file and checks the stored nodes. compile resets the error
 * list for each run and returns null when errors occurred; assertErrors then checks those errors
 * in order. components and items follow item I1 to its page components and to its response items.
 * Some tests also format the stored text with ApplyFormatting to check that the styled runs come
 * back. Other tests check support files, drag-and-drop wells, drop-downs and plug-ins.
 */
package com.dorlera.exam.compiler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.core.ui.util.Media;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.vue.VUEElement;
import com.dorlera.exam.core.script.DesktopScriptAdapter;
import com.dorlera.exam.core.script.GroovyCompilerImpl;
import com.dorlera.exam.core.script.JavaScriptCompilerImpl;
import com.dorlera.exam.driver.ui.swing.text.ApplyFormatting;
import com.dorlera.exam.driver.ui.swing.text.FontDescriptor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;

/**
 * Styled text, page components with their support files, drag and drop, and plug-ins, compiled
 * by QTICompiler and read back from the exam file. In the sources "P:" stands for the vendor
 * prefix of the extension elements.
 */
class PageComponentsTest {
    /**
     * The TOKEN element's name with the word "token" removed, which leaves the prefix on its own.
     * compile places that prefix on every "P:" tag.
     */
    private static final String PREFIX = VUEElement.TOKEN.toString().replace("token", "");

    @TempDir
    Path dir;

    /**
     * Shared by compile and assertErrors. Only messages flagged as errors are kept; all other
     * messages are dropped.
     */
    private final List<String> errors = new ArrayList<>();

    /**
     * Compiles one item whose presentation holds the given content, with files found in dir.
     *
     * @return the exam file, or null when the compile reported errors
     */
    private ExamStore compile(String presentation) throws Exception {
        // The item ident is always I1, the name that components and items read back.
        String qti = "<questestinterop><item ident=\"I1\"><presentation>" + presentation
                + "</presentation></item></questestinterop>";
        // Only tag names are rewritten, not attributes. "</P:" does not contain "<P:", so the two
        // replacements never touch the same text.
        qti = qti.replace("<P:", "<" + PREFIX).replace("</P:", "</" + PREFIX);
        // A new temp file for each call, so a second compile in one test does not write into an
        // exam file that is still open.
        File exam = Files.createTempFile(dir, "exam", ".dat").toFile();
        // Cleared so that assertErrors only sees the messages of this compile.
        errors.clear();
        // The temp directory's URI is the base, so a relative uri such as "b.png" finds the files
        // that the file method wrote there.
        CompileResults results = new QTICompiler()
                .addSource(new ByteArrayInputStream(qti.getBytes(StandardCharsets.UTF_8)), dir.toUri(), "item.xml")
                .setOutputStream(new FileOutputStream(exam))
                .addMessageHandler((error, message) -> {
                    if (error)
                        errors.add(message);
                })
                .compile();
        // Checks that every error counted in the results also reached the handler flagged as an
        // error.
        assertEquals(errors.size(), results.getErrorSum());
        // The store is opened only on success, and the caller must close it.
        return errors.isEmpty() ? RepositoryExamStore.open(exam, false, Collections.emptyList()) : null;
    }

    private static ContentNode read(ExamStore store, NodeType type, String name) throws Exception {
        return store.readContent(new ContentKey(type, name), false, false);
    }

    private static ContentNode[] components(ExamStore store) throws Exception {
        // The item's page node; its PAGE_COMPONENTS array is the list that the tests index into.
        ContentNode page = (ContentNode) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.PAGE);
        return (ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS);
    }

    private ContentNode[] items(ExamStore store) throws Exception {
        return (ContentNode[]) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.ITEMS);
    }

    private void assertErrors(String... parts) {
        // The count must match exactly, and each error must contain the part given at its own
        // index, so the order of the errors is checked as well.
        assertEquals(parts.length, errors.size(), errors.toString());
        for (int i = 0; i < parts.length; i++)
            assertTrue(errors.get(i).contains(parts[i]), errors.get(i));
    }

    /**
     * Writes the file under the temp directory and returns its bytes, for comparison with the data
     * of the support file.
     */
    private byte[] file(String name, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        Files.write(dir.resolve(name), data);
        return data;
    }

    @Test
    void xhtmlTextBecomesATextComponentWhoseFormattingPutsTheRunsBack() throws Exception {
        ExamStore store = compile("<material><mattext label=\"T1\">\n  Plain <b>bold</b> <i>it</i> <u>under</u> H<sub>2</sub>O"
                + " x<sup>2</sup> <span class=\"hl\">mark</span> <font face=\"Monospaced\" size=\"20\">mono</font>"
                + " <dyn type=\"text/javascript\">6*7</dyn> end\n</mattext></material>");
        ContentNode text = components(store)[0];
        store.close();
        assertEquals(NodeType.TEXT, text.getType());
        assertEquals("T1", text.getName());
        String plain = (String) text.getAttribute(AttributeKey.TEXT);
        // Inline tags are removed and the leading newline and spaces are dropped. Trailing
        // whitespace may remain, hence the trim before endsWith. The dyn script text "6*7" is not
        // in the plain text at all.
        assertTrue(plain.startsWith("Plain bold it under H2O x2 mark mono ") && plain.trim().endsWith(" end"), plain);

        DefaultStyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, plain, null);
        // A script adapter with Groovy and JavaScript compilers is given so that the dyn run can
        // be evaluated while formatting. The next test passes null because its text has no script.
        ApplyFormatting formatting = new ApplyFormatting(
                new DesktopScriptAdapter(new GroovyCompilerImpl(), new JavaScriptCompilerImpl(null)), null);
        formatting.setDefaultFont(new FontDescriptor("Serif", 12, false, false));
        formatting.setMedia(Media.DEFAULT_SCREEN);
        formatting.applyFormatting((byte[]) text.getAttribute(AttributeKey.TEXT_FORMATTING), doc, Color.BLACK, null, null,
                true, true);
        // Each run is found by indexOf in the plain text. The evaluated script inserts text only
        // after "mono", so every position checked here is still valid.
        AttributeSet plainRun = doc.getCharacterElement(plain.indexOf("Plain")).getAttributes();
        assertTrue(!StyleConstants.isBold(plainRun) && !StyleConstants.isItalic(plainRun));
        assertTrue(StyleConstants.isBold(doc.getCharacterElement(plain.indexOf("bold")).getAttributes()));
        assertTrue(StyleConstants.isItalic(doc.getCharacterElement(plain.indexOf("it ")).getAttributes()));
        assertTrue(StyleConstants.isUnderline(doc.getCharacterElement(plain.indexOf("under")).getAttributes()));
        // "2O" lands on the subscript 2 of "H2O". In the next check, the +1 steps past the x of
        // "x2" onto the superscript 2.
        assertTrue(StyleConstants.isSubscript(doc.getCharacterElement(plain.indexOf("2O")).getAttributes()));
        assertTrue(StyleConstants.isSuperscript(doc.getCharacterElement(plain.indexOf("x2") + 1).getAttributes()));
        AttributeSet mono = doc.getCharacterElement(plain.indexOf("mono")).getAttributes();
        assertEquals("Monospaced", StyleConstants.getFontFamily(mono));
        assertEquals(20, StyleConstants.getFontSize(mono));
        // The formatting put the script's result into the document, so 6*7 reads as 42 right after
        // "mono".
        assertTrue(doc.getText(0, doc.getLength()).contains(" mono 42"), doc.getText(0, doc.getLength()));
    }

    @Test
    void enclosingFontsIndentsAndPreWrapParagraphsApplyToTheText() throws Exception {
        ExamStore store = compile("<flow fontface=\"Dialog\" fontsize=\"9\"><material indent=\"2\">"
                + "<mattext fontsize=\"14\">big<p style=\"white-space:pre-wrap\">a   b</p></mattext></material></flow>");
        ContentNode text = components(store)[0];
        store.close();
        String plain = (String) text.getAttribute(AttributeKey.TEXT);
        // indent="2" becomes two non-breaking spaces before the text. Under pre-wrap, the three
        // spaces become space, non-breaking space, space, so the gap is not collapsed.
        assertTrue(plain.startsWith("\u00a0\u00a0big") && plain.contains("a \u00a0 b"), plain);
        DefaultStyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, plain, null);
        ApplyFormatting formatting = new ApplyFormatting(null, null);
        formatting.setDefaultFont(new FontDescriptor("Serif", 12, false, false));
        formatting.setMedia(Media.DEFAULT_SCREEN);
        formatting.applyFormatting((byte[]) text.getAttribute(AttributeKey.TEXT_FORMATTING), doc, Color.BLACK, null, null,
                true, true);
        AttributeSet big = doc.getCharacterElement(plain.indexOf("big")).getAttributes();
        // The family comes from the enclosing flow, while the size 14 on mattext replaces the
        // flow's 9: inner attributes win and missing ones are inherited.
        assertEquals("Dialog", StyleConstants.getFontFamily(big));
        assertEquals(14, StyleConstants.getFontSize(big));
    }

    @Test
    void textComponentsStandInThePageLayoutInDocumentOrder() throws Exception {
        ExamStore store = compile("<material><mattext>What is <b>2 + 2</b>?</mattext></material><response_lid ident=\"R1\">"
                + "<render_choice><response_label ident=\"A\"><material><mattext>4</mattext></material></response_label>"
                + "<response_label ident=\"B\"><material><mattext>5</mattext></material></response_label></render_choice>"
                + "</response_lid><material><mattext>Then</mattext><P:matbutton/></material>");
        // The page is read before the store is closed. Its attributes are still read after the
        // close, at the layout check below.
        ContentNode page = (ContentNode) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.PAGE);
        assertEquals(NodeType.MATERIAL_BUTTON, components(store)[3].getType());
        store.close();
        // The button sits at component index 3 although the source puts it last, and the layout
        // lists 3 last. So PAGE_LAYOUT, not the order of PAGE_COMPONENTS, gives the order on the
        // page.
        assertArrayEquals(new Integer[] { 0, 1, 2, 4, 3 },
                (Integer[]) ((ContentNode) page.getAttribute(AttributeKey.PAGE_LAYOUT)).getAttribute(AttributeKey.PAGE_COMPONENT_INDEXES));
    }

    @Test
    void buttonsPdfsAndSpreadsheetsKeepTheirFilesAsSupportFiles() throws Exception {
        // The bytes need not be a real PNG, because the test only checks that they are copied
        // unchanged.
        byte[] image = file("b.png", "image");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(dir.resolve("open.pdf").toFile());
            // The same one-page document is saved a second time, now with content extraction
            // denied under an owner password and an empty user password. open.pdf was saved before
            // protect, so it stays unencrypted.
            AccessPermission noCopy = new AccessPermission();
            noCopy.setCanExtractContent(false);
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "", noCopy);
            policy.setEncryptionKeyLength(128);
            pdf.protect(policy);
            pdf.save(dir.resolve("locked.pdf").toFile());
        }
        // A one-sheet workbook, used both as spreadsheet material and as the file of the
        // spreadsheet response.
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(dir.resolve("one.xlsx").toFile())) {
            workbook.createSheet("S");
            workbook.write(out);
        }
        ExamStore store = compile("<material><P:matbutton><P:buttonimage uri=\"b.png\" state=\"normal\" embedURI=\"true\"/>"
                + "<P:lock_response/></P:matbutton><mat_pdf uri=\"open.pdf\"/><P:matspreadsheet uri=\"one.xlsx\"/></material>"
                + "<response_str ident=\"S\"><P:render_spreadsheet_response uri=\"one.xlsx\" maxrow=\"10\" maxcolumn=\"5\">"
                + "<P:spreadsheet_result ident=\"B2\"/></P:render_spreadsheet_response></response_str>");
        ContentNode[] components = components(store);
        assertEquals(NodeType.MATERIAL_BUTTON, components[0].getType());
        // The button's IMAGE_ID names the support file that holds the image bytes.
        assertArrayEquals(image, (byte[]) read(store, NodeType.SUPPORT_FILE, (String) components[0].getAttribute(AttributeKey.IMAGE_ID))
                .getAttribute(AttributeKey.GRAPHIC_DATA));
        assertEquals(NodeType.LOCK_RESPONSE, ((ContentNode[]) components[0].getAttribute(AttributeKey.BUTTON_ACTIONS))[0].getType());
        assertEquals(NodeType.PDF, components[1].getType());
        assertArrayEquals(Files.readAllBytes(dir.resolve("open.pdf")),
                (byte[]) read(store, NodeType.SUPPORT_FILE, "open.pdf").getAttribute(AttributeKey.GRAPHIC_DATA));
        assertEquals(NodeType.SPEADSHEET_MATERIAL, components[2].getType());
        assertEquals(NodeType.SPREADSHEET_RESPONSE_COMPONENT, components[3].getType());
        // The spreadsheet material and the spreadsheet response both name support files holding
        // the same workbook bytes.
        for (ContentNode sheet : new ContentNode[] { components[2], components[3] }) {
            assertArrayEquals(Files.readAllBytes(dir.resolve("one.xlsx")), (byte[]) read(store, NodeType.SUPPORT_FILE,
                    (String) sheet.getAttribute(AttributeKey.SUPPORT_FILE_REFERENCE)).getAttribute(AttributeKey.GRAPHIC_DATA));
        }
        ContentNode response = items(store)[0];
        // INPUT_COMPONENT_INDEX ties the response item to the spreadsheet response component at
        // index 3.
        assertEquals(3, response.getAttribute(AttributeKey.INPUT_COMPONENT_INDEX));
        assertArrayEquals(new String[] { "B2" }, (String[]) response.getAttribute(AttributeKey.SPREADSHEET_RESPONSES));
        store.close();

        // The result is not kept, since compile returns null on errors. Both faults come from this
        // one compile, in source order.
        compile("<material><mat_pdf uri=\"locked.pdf\"/><P:matspreadsheet uri=\"missing.xlsx\"/></material>");
        assertErrors("locked.pdf does not have supported security level", "Support file not found: missing.xlsx");
    }

    @Test
    void orderedListsDropDownsAndWellsWithTokensCompileOntoTheirPage() throws Exception {
        ExamStore store = compile("<response_lid ident=\"OL\"><P:render_ordered_list>"
                + "<P:source_well x=\"5\" y=\"6\"><P:token ident=\"t1\"><mattext>first</mattext></P:token>"
                + "<P:token ident=\"t2\"><mattext>second</mattext></P:token></P:source_well>"
                + "<P:target_well ident=\"w1\"/></P:render_ordered_list></response_lid>"
                + "<response_lid ident=\"DD\"><P:render_dropdown width=\"80\"/></response_lid>");
        ContentNode[] components = components(store);
        assertEquals(NodeType.ORDERED_LIST_COMPONENT, components[0].getType());
        assertEquals(NodeType.COMBO_BOX, components[1].getType());
        ContentNode page = (ContentNode) read(store, NodeType.ITEM, "I1").getAttribute(AttributeKey.PAGE);
        // The layout is the plain sequence 0, 1 here, since the source order and the component
        // order agree.
        assertArrayEquals(new Integer[] { 0, 1 },
                (Integer[]) ((ContentNode) page.getAttribute(AttributeKey.PAGE_LAYOUT)).getAttribute(AttributeKey.PAGE_COMPONENT_INDEXES));

        ContentNode[] items = items(store);
        assertEquals(NodeType.ORDERED_LIST_ITEM, items[0].getType());
        assertEquals("OL", items[0].getName());
        // The source well and its tokens are stored on the item, while the target well is stored
        // on the component, as the check of w1 shows.
        ContentNode source = (ContentNode) items[0].getAttribute(AttributeKey.SOURCE_WELL);
        ContentNode[] tokens = (ContentNode[]) source.getAttribute(AttributeKey.TOKENS);
        assertEquals("first", tokens[0].getAttribute(AttributeKey.LIST_LABEL));
        assertEquals("t2", tokens[1].getAttribute(AttributeKey.TOKEN_IDENT));
        assertEquals("w1", ((ContentNode) components[0].getAttribute(AttributeKey.TARGET_WELL)).getAttribute(AttributeKey.TARGET_WELL_IDENT));
        assertEquals(NodeType.DROP_DOWN_ITEM, items[1].getType());
        // The drop-down item points at component 1, the combo box.
        assertEquals(1, items[1].getAttribute(AttributeKey.INPUT_COMPONENT_INDEX));
        store.close();
    }

    @Test
    void dropDownOptionsReachTheDropDownItemWithTheirIdentsAndLabels() throws Exception {
        // The third option's ident is filled in by format: "C" keeps all three idents unique, and
        // "A" repeats the first.
        String options = "<P:dropdown_response ident=\"A\">Apple</P:dropdown_response>"
                + "<P:dropdown_response ident=\"B\"> Pear </P:dropdown_response><P:dropdown_response ident=\"%s\"/>";
        ExamStore store = compile("<response_lid ident=\"DD\"><P:render_dropdown>" + String.format(options, "C")
                + "</P:render_dropdown></response_lid>");
        ContentNode[] responses = (ContentNode[]) items(store)[0].getAttribute(AttributeKey.RESPONSES);
        store.close();
        assertEquals(3, responses.length);
        assertEquals("B", responses[1].getAttribute(AttributeKey.DROP_DOWN_OPTION_IDENT));
        // The label " Pear " is stored trimmed.
        assertEquals("Pear", responses[1].getAttribute(AttributeKey.LIST_LABEL));

        compile("<response_lid ident=\"DD\"><P:render_dropdown>" + String.format(options, "A")
                + "</P:render_dropdown></response_lid>");
        assertErrors("duplicate " + PREFIX + "dropdown_response  identifier A");
    }

    @Test
    void pluginExtensionsAreMadeHeadlessAndTheirResourcesAndResponsesReachTheItem() throws Exception {
        byte[] notes = file("notes.txt", "notes");
        // Located by name and organization. The checks below match ChoicePlugin: response "P1",
        // the choices from "A,B", and the resource notes.txt.
        ExamStore store = compile("<response_extension name=\"choice\" organization=\"test\">A,B</response_extension>");
        ContentNode plugin = components(store)[0];
        assertEquals("1.2.0", plugin.getAttribute(AttributeKey.EXAM_COMPONENT_COMPILED_VERSION));
        assertEquals("A,B", plugin.getAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION));
        ContentNode response = items(store)[0];
        assertEquals(NodeType.PLUGIN_RESPONSE_ITEM, response.getType());
        assertEquals("P1", response.getName());
        assertEquals(0, response.getAttribute(AttributeKey.INPUT_COMPONENT_INDEX));
        // The item refers to its plug-in component by the component's content name.
        assertEquals(plugin.getName(), ((ContentNode) response.getAttribute(AttributeKey.EXAM_COMPONENT_REFERENCE)).getContentName());
        ContentNode[] choices = (ContentNode[]) response.getAttribute(AttributeKey.RESPONSES);
        // A choice node's name joins the response name and the choice with a hyphen: "P1" and "B"
        // give "P1-B".
        assertEquals("P1-B", choices[1].getName());
        assertArrayEquals(notes, (byte[]) read(store, NodeType.SUPPORT_FILE, "notes.txt").getAttribute(AttributeKey.GRAPHIC_DATA));
        store.close();

        // A configuration of one space makes ChoicePlugin return its fault, which the compiler
        // reports after the text "configuration error: ".
        compile("<material><P:mat_extension name=\"choice\" organization=\"test\"> </P:mat_extension></material>");
        assertErrors("configuration error: no choices");
        compile("<response_extension name=\"nothing\" organization=\"test\">A</response_extension>");
        // An unknown plug-in name gives two errors, in this order.
        assertErrors("Could not locate implementation", "Failed to get instance");
        // Only checks that this compile reports no errors; the error list is shown if it fails.
        assertNotNull(compile("<response_extension name=\"com-response\" organization=\"binding\"/>"), errors.toString());
    }
}
