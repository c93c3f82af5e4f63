// Stand-in for the framework's Theme: the look of the user interface; only the window background
// of widgets is asked for.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

/**
 * User interface theme.
 */
public final class Theme
{
  private Theme() {}

  public static WidgetTheme widget() { return WIDGET; }

  /**
   * Theme of widgets.
   */
  public static final class WidgetTheme
  {
    private WidgetTheme() {}

    public BBrush getWindowBackground() { return BACKGROUND; }

    private static final BBrush BACKGROUND = BColor.make(0xECECEC).toBrush();
  }

  private static final WidgetTheme WIDGET = new WidgetTheme();
}
