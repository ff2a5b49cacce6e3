package com.dorlera.exam.module.ui;

import java.util.List;

/**
 * An exam component that takes responses.
 */
public interface ResponseComponent extends UIComponent<ResponseComponentListener>
{
  /**
   * The responses the component gives, as configured.
   */
  List<ResponseDescriptor> getResponses();

  void setResponse(String respIdent, String responseValue);

  void setInputEnabled(boolean enabled);
}
