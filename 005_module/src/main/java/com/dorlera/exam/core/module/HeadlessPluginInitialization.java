package com.dorlera.exam.core.module;

import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.core.ViewMode;
import com.dorlera.exam.module.ui.UIComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * An exam component initialized without a user interface, from the configuration of its node, as
 * the compiler checks it.
 */
public final class HeadlessPluginInitialization
{
  private final UIComponent<?> component;
  private final List<ValidationFault> validationFaults;

  public HeadlessPluginInitialization(UIComponent<?> component, String componentConfiguration)
  {
    this.component = component;
    List<ValidationFault> faults = component.initHeadless(componentConfiguration);
    this.validationFaults = faults == null ? Collections.<ValidationFault>emptyList() : faults;
  }

  public UIComponent<?> getComponent()
  {
    return this.component;
  }

  /**
   * @return the faults of the configuration; empty, never null, when there are none
   */
  public List<ValidationFault> getValidationFaults()
  {
    return this.validationFaults;
  }

  public Collection<String> getFileResources()
  {
    return this.component.getFileResources();
  }

  /**
   * Makes components and initializes them headless from {@link AttributeKey#EXAM_COMPONENT_CONFIGURATION}.
   */
  public static final class Factory extends ExamComponentFactory<HeadlessPluginInitialization>
  {
    @Override
    protected HeadlessPluginInitialization initialize(UIComponent<?> component, ContentNode node, int index, ViewMode viewMode)
    {
      return new HeadlessPluginInitialization(component, (String) node.getAttribute(AttributeKey.EXAM_COMPONENT_CONFIGURATION));
    }
  }
}
