/*
 * Holds the display settings shared with components: colors and fonts keyed by category, dpi,
 * zoom, text direction, view mode, locale and the list of allowed locales. Values start at
 * defaults (72 dpi, zoom 1.0, left-to-right, CANDIDATE, the JVM default locale) and are changed
 * through setters, which the handlers in RuntimeConfigurationDocument call while a document is
 * read. The scale methods turn a design size into pixels from zoom and dpi, with 96 dpi counting
 * as unscaled, and scaleImageIcon applies the same factor to images.
 */
package com.dorlera.exam.module.core.content;

import com.dorlera.exam.module.core.ViewMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A configuration that determines values present in the runtime environment.
 */
public final class RuntimeConfiguration
{
  /**
   * The dpi is divided by this in DPI-adjusted scaling, so a dpi of 96 leaves sizes as the zoom
   * alone makes them.
   */
  public static final int SCREEN_DPI = 96;

  /**
   * Default dpi; with it the ratio is 72/96 = 0.75, so DPI-adjusted sizes shrink by a quarter
   * until setDpi changes it.
   */
  public static final int STANDARD_DPI = 72;

  /**
   * EnumMap keyed by category; getColor and getFont return null for a category never added, and
   * adding one again replaces it.
   */
  private Map<ColorCategory, Color> colors = new EnumMap<ColorCategory, Color>(ColorCategory.class);

  private int dpi = STANDARD_DPI;

  private Map<FontCategory, Font> fonts = new EnumMap<FontCategory, Font>(FontCategory.class);

  private boolean isLTRText = true;

  /**
   * Locale instance of current language
   */
  private Locale locale = Locale.getDefault();

  /**
   * List of available Locales for the examination. By default the list contains all available locales on current
   * system.
   */
  private List<Locale> locales = new ArrayList<>(Arrays.asList(Locale.getAvailableLocales()));

  private ViewMode viewMode = ViewMode.CANDIDATE;

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  public List<Locale> getAvailableLocales()
  {
    // Returns the list field itself, so changes made by a caller are seen by later calls,
    // including validate in RuntimeConfigurationDocument.
    return locales;
  }

  public double getZoomFactor()
  {
    return zoomFactor;
  }

  public void setZoomFactor(double zoomFactor)
  {
    this.zoomFactor = zoomFactor;
  }

  private double zoomFactor = 1.0;

  /**
   * Appends each extra code, lower-cased by English rules, as a language-only Locale, so "DE" adds
   * de; no duplicate check is made, and a null list throws NullPointerException.
   */
  public RuntimeConfiguration(List<String> additionalLocales)
  {
    for(String lg : additionalLocales)
    {
      locales.add(new Locale(lg.toLowerCase(Locale.ENGLISH)));
    }
  }

  public void addColor(ColorCategory colorCategory, Color color)
  {
    this.colors.put(colorCategory, color);
  }

  public void addFont(FontCategory fontCategory, Font font)
  {
    this.fonts.put(fontCategory, font);
  }

  public Color getColor(ColorCategory colorCategory)
  {
    return this.colors.get(colorCategory);
  }

  public int getDpi()
  {
    return this.dpi;
  }

  public Font getFont(FontCategory fontCategory)
  {
    return this.fonts.get(fontCategory);
  }

  public ViewMode getViewMode()
  {
    return this.viewMode;
  }

  public boolean isLTRText()
  {
    return this.isLTRText;
  }


  /**
   * Scales <code>value</code> by {@link #zoomFactor}.
   * 
   * @param value  Number of pixels to be scaled.
   * @return The scaled number.
   */
  public int scale(int value)
  {
    // Example: zoom 1.5 and value 11 give 16.5, which Math.round turns into 17.
    return (int) Math.round(this.zoomFactor * value);
  }


  /**
   * Scales <code>value</code> by {@link #zoomFactor} and {@link #dpi}.
   * 
   * @param value  Number of pixels to be scaled.
   * @return The scaled number.
   */
  public int scaleDPIAdjusted(int value)
  {
    // Example: zoom 1.0, value 10 and dpi 72 give 10 × 0.75 = 7.5, rounded to 8; the double cast
    // keeps 72/96 from becoming 0 in integer division.
    return (int) Math.round(this.zoomFactor * value * (this.dpi / (double) SCREEN_DPI));
  }


  public ImageIcon scaleImageIcon(final ImageIcon imageIcon)
  {
    final double scaleFactor = this.zoomFactor * this.dpi / (double)SCREEN_DPI;
    return scaleImageIcon(imageIcon, scaleFactor);
  }
  /**
   * Returns the given icon unchanged when the factor is exactly 1.0, when the icon has no positive
   * size, or when the truncated sizes equal the old ones; otherwise it returns a new icon over a
   * bilinear-scaled copy.
   */
  public static ImageIcon scaleImageIcon(final ImageIcon imageIcon, final double scaleFactor)
  {
    ImageIcon result = imageIcon;
    // Both comparisons are false for exactly 1.0 and also for NaN, so either value skips scaling.
    if(scaleFactor > 1.0 || scaleFactor < 1.0)
    {
      int width = imageIcon.getIconWidth();
      int height = imageIcon.getIconHeight();
      if(width > 0 && height > 0)
      {
        // Truncates, then keeps at least one pixel: width 3 at factor 0.3 gives 0.9, then 0, then
        // 1.
        int newWidth = Math.max(1, (int) (width * scaleFactor));
        int newHeight = Math.max(1, (int) (height * scaleFactor));
        if(newWidth != width || newHeight != height)
        {
          Image originalImage = imageIcon.getImage();
          IndexColorModel colorModel = null;
          int imgType = BufferedImage.TYPE_INT_ARGB;
          if(originalImage instanceof BufferedImage)
          {
            BufferedImage temp = (BufferedImage)originalImage;
            imgType = temp.getType();
            // The BufferedImage constructor rejects TYPE_CUSTOM, hence the ARGB fallback; sources
            // that are not BufferedImages also get ARGB.
            if(imgType == BufferedImage.TYPE_CUSTOM)
            {
              imgType = BufferedImage.TYPE_INT_ARGB;
            }
            // Runs after the TYPE_CUSTOM fallback, so a custom-typed source can end up as type 1
            // here too.
            if((imgType == BufferedImage.TYPE_INT_ARGB) && (temp.getTransparency() == 1))
            {
              imgType = 1; // To be BufferedImage.TYPE_INT_RGB
            }
            // Keeps a binary image's palette; the four-argument constructor below takes an
            // IndexColorModel only for byte-binary or byte-indexed types.
            if(imgType == BufferedImage.TYPE_BYTE_BINARY)
            {
              colorModel = (IndexColorModel)temp.getColorModel();
            }
          }
          BufferedImage scaledImage;
          if(colorModel == null)
          {
            scaledImage = new BufferedImage(newWidth, newHeight, imgType);
          }
          else
          {
            scaledImage = new BufferedImage(newWidth, newHeight, imgType, colorModel);
          }
          Graphics2D g2d = scaledImage.createGraphics();
          g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
          g2d.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
          g2d.dispose();
          result = new ImageIcon(scaledImage);
        }
      }
    }
    return result;
  }


  /**
   * Not checked: a dpi of 0 makes scaleDPIAdjusted return 0 and scaleImageIcon shrink icons to 1×1
   * pixels.
   */
  public void setDpi(int dpi)
  {
    this.dpi = dpi;
  }

  public void setLTRText(boolean LTRText)
  {
    this.isLTRText = LTRText;
  }

  public void setViewMode(ViewMode viewMode)
  {
    this.viewMode = viewMode;
  }

  public enum ColorCategory
  {
    BORDER("borderColor"),
    CONTENT_BACKGROUND("contentBackgroundColor"),
    CONTENT_FOREGROUND("contentForegroundColor"),
    CONTROL_BACKGROUND("controlBackgroundColor"),
    CONTROL_DISABLED_BACKGROUND("controlDisabledBackgroundColor"),
    CONTROL_DISABLED_FOREGROUND("controlDisabledForegroundColor"),
    CONTROL_FOREGROUND("controlForegroundColor"),
    HIGHLIGHT_FOREGROUND("contentHighlightForegroundColor");

    private final String name;

    private ColorCategory(String name)
    {
      this.name = name;
    }

    public static ColorCategory forName(String categoryName)
    {
      for(ColorCategory cat : ColorCategory.values())
      {
        // Matching ignores case, so "BorderColor" finds BORDER; an unknown name throws instead of
        // returning null, and a null name throws NullPointerException.
        if(cat.name.equalsIgnoreCase(categoryName.toLowerCase(Locale.US)))
        {
          return cat;
        }
      }
      throw new IllegalArgumentException("No such color category named '" + categoryName + '\'');
    }

    public String getName()
    {
      return this.name;
    }
  }

  public enum FontCategory
  {
    ITEM_TEXT("itemtext"),
    LARGE("large"),
    MESSAGE("message"),
    NORMAL("normal"),
    SMALL("small"),
    TEXT_ENTRY("textentry"),
    TOOLTIP("tooltip");

    private final String categoryName;

    private FontCategory(String categoryName)
    {
      this.categoryName = categoryName;
    }

    public static FontCategory forName(String categoryName)
    {
      for(FontCategory category : FontCategory.values())
      {
        // Stored names are lower case and the input is lower-cased in Locale.US before an exact
        // match, so "ItemText" finds ITEM_TEXT; unknown names throw.
        if(category.categoryName.equals(categoryName.toLowerCase(Locale.US)))
        {
          return category;
        }
      }
      throw new IllegalArgumentException("No such font category named '" + categoryName + '\'');
    }
  }
}
