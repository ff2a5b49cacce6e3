/*
 * Tests for the compiler's optional validations: each case compiles one test resource into a
 * discarded buffer, with options set by a lambda, and checks the error and warning counts and the
 * text of the collected messages. Tree validations run on every compile, accessibility checks only
 * when enabled, and web checks when ZFA or ATHENA validation is chosen.
 */
package com.dorlera.exam.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The tree validations, the accessibility checks and the web checks, run by QTICompiler.
 */
class QTICompilerValidationTest {
    /**
     * Reset at the start of each compile, so assertions see only the latest run.
     */
    private final List<String> messages = new ArrayList<>();

    /**
     * Compiles the test resource with the options set and returns its results; the messages are
     * collected as "error ..." and "warning ...".
     */
    private CompileResults compile(String source, Consumer<QTICompiler> options) throws Exception {
        messages.clear();
        QTICompiler compiler = new QTICompiler().setOutputStream(new ByteArrayOutputStream())
                .addSource(getClass().getResourceAsStream("/qti/" + source), URI.create("file:///dev/null"), source);
        // Options are applied before the message handler is added and before compile runs.
        options.accept(compiler);
        compiler.addMessageHandler((error, message) -> messages.add((error ? "error " : "warning ") + message));
        return compiler.compile();
    }

    /**
     * Each fragment must appear in at least one message; order and the other messages do not
     * matter.
     */
    private void assertMessages(String... parts) {
        for (String part : parts)
            assertTrue(messages.stream().anyMatch(m -> m.contains(part)), part + " in " + messages);
    }

    @Test
    void eachTreeValidationReportsItsFaultAndNoneOnAValidAssessment() throws Exception {
        CompileResults results = compile("validations.xml", c -> { });
        // validations.xml holds one fault for each validation: six errors and the logical paradox
        // warning, where SCORE must be both above 5 and below 3.
        assertEquals(6, results.getErrorSum(), messages.toString());
        assertEquals(1, results.getWarningSum(), messages.toString());
        assertMessages("error There is NOT a variable named \"UNDECLARED\" within \"I1\"",
                "warning Logical Paradox Detected: This logic does not leave any values available: [(SCORE:GT,5):AND:(SCORE:LT,3)]",
                "error The QTI attributes response_material_selectable and show_choice_button cannot both be false.",
                "error Missing sections for NDA: 'Missing'",
                "error Leading and/or trailing whitespace characters are not allowed in variable_comparison values",
                "error In Section [X] fixed experimental content 'select' count [2] exceeds the item count [1].",
                "error In Section [X] interval experimental content 'select' count [3] exceeds the item count [1].");

        // A valid assessment must give neither errors nor warnings.
        results = compile("valid.xml", c -> { });
        assertEquals(0, results.getErrorSum() + results.getWarningSum(), messages.toString());
    }

    @Test
    void accessibilityValidationRejectsElementsAndValuesAccessibleExamsDoNotAllow() throws Exception {
        // Without the option the same file has no errors; enabling it gives exactly three, at the
        // located elements.
        assertEquals(0, compile("inaccessible.xml", c -> { }).getErrorSum(), messages.toString());
        assertEquals(3, compile("inaccessible.xml", c -> c.setAccessibilityValidationEnabled(true)).getErrorSum());
        assertMessages("inaccessible.xml:5:63: navigation_mode must be \"linear\" on accessible exams",
                "inaccessible.xml:6:47: Element \"pearsonvue:background\" is not allowed on accessible exams",
                "inaccessible.xml:10:55: You cannot hide radio buttons or check boxes.");

        assertEquals(0, compile("accessible.xml", c -> c.setAccessibilityValidationEnabled(true)).getErrorSum(),
                messages.toString());
    }

    @Test
    void webValidationRejectsWhatTheWebPlatformCannotDeliver() throws Exception {
        // ZFA: the web DTD (a test resource) is found and validates; the web validity checks run.
        assertEquals(5, compile("web.xml", c -> c.setZFAValidationEnabled(true)).getErrorSum(), messages.toString());
        assertMessages("web.xml:5:46: Web Validity Check - scoremodel does not match",
                "web.xml:7:80: Element type \"pearsonvue:sectioncontrol\" must be declared.",
                "web.xml:7:80: Web Validity Check - static_minimum does not match allowed values (0)",
                "web.xml:11:54: Web Validity Check - allow_choice_focus does not match allowed values (false)",
                "web.xml:15:64: Web Validity Check - order_type does not match allowed order types: (Sequential | Random)");

        // ATHENA: the full DTD is not shipped, so the file is read without it; the desktop driver
        // is excluded by enter_confirmation.
        assertEquals(1, compile("web.xml", c -> c.setAthenaValidationEnabled(true)).getErrorSum(), messages.toString());
        // The missing DTD gives a warning, not an error, so the only error is the driver check.
        assertMessages("warning web.xml: Unable to locate pearsonvue_full.dtd; the document is not validated",
                "web.xml:7:80: Element \"pearsonvue:sectioncontrol\" cannot be delivered by the ATHENA driver");

        // A file that passes the accessibility checks passes the ZFA checks too.
        assertEquals(0, compile("accessible.xml", c -> c.setZFAValidationEnabled(true)).getErrorSum(),
                messages.toString());
    }
}
