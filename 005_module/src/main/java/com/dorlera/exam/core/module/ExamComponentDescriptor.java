package com.dorlera.exam.core.module;

import com.dorlera.exam.core.util.Version;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Names an exam component: its organization, name and version. Any of them may be null when a
 * content node does not give it.
 */
public final class ExamComponentDescriptor
{
  private final String organization;
  private final String name;
  private final Version version;

  public ExamComponentDescriptor(String organization, String name, Version version)
  {
    this.organization = organization;
    this.name = name;
    this.version = version;
  }

  /**
   * The component a node names by its exam component attributes; the version is the target
   * version.
   *
   * @throws NumberFormatException when the version is malformed
   */
  public static ExamComponentDescriptor fromNode(ContentNode node)
  {
    return new ExamComponentDescriptor((String) node.getAttribute(AttributeKey.EXAM_COMPONENT_ORGANIZATION),
                                       (String) node.getAttribute(AttributeKey.EXAM_COMPONENT_NAME),
                                       Version.makeVersion((String) node.getAttribute(AttributeKey.EXAM_COMPONENT_TARGET_VERSION)));
  }

  public String getOrganization()
  {
    return this.organization;
  }

  public String getName()
  {
    return this.name;
  }

  public Version getVersion()
  {
    return this.version;
  }

  @Override
  public String toString()
  {
    return "[name: " + this.name + ", organization: " + this.organization + ", version: " + this.version + "]";
  }
}
