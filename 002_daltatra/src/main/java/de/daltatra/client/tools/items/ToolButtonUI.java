/*
 * Paints Swing buttons as rounded, glossy tool buttons on top of BasicButtonUI. createUI hands
 * every button the same shared delegate, so per-button state lives only in the button and its
 * model. installDefaults swaps look-and-feel default colors and font for the tool palette and
 * makes the button non-opaque. paint then fills a state-dependent rounded background, lets the
 * superclass draw icon and text through paintText, and overlays gloss gradients and a border.
 * paintText draws each label twice: a dark copy one pixel up and left, then the real text on top.
 */
package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Renderer for buttons.
 *
 */
public class ToolButtonUI extends BasicButtonUI implements ToolUIDefaults {
    /**
     * Instance.
     */
    private static final ToolButtonUI buttonUI = new ToolButtonUI();

    /**
     * Creates the UI Delegate-
     *
     * @param c
     *            component
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent c ) {
        // One stateless instance serves all buttons, so any field added to this class would be
        // shared by each of them.
        return buttonUI;
    }

    /**
     * Installs the Defaults.
     *
     * @param b
     *            Button
     * @see javax.swing.plaf.basic.BasicButtonUI#installDefaults(javax.swing.AbstractButton)
     */
    @Override
    protected void installDefaults( final AbstractButton b ) {
        // Superclass defaults come first so that the UIResource checks below see the look-and-feel
        // values.
        super.installDefaults( b );

        b.setRolloverEnabled( true );

        // Only values that are still UIResource defaults are replaced; colors or fonts set by the
        // application are kept.
        b.setForeground( b.getForeground() instanceof UIResource ? toolForegroundEnabled : b.getForeground() );
        b.setBackground( b.getBackground() instanceof UIResource ? toolBackgroundSelected : b
                .getBackground() );
        b.setFont( b.getFont() instanceof UIResource ? toolDefaultFont : b.getFont() );

        // The empty border adds 2 px of padding above and below and 5 px left and right; nothing
        // is drawn by it.
        b.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 5 ) );

        // Non-opaque, so Swing does not fill the full rectangle behind the rounded shape that
        // paint draws.
        b.setOpaque( false );

        b.setFocusable( false );
    }

    /**
     * Draws the background and the border depending on the status of the
     * button.
     *
     * @param g
     *            Graphics-Object
     * @param c
     *            Button
     * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics,
     *      javax.swing.JComponent)
     */
    @Override
    public void paint( final Graphics g, final JComponent c ) {
        // The original clip is reduced to its bounding rectangle here, before g2 replaces it with
        // the rounded clip.
        Rectangle origClip = g.getClip().getBounds();
        float h2;
        AbstractButton b = ( AbstractButton ) c;
        ButtonModel model = b.getModel();

        Graphics2D g2 = ( Graphics2D ) g.create();

        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, DaltatraUI.mac_10_4
                ? RenderingHints.VALUE_ANTIALIAS_OFF
                : RenderingHints.VALUE_ANTIALIAS_ON );

        // Shapes use size minus one so their strokes stay inside the component. A 60x20 button
        // gives w=59, h=19 and h2=9.5, and the gloss shape starts at x=0.75 with width 58.25 and
        // height 9.5, so it covers the top half.
        float w = b.getWidth() - 1;
        float h = b.getHeight() - 1;
        float arc = 6f;
        float w2 = w - arc / 8f;
        h2 = ( h / 2f );
        float arc2 = 6f;
        RoundRectangle2D bounds = new RoundRectangle2D.Float( 0, 0, w, h, arc, arc );
        RoundRectangle2D innerBounds = new RoundRectangle2D.Float( 1f, 1f, w - 2, h - 2, arc, arc );
        RoundRectangle2D clipBounds = new RoundRectangle2D.Float( 0, 0, w + 1, h + 1, arc, arc );
        RoundRectangle2D smallBounds = new RoundRectangle2D.Float( arc / 8f, 1f, w2, h2, arc2, arc2 );

        // Clip to the rounded outline, then intersect with the area Swing asked to repaint.
        g2.setClip( clipBounds );
        g2.clipRect( origClip.x, origClip.y, origClip.width, origClip.height );

        // Background priority: disabled first, then pressed with the mouse still inside (full
        // background), then pressed, hovered or rollover turned off (background at factor .7), and
        // otherwise the idle color.
        if ( !model.isEnabled() ) {
            g2.setColor( toolBackgroundDisabled );
        } else if ( model.isArmed() && model.isPressed() ) {
            g2.setColor( b.getBackground() );
        } else if ( model.isPressed() || model.isRollover() || !b.isRolloverEnabled() ) {
            g2.setColor( DaltatraUI.getAlphaColor( c.getBackground(), .7f ) );
        } else {
            g2.setColor( toolBackgroundEnabled );
        }
        g2.fill( bounds );

        // Icon and text go onto the original g after the fill and before the gloss, so the
        // highlights below lie over the label.
        super.paint( g, c );

        // Lower-half shine runs from transparent at mid-height to white at alpha 60 at the bottom,
        // and is drawn only while the button is pressed or hovered.
        if ( model.isPressed() || model.isRollover() ) {
            g2.setPaint( new GradientPaint( 0f, h2, new Color( 255, 255, 255, 0 ), 0f, h,
                    new Color( 255, 255, 255, 60 ), false ) );
            g2.fill( bounds );
        }

        // Top gloss fades from alpha 190 to 30 over the upper half and is drawn in every state.
        g2.setPaint( new GradientPaint( 0f, 0f, new Color( 255, 255, 255, 190 ), 0f, h2,
                new Color( 255, 255, 255, 30 ), false ) );
        g2.fill( smallBounds );

        // On mac_10_4 antialiasing is off and no border lines are drawn.
        if ( !DaltatraUI.mac_10_4 ) {
            g2.setColor( toolBorderShine );
            g2.draw( innerBounds );
            g2.setColor( Color.black );
            g2.draw( bounds );
        }
        g2.dispose();
    }

    /**
     * Paints the Buttontext.
     *
     * @param g
     *            Graphics
     * @param b
     *            Button
     * @param textRect
     *            Rectangle for Text
     * @param text
     *            Text to draw
     */
    @Override
    protected void paintText( final Graphics g, final AbstractButton b, final Rectangle textRect,
            final String text ) {
        FontMetrics fm = g.getFontMetrics();
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        // getTextShiftOffset comes from BasicButtonUI and nudges the label while the button is
        // pressed.
        int x = textRect.x + getTextShiftOffset();
        int y = textRect.y + fm.getAscent() + getTextShiftOffset();

        // A dark copy one pixel up and left gives an engraved shadow. The second draw uses the
        // foreground, or toolForegroundDisabled when the button is disabled.
        g.setColor( toolShadowDark );
        BasicGraphicsUtils.drawStringUnderlineCharAt( g, text, mnemonicIndex,
                x - 1, y - 1 );
        g.setColor( b.isEnabled() ? b.getForeground() : toolForegroundDisabled );
        BasicGraphicsUtils.drawStringUnderlineCharAt( g, text, mnemonicIndex,
                x, y );
    }
}
