/*
 * Implements ResponseComponent with one piece of state, a released flag. All other methods ignore
 * their arguments and answer with fixed values: no Swing component, no state, null from
 * initHeadless, empty file and response collections, and false for the size and viewing queries.
 * release sets the flag, nothing clears it, and isReleased reads it back.
 */
package com.dorlera.exam.module.binding.com;

import com.dorlera.exam.module.ComponentState;
import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.ui.ResponseComponent;
import com.dorlera.exam.module.ui.ResponseComponentListener;
import com.dorlera.exam.module.ui.ResponseDescriptor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

/**
 * A Microsoft Component Object Model client.
 */
public final class COMResponseComponent implements ResponseComponent
{
  /**
   * Starts false and only release writes it; the AtomicBoolean makes a release on one thread
   * visible to isReleased on another.
   */
  private final AtomicBoolean released = new AtomicBoolean(false);

  public void applyRuntimeConfig(String runtimeConfiguration)
  {
  }

  public JComponent getComponent()
  {
    return null;
  }

  public Collection<String> getFileResources()
  {
    // Collections.emptySet and emptyList are immutable, so a caller that adds to the result gets
    // UnsupportedOperationException.
    return Collections.emptySet();
  }

  public List<ResponseDescriptor> getResponses()
  {
    return Collections.emptyList();
  }

  public ComponentState getState()
  {
    return null;
  }

  public void init(String componentConfiguration,
                   String runtimeConfiguration,
                   ResponseComponentListener componentListener,
                   ComponentState state)
  {
  }

  public List<ValidationFault> initHeadless(String componentConfiguration)
  {
    return null;
  }

  public boolean isFixedHeight()
  {
    return false;
  }

  public boolean isFixedWidth()
  {
    return false;
  }

  public boolean isReleased()
  {
    return this.released.get();
  }

  public boolean isViewedCompletely()
  {
    return false;
  }

  public void release()
  {
    this.released.set(true);
  }

  public void setResponse(String respIdent, String responseValue)
  {
  }

  public void setInputEnabled(boolean enabled)
  {
  }
}
