package com.dorlera.exam.compiler;

import com.dorlera.exam.module.ComponentState;
import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.ResponseComponent;
import com.dorlera.exam.module.ui.ResponseComponentListener;
import com.dorlera.exam.module.ui.ResponseDescriptor;
import com.dorlera.exam.module.ui.ResponseType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * A plug-in for the tests: its configuration is the comma-separated choices of its one response
 * "P1"; an empty configuration is a fault. It uses the resource file "notes.txt".
 */
public final class ChoicePlugin implements ResponseComponent {
    /**
     * Stays empty until initHeadless succeeds, so a call to getResponses before that, or after a
     * failed init, describes "P1" with no choices.
     */
    private List<String> choices = Collections.emptyList();

    @Override
    public List<ValidationFault> initHeadless(String componentConfiguration) {
        // The trim comes before the test, so a configuration of spaces only, such as the single
        // space in the mat_extension case of PageComponentsTest, is reported as "no choices".
        if (componentConfiguration.trim().isEmpty())
            return Collections.singletonList(new ValidationFault("choice", "no choices"));
        // Splits on commas without trimming each piece: "A,B" gives ["A","B"], but "A, B" would
        // keep the leading space in " B".
        choices = Arrays.asList(componentConfiguration.trim().split(","));
        // Success is reported as null, not as an empty list.
        return null;
    }

    @Override
    public List<ResponseDescriptor> getResponses() {
        // The choices become the values of the single response "P1", which PageComponentsTest
        // reads back as choice nodes named "P1-A" and "P1-B".
        return Collections.singletonList(new ResponseDescriptor("P1", ResponseType.LOGICAL_IDENTIFIER, choices));
    }

    @Override
    public Collection<String> getFileResources() {
        // The plug-in test writes notes.txt into the compile directory and expects these exact
        // bytes back as a support file.
        return Collections.singletonList("notes.txt");
    }

    @Override
    public void release() {
    }

    @Override
    public void applyRuntimeConfig(String runtimeConfiguration) {
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public ComponentState getState() {
        return null;
    }

    @Override
    public void init(String componentConfiguration, String runtimeConfiguration, ResponseComponentListener listener,
            ComponentState state) {
    }

    @Override
    public boolean isFixedHeight() {
        return false;
    }

    @Override
    public boolean isFixedWidth() {
        return false;
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public boolean isViewedCompletely() {
        return false;
    }

    @Override
    public void setResponse(String respIdent, String responseValue) {
    }

    @Override
    public void setInputEnabled(boolean enabled) {
    }
}
