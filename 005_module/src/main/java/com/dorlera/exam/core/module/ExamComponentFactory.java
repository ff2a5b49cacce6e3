package com.dorlera.exam.core.module;

import com.dorlera.exam.core.util.Version;
import com.dorlera.exam.module.core.ViewMode;
import com.dorlera.exam.module.ui.UIComponent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

import vue.exam.core.content.ContentNode;

/**
 * Finds the implementation of a described exam component and makes it. Implementations are listed
 * in the classpath resources {@value #REGISTRY}, one per line:
 * <code>organization/name/version=implementation class</code>. A description matches the newest
 * listed version of the same organization and name (ignoring case) whose major version is that of
 * the description's version, when it gives one.
 *
 * @param <T> what {@link #make} gives for a made component
 */
public abstract class ExamComponentFactory<T>
{
  public static final String REGISTRY = "META-INF/exam-components.properties";
  private static final Category LOG = Logger.getLogger(ExamComponentFactory.class);

  private final Properties implementations = new Properties();

  protected ExamComponentFactory()
  {
    try
    {
      Enumeration<URL> registries = getClass().getClassLoader().getResources(REGISTRY);
      while(registries.hasMoreElements())
      {
        try(InputStream in = registries.nextElement().openStream())
        {
          implementations.load(in);
        }
      }
    }
    catch(IOException ex)
    {
      throw new IllegalStateException("Cannot read " + REGISTRY, ex);
    }
    LOG.debug("Exam components: " + implementations);
  }

  /**
   * @return the implementation's description (its version is never null), or null when none
   *         matches
   */
  public ExamComponentDescriptor describeImplementation(ExamComponentDescriptor descriptor)
  {
    ExamComponentDescriptor best = null;
    for(String key : implementations.stringPropertyNames())
    {
      String[] parts = key.split("/", 3);
      Version version = Version.makeVersion(parts[2]);
      if(parts[0].equalsIgnoreCase(descriptor.getOrganization()) && parts[1].equalsIgnoreCase(descriptor.getName())
         && (descriptor.getVersion() == null || version.isCompatable(descriptor.getVersion()))
         && (best == null || best.getVersion().lessThan(version)))
      {
        best = new ExamComponentDescriptor(parts[0], parts[1], version);
      }
    }
    return best;
  }

  /**
   * Makes the component the node names and hands it to {@link #initialize}.
   *
   * @throws Exception when no implementation matches, it cannot be made or initialization fails
   */
  public T make(ContentNode node, int index, ViewMode viewMode) throws Exception
  {
    ExamComponentDescriptor descriptor = ExamComponentDescriptor.fromNode(node);
    ExamComponentDescriptor implementation = describeImplementation(descriptor);
    if(implementation == null)
    {
      throw new ClassNotFoundException("No implementation of exam component " + descriptor);
    }
    String className = implementations.getProperty(implementation.getOrganization() + "/" + implementation.getName() + "/"
                                                   + implementation.getVersion());
    UIComponent<?> component = (UIComponent<?>) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    return initialize(component, node, index, viewMode);
  }

  /**
   * Initializes a made component for the node.
   */
  protected abstract T initialize(UIComponent<?> component, ContentNode node, int index, ViewMode viewMode) throws Exception;
}
