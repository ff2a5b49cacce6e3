/*
 * Declares a parse step that reads an input stream, plus accessors for a selector, statistical
 * constraints, content-area constraints and an ordered list of strings.
 */
package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.select.Selector;

import java.io.InputStream;
import java.util.List;

public interface Parser
{
  void parse(InputStream inputStream);

  Selector getSelector();

  List<StatisticalConstraint> getStatisticalConstraints();

  ContentAreaConstraints getContentAreaConstraints();

  List<String> getOrdering();
}
