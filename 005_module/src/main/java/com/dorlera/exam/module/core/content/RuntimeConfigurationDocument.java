/*
 * Supplies the element handlers that fill a RuntimeConfiguration while a SAX-parsed configuration
 * document is read, then checks the result. createHandler maps an element name, ignoring case, to
 * a RuntimeConfigurationElement constant, whose handler writes into the RuntimeConfiguration this
 * instance took from the Spring bean "runtimeConfig". Color identifiers and whole font definitions
 * come from attributes in begin, while colors and the simple settings come from text in
 * setContent. After parsing, validate checks the chosen language against the available locales;
 * getComponentName throws until setComponentName has been called.
 */
package com.dorlera.exam.module.core.content;

import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.core.ViewMode;
import com.dorlera.exam.module.services.LoggingService;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.Attributes;

public final class RuntimeConfigurationDocument implements DocumentContext
{
  private static final String DESCRIPTION = "Runtime Configuration";
  /**
   * Null until setComponentName; validate reads the field directly, so its fault can carry null
   * instead of throwing.
   */
  private String componentName;
  private final LoggingService logger;

  public static final String SPRING_XML_CONFIGURATION = "com/dorlera/exam/module/core/content/RuntimeConfiguration.spring.xml";
  /**
   * Built once when the class initializes; a missing or malformed Spring file fails class
   * initialization, so no instance can be created.
   */
  private static final BeanDefinitionRegistry REGISTRY =
    new XmlBeanFactory(new ClassPathResource(SPRING_XML_CONFIGURATION));
  /**
   * XmlBeanFactory is both a registry and a listable factory, which is why this cast succeeds.
   */
  public static final ConfigurableListableBeanFactory
    FACTORY =  (ConfigurableListableBeanFactory) REGISTRY;
  /**
   * Fetched per instance; whether each document gets its own RuntimeConfiguration or a shared one
   * depends on the bean's scope in the Spring XML.
   */
  private final RuntimeConfiguration runtimeConfiguration = 
   (RuntimeConfiguration) FACTORY.getBean("runtimeConfig");
   
  private final String schemaPath;

  public RuntimeConfigurationDocument(String schemaPath,  LoggingService logger)
  {
    this.schemaPath = schemaPath;
    this.logger=logger;
  }

  public boolean areUnhandledElementsContent()
  {
    return false;
  }

  /**
   * Unknown names give a null handler rather than an exception; the parent handler is ignored, so
   * a color or font element is handled the same wherever it appears.
   */
  public ElementHandler createHandler(String elementName, ElementHandler parentElementHandler)
  {
    RuntimeConfigurationElement elements = RuntimeConfigurationElement.forName(elementName);
    return elements == null ? null : elements.createHandler(this.runtimeConfiguration);
  }

  public String getComponentName()
  {
    if(this.componentName == null)
    {
      throw new RuntimeException("Component name has not been set");
    }
    return this.componentName;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public RuntimeConfiguration getRuntimeConfiguration()
  {
    return this.runtimeConfiguration;
  }

  public String getSchemaPath()
  {
    return this.schemaPath;
  }

  public void setComponentName(String componentName)
  {
    this.componentName = componentName;
  }

  /**
   * Compares languages only, ignoring case and country, so language fr passes if any available
   * locale is fr or fr_CA; an empty list means no faults.
   */
  public List<ValidationFault> validate()
  {
    List<ValidationFault> faults = new ArrayList<ValidationFault>();

    boolean validLocale = false;
    Locale modelLocale = this.runtimeConfiguration.getLocale();
    List<Locale> locales = this.runtimeConfiguration.getAvailableLocales();
    for(Locale locale:locales)
    {
      if(locale.getLanguage().equalsIgnoreCase(modelLocale.getLanguage()))
      {
        validLocale = true;
        break;
      }
    }
    if(!validLocale)
    {
      faults.add(new ValidationFault(this.componentName, "The language_code='" +
                                                         modelLocale.getLanguage()+
                                                         "' is invalid."));
    }

    return faults;
  }
  
  /**
   * Each constant pairs an element name with the handler that applies it to the
   * RuntimeConfiguration.
   */
  private enum RuntimeConfigurationElement implements Element
  {
    COLOR("color")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new ColorElementHandler(this, runtimeConfiguration);
      }
    },
    COLORS("colors")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    DPI("dpi")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    FONT("font")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new FontElementHandler(this, runtimeConfiguration);
      }
    },
    FONTS("fonts")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    LANGUAGE_CODE("language_code")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    LOOK_AND_FEEL("look_and_feel")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    TEXT_DIR("text_dir")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    VIEW_MODE("view_mode")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    RUNTIME_CONFIGURATION("runtime_configuration")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    },
    ZOOM_FACTOR("zoom_factor")
    {
      @Override
      ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration)
      {
        return new SimpleSetterElementHandler(this, runtimeConfiguration);
      }
    };

    private final String name;

    private RuntimeConfigurationElement(String name)
    {
      this.name = name;
    }

    abstract ElementHandler createHandler(RuntimeConfiguration runtimeConfiguration);

    /**
     * Linear search ignoring case; returns null when nothing matches, and a null name also yields
     * null because equalsIgnoreCase(null) is false.
     */
    private static RuntimeConfigurationElement forName(String name)
    {
      for(RuntimeConfigurationElement element : RuntimeConfigurationElement.values())
      {
        if(element.name.equalsIgnoreCase(name))
        {
          return element;
        }
      }
      return null;
    }

    public String getName()
    {
      return this.name;
    }

    /**
     * Needs begin before setContent: the ident read in begin names the category that the color
     * from setContent is stored under.
     */
    private static class ColorElementHandler extends BaseElementHandler
    {
      private String ident;
      private RuntimeConfiguration runtimeConfiguration;

      ColorElementHandler(Element element, RuntimeConfiguration runtimeConfiguration)
      {
        super(element);
        this.runtimeConfiguration = runtimeConfiguration;
      }

      @Override
      public void begin(String name, Attributes attributes)
      {
        // A missing attribute leaves ident null, and ColorCategory.forName then throws
        // NullPointerException.
        this.ident = attributes.getValue("ident");
      }

      @Override
      public void end()
      {
      }

      @Override
      public void setContent(String content)
      {
        // Color.decode takes decimal, 0x, # or octal forms such as "#336699"; bad text throws
        // NumberFormatException before the category is looked up.
        Color color = Color.decode(content);
        RuntimeConfiguration.ColorCategory category = RuntimeConfiguration.ColorCategory.forName(this.ident);
        if(category == null)
        {
          throw new RuntimeException("No such color category: " + category);
        }
        this.runtimeConfiguration.addColor(category, color);
      }
    }

    /**
     * Builds the whole font from attributes in begin; text content is ignored.
     */
    private static class FontElementHandler extends BaseElementHandler
    {
      private RuntimeConfiguration runtimeConfiguration;

      FontElementHandler(Element element, RuntimeConfiguration runtimeConfiguration)
      {
        super(element);
        this.runtimeConfiguration = runtimeConfiguration;
      }

      @Override
      public void begin(String name, Attributes attributes)
      {
        String ident = attributes.getValue("ident");
        String face = attributes.getValue("face");
        String size = attributes.getValue("size");
        String styleString = attributes.getValue("style");

        // Style must be plain, bold or italic in any case; any other value, a missing attribute or
        // a bold-italic combination throws.
        final int style;
        if("plain".equalsIgnoreCase(styleString))
        {
          style = Font.PLAIN;
        }
        else
        {
          if("bold".equalsIgnoreCase(styleString))
          {
            style = Font.BOLD;
          }
          else
          {
            if("italic".equalsIgnoreCase(styleString))
            {
              style = Font.ITALIC;
            }
            else
            {
              throw new RuntimeException("Invalid font style: '" + styleString + "'");
            }
          }
        }
        // An unknown ident throws IllegalArgumentException and a missing one NullPointerException.
        RuntimeConfiguration.FontCategory fontCategory = RuntimeConfiguration.FontCategory.forName(ident);
        if(fontCategory == null)
        {
          throw new RuntimeException("Invalid font cateogory name: " + fontCategory);
        }

        // Integer.valueOf means "12" gives 12 points, while "12.5" or a missing size throws
        // NumberFormatException; an unknown face is left to java.awt.Font's own fallback.
        this.runtimeConfiguration.addFont(fontCategory, new Font(face, style, Integer.valueOf(size)));
      }

      @Override
      public void end()
      {
      }

      @Override
      public void setContent(String content)
      {
      }
    }

    /**
     * Handler that just passes hands of the work off to a simple setter method of
     * {@link RuntimeConfiguration}.
     */
    private static class SimpleSetterElementHandler extends BaseElementHandler
    {
      private RuntimeConfiguration runtimeConfiguration;

      SimpleSetterElementHandler(Element element, RuntimeConfiguration runtimeConfiguration)
      {
        super(element);
        this.runtimeConfiguration = runtimeConfiguration;
      }

      @Override
      public void begin(String name, Attributes attributes)
      {
      }

      @Override
      public void end()
      {
      }

      @Override
      public void setContent(String content)
      {
        // Dispatches on the constant that created this handler; colors, fonts, look_and_feel and
        // runtime_configuration have no case, so their text sets nothing.
        switch( (RuntimeConfigurationElement) getElement())
        {
          case DPI:
            // Whole numbers only; "96" makes DPI-adjusted sizes match those from scale.
            this.runtimeConfiguration.setDpi(Integer.valueOf(content));
            break;
          case LANGUAGE_CODE:
            // The text becomes a language code, so "DE" gives de; validate later checks it against
            // the available locales.
            this.runtimeConfiguration.setLocale(new Locale(content));
            break;
          case TEXT_DIR:
            // Only "ltr", in any case, gives left-to-right; any other text, such as "rtl" or a
            // misspelling, sets right-to-left.
            this.runtimeConfiguration.setLTRText("ltr".equalsIgnoreCase(content));
            break;
          case ZOOM_FACTOR:
            // Accepts text such as "1.25"; unparsable text throws NumberFormatException.
            this.runtimeConfiguration.setZoomFactor(Double.valueOf(content));
            break;
          case VIEW_MODE:
            // Trimmed and upper-cased, so " author " gives AUTHOR; unknown modes throw
            // IllegalArgumentException.
            this.runtimeConfiguration.setViewMode(ViewMode.valueFromString(content));
            break;
        }
      }
    }
  }
}
