package com.dorlera.exam.module.ui;

import com.dorlera.exam.module.ComponentState;
import com.dorlera.exam.module.ExamComponentListener;
import com.dorlera.exam.module.ValidationFault;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

/**
 * An exam component (plug-in) shown by the exam driver. <code>L</code> is the listener type it is
 * initialized with.
 */
public interface UIComponent<L extends ExamComponentListener>
{
  /**
   * Applies a new runtime configuration (runtime configuration XML).
   */
  void applyRuntimeConfig(String runtimeConfiguration);

  JComponent getComponent();

  /**
   * Identifiers of the files the component needs at run time.
   */
  Collection<String> getFileResources();

  ComponentState getState();

  /**
   * Builds the component from its configuration and the runtime configuration XML; the state is
   * the one it saved before, or null.
   */
  void init(String componentConfiguration, String runtimeConfiguration, L componentListener, ComponentState state);

  /**
   * Reads the configuration without building a user interface (used when compiling).
   *
   * @return the faults found
   */
  List<ValidationFault> initHeadless(String componentConfiguration);

  boolean isFixedHeight();

  boolean isFixedWidth();

  boolean isReleased();

  boolean isViewedCompletely();

  void release();
}
