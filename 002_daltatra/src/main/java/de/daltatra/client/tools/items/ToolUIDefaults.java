package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Font;

/**
 * Interface containing commonly used graphical user interface components for
 * the default look and feel.
 */
public interface ToolUIDefaults
{
    /** generic foreground properties */
    /** The foreground color if the user interface item is enabled. */
    public static final Color  toolForegroundEnabled=DaltatraUI.getColor("tool.foreground.enabled","#ffffff");
    /** The foreground color if the user interface item is disabled. */
    public static final Color  toolForegroundDisabled=DaltatraUI.getColor("tool.foreground.disabled","#C0C0C0");
    /** The foreground color if the user interface item is selected. */
    public static final Color  toolForegroundSelected=DaltatraUI.getColor("tool.foreground.selected","#ffffff");

    /** generic background properties */
    /** The background color if the user interface item is enabled. */
    public static final Color  toolBackgroundEnabled=DaltatraUI.getColor("tool.background.enabled","#50000000");
    /** The background color if the user interface item is disabled. */
    public static final Color  toolBackgroundDisabled=DaltatraUI.getColor("tool.background.disabled","#30ffffff");
    /** The background color if the user interface item is selected. */
    public static final Color  toolBackgroundSelected=DaltatraUI.getColor("tool.background.selected","#2d73a3");
    
    /** border properties */
    /** The shine border color. */
    public static final Color  toolBorderShine=DaltatraUI.getColor("tool.border.shine","#40ffffff");
    /** The light border color. */
    public static final Color  toolBorderLight=DaltatraUI.getColor("tool.border.light","#c0a0a0a0");
    /** The dark border color. */
    public static final Color  toolBorderDark=DaltatraUI.getColor("tool.border.dark","#c0000000");
                                                            
    /** shadow properties */
    /** shadow color for lighter shadow. */
    public static final Color  toolShadowLight=DaltatraUI.getColor("tool.shadow.light","#a0c0c0c0");
    /** shadow color for darker shadow. */
    public static final Color  toolShadowDark=DaltatraUI.getColor("tool.shadow.dark","#a0303030");

    /** font properties */
    public static final Font   toolDefaultFont=DaltatraUI.getFont("tool.defaultfont","SansSerif,0,12");
    /**
     * These are evaluated once, when the interface is initialized, and shared by every
     * implementing class. Later changes to the looked-up keys do not reach them.
     */
    public static final Font   toolBoldFont=DaltatraUI.getFont("tool.boldfont","SansSerif,1,12");
    /**
     * The style digit in each default equals Font.BOLD (1), Font.ITALIC (2) or their sum (3), with
     * 0 for plain.
     */
    public static final Font   toolItalicFont=DaltatraUI.getFont("tool.italicfont","SansSerif,2,12");
    public static final Font   toolBoldItalicFont=DaltatraUI.getFont("tool.bolditalicfont","SansSerif,3,12");
}
