package de.daltatra.client.tools.items;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * UI for radiobutton.
 *
 */
public class ToolRadioButtonUI extends BasicRadioButtonUI implements ToolUIDefaults {

    /**
     * Instance.
     */
    private static final ToolRadioButtonUI radioButtonUI = new ToolRadioButtonUI();
    /**
     * Default-Icon.
     */
    private static GlassIcon defaultIcon = new GlassIcon( 12, true );

    /**
     * Creates the UI Delegate.
     *
     * @param b
     *            JRadioButton
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent b ) {
        // One delegate is shared by all radio buttons, so it must hold no state for a single
        // button.
        return radioButtonUI;
    }

    /**
     * Installs the defaults.
     *
     * @param b
     *            RadioButton
     * @see javax.swing.plaf.basic.BasicRadioButtonUI#installDefaults(javax.swing.AbstractButton)
     */
    @Override
    protected void installDefaults( final AbstractButton b ) {
        // super first; the settings below override its defaults.
        super.installDefaults( b );

        b.setRolloverEnabled( true );

        // Only look-and-feel colors and fonts are replaced.
        b.setBackground( b.getBackground() instanceof UIResource ? toolBackgroundSelected : b
                .getBackground() );
        b.setForeground( b.getForeground() instanceof UIResource ? toolForegroundEnabled : b
                .getForeground() );
        b.setFont( b.getFont() instanceof UIResource ? toolDefaultFont : b.getFont() );

        b.setBorder( null );

        b.setBorderPainted( true );

        // Non-opaque, so the parent shows around the icon and text.
        b.setOpaque( false );

        // Radio buttons never take keyboard focus.
        b.setFocusable( false );
    }

    /**
     * Gets the default icon.
     *
     * @return default icon
     * @see javax.swing.plaf.basic.BasicRadioButtonUI#getDefaultIcon()
     */
    @Override
    public Icon getDefaultIcon() {
        // A static icon shared by all radio buttons; ToolCheckBoxUI overrides this method to use
        // its own.
        return defaultIcon;
    }

    /**
     * Paints the icon.
     *
     * @param g
     *            Graphics-Object
     * @param b
     *            RadioButton
     * @param iconRect
     *            Iconrectangle
     * @see javax.swing.plaf.basic.BasicRadioButtonUI#paintIcon(java.awt.Graphics,
     *      javax.swing.AbstractButton, java.awt.Rectangle)
     */
    @Override
    protected void paintIcon( final Graphics g, final AbstractButton b, final Rectangle iconRect ) {
        super.paintIcon( g, b, iconRect );
    }

    /**
     * Paints the text.
     *
     * @param g
     *            Graphics-Object
     * @param b
     *            Button
     * @param textRect
     *            Rectangle for text
     * @param text
     *            Text
     * @see javax.swing.plaf.basic.BasicRadioButtonUI#paintText(java.awt.Graphics,
     *      javax.swing.AbstractButton, java.awt.Rectangle, java.lang.String)
     */
    @Override
    protected void paintText( final Graphics g, final AbstractButton b, final Rectangle textRect,
            final String text ) {
        ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics();
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        int x = textRect.x;
        // The baseline is the top of the text rectangle plus the ascent. Unlike ToolButtonUI, no
        // shift offset is added.
        int y = textRect.y + fm.getAscent();

        // The shadow is drawn first, one pixel up and left; the disabled state uses the light
        // shadow.
        g.setColor( model.isEnabled() ? toolShadowDark : toolShadowLight );
        BasicGraphicsUtils.drawStringUnderlineCharAt( g, text, mnemonicIndex,
                x - 1, y - 1 );

        // The text goes over the shadow in the foreground color, or in the disabled color.
        g.setColor( model.isEnabled() ? b.getForeground() : toolForegroundDisabled );
        BasicGraphicsUtils.drawStringUnderlineCharAt( g, text, mnemonicIndex,
                x, y );
    }
}
