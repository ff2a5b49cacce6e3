/*
 * Round-trips an exam tree and its metadata through RepositoryExamStore files, and checks lookups
 * into an object bank. The first test writes a tree holding every kind of attribute value, copies
 * the store, and compares the byte encodings of what was written with what each reopened file
 * returns. The second test first builds a bank file, then an exam store that searches it, and
 * checks which reads fail unless the bank search flag (the third argument of readContent) is set.
 */
package vue.exam.core.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryExamStoreTest {

    /**
     * JUnit injects a fresh temporary directory for each test, so the file names below never
     * collide between tests.
     */
    @TempDir
    File dir;

    /** A tree with a value of every kind the callers set. */
    private static ContentNode assessment() {
        // The name holds a slash, a space and a non-ASCII letter, so the store's keys must keep
        // these characters unchanged through writing, copying and reopening.
        final ContentNode assessment = new ContentNode(NodeType.ASSESSMENT, "Exam 1/ä");
        assessment.setAttribute(AttributeKey.TITLE, "Exam");
        assessment.setAttribute(AttributeKey.SHUFFLE, Boolean.TRUE);
        assessment.setAttribute(AttributeKey.PRECISION, 2);
        assessment.setAttribute(AttributeKey.ORDERED_LIST_SCORE_ADJUSTMENT, 1.5);
        assessment.setAttribute(AttributeKey.TEXT_FORMATTING, new byte[] { 1, 2, 3 });
        assessment.setAttribute(AttributeKey.SPREADSHEET_RESPONSES, new String[] { "A1", "B2" });
        assessment.setAttribute(AttributeKey.PAGE_COMPONENT_INDEXES, new Integer[] { 0, 4 });
        assessment.setAttribute(AttributeKey.METADATA_VALUELIST, new ArrayList<>(Arrays.asList("a", "b")));
        final Map<String, String> table = new HashMap<>();
        table.put("1", "low");
        assessment.setAttribute(AttributeKey.LOOKUP_TABLE, table);
        assessment.setAttribute(AttributeKey.CORRECT_RESPONSE_AVAILABLE, AvailabilityOption.NEVER);
        // A value of an unknown type is kept as its type name and text; the first test reads the
        // text back.
        assessment.setAttribute(AttributeKey.OPERAND, new UnknownTypeWrapper("some.Type", "7"));
        final ContentNode evaluation = new ContentNode(NodeType.EVALUATION, null);
        evaluation.setAttribute(AttributeKey.EVALUATION_ENGINE, EvaluationEngineType.MAPPED);
        evaluation.setAttribute(AttributeKey.EVALUATION_PARAMETERS, new ContentNode(NodeType.MAPPED_PARAMETERS, null));
        assessment.setAttribute(AttributeKey.EVALUATOR, new ContentNode[] { evaluation });
        // Built from a key alone, this rubric is held as a reference, which the second test
        // resolves from the bank.
        assessment.setAttribute(AttributeKey.RUBRICS, new ContentNode[] { new ContentNode(new ContentKey(NodeType.RUBRIC, "r1")) });
        // The child is also a key-only node; the first test checks that its content type comes
        // back as SECTION.
        assessment.addChild(new ContentNode(new ContentKey(NodeType.SECTION, "s1")));
        return assessment;
    }

    private static byte[] encode(final ContentNode node) throws Exception {
        // Both trees go through the same encoder settings, so equal bytes mean equal attributes,
        // arrays, maps and children.
        final StreamEncoder encoder = new StreamEncoder(node, new TypeTable(new byte[0]));
        node.stream(encoder);
        return encoder.getData();
    }

    @Test
    void treeAndMetadataSurviveCopyAndReopen() throws Exception {
        final File file = new File(dir, "repository.dat");
        final File copyFile = new File(dir, "exam.dat");
        final ContentNode written = assessment();
        final ExamStore store = RepositoryExamStore.create(file, null, "CENTER");
        store.writeContent(written);
        // These two custom records are both built from "form": the test expects the second to
        // replace the first and keep its place before "cut", so only two records come back.
        store.writeMetadata(MetadataRecord.makeCustomRecord("form", "A"));
        store.writeMetadata(MetadataRecord.makeCustomRecord("form", "B"));
        store.writeMetadata(new MetadataRecord("cut", MetadataType.CUSTOM, "70"));
        // The copy goes to its own file, and the store returned for it is closed at once; the
        // original store stays open until the next line.
        store.copy(copyFile.toURI(), null).close();
        store.close();
        // A second close is expected not to throw.
        store.close();

        final ExamStore reopened = RepositoryExamStore.open(copyFile, false, null);
        final ContentNode read = reopened.readContent(new ContentKey(NodeType.ASSESSMENT, "Exam 1/ä"), false, false);
        // Comparing encodings rather than objects checks arrays, maps and nested nodes by value.
        assertArrayEquals(encode(written), encode(read));
        final ContentNode evaluation = ((ContentNode[]) read.getAttribute(AttributeKey.EVALUATOR))[0];
        assertSame(EvaluationEngineType.MAPPED, evaluation.getAttribute(AttributeKey.EVALUATION_ENGINE));
        assertSame(NodeType.MAPPED_PARAMETERS, ((ContentNode) evaluation.getAttribute(AttributeKey.EVALUATION_PARAMETERS)).getType());
        assertEquals("7", ((UnknownTypeWrapper) read.getAttribute(AttributeKey.OPERAND)).getValue());
        assertSame(NodeType.SECTION, read.getChildren().iterator().next().getContentType());
        final MetadataRecord[] records = reopened.readMetadata();
        assertEquals(2, records.length);
        assertEquals("B", records[0].getSubtype());
        assertEquals("cut", records[1].getName());
        // The store reopened this way is expected to refuse writes.
        assertThrows(ExamStoreException.class, () -> reopened.writeContent(written));
        reopened.close();
        // Once the store is closed, reads fail as well.
        assertThrows(ExamStoreException.class, () -> reopened.readMetadata());

        // The closed original was written to its own file too.
        final ExamStore original = RepositoryExamStore.open(file, false, null);
        // A key given only a name still finds the assessment.
        assertArrayEquals(encode(written), encode(original.readContent(new ContentKey("Exam 1/ä"), false, false)));
        original.close();
    }

    @Test
    void accommodationsMissingContentAndExternalSearch() throws Exception {
        final File bank = new File(dir, "bank.dat");
        final ExamStore bankStore = RepositoryExamStore.create(bank, null, "CENTER");
        bankStore.writeContent(new ContentNode(NodeType.RUBRIC, "r1"));
        bankStore.close();

        final ExamStore store = RepositoryExamStore.create(new File(dir, "exam.dat"), Collections.singletonList(bank), "CENTER");
        store.writeContent(assessment());
        // The assessment has no accommodations, which gives an empty array rather than an
        // exception; a name that no store holds throws.
        assertEquals(0, store.getAccommodationNames("Exam 1/ä").length);
        assertThrows(ExamStoreException.class, () -> store.getAccommodationNames("missing"));
        final ContentKey missing = new ContentKey(NodeType.ITEM, "missing");
        // Even with the bank search flag set, content that no store has still throws.
        assertThrows(ExamStoreException.class, () -> store.readContent(missing, false, true));

        final ContentKey rubric = new ContentKey(NodeType.RUBRIC, "r1");
        // The rubric exists only in the bank, so a read without the bank search fails, while the
        // same read with it succeeds.
        assertThrows(ExamStoreException.class, () -> store.readContent(rubric, false, false));
        assertSame(NodeType.RUBRIC, store.readContent(rubric, false, true).getType());
        // Resolving references reads the rubric from the bank.
        final ContentNode resolved = store.readContent(new ContentKey(NodeType.ASSESSMENT, "Exam 1/ä"), true, true);
        assertSame(NodeType.RUBRIC, ((ContentNode[]) resolved.getAttribute(AttributeKey.RUBRICS))[0].getType());
        store.close();
    }
}
