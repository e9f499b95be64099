/*
 * Gives scroll bars the tool look: a clamped, configurable thickness, arrow buttons sized to
 * match, and a thumb painted by a glass icon. Each scroll bar gets its own delegate because the
 * thickness read in installDefaults is kept per instance. BasicScrollBarUI runs installDefaults,
 * which also calls configureScrollBarColors, before it creates the buttons, so prefWidth is
 * already set when the buttons are sized. The glass icon is static and shared by every scroll bar,
 * so paintThumb resizes it just before each use.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.util.JavaVersionChecker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * UI for Scrollbar.
 *
 */
public class ToolScrollBarUI extends BasicScrollBarUI implements ToolUIDefaults {
    /**
     * Width.
     */
    int prefWidth = 0;

    /**
     * Is rollover supported?
     */
    static boolean rolloverSupport = JavaVersionChecker.isPossible( 1, 5, 0 );

    /**
     * Shared by all instances; its size is overwritten by each paintThumb call.
     */
    protected static final GlassIcon glassIco = new GlassIcon( 10, false );

    /**
     * Creates the UI Delegate.
     *
     * @param x
     *            ScrollBar
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent x ) {
        // A fresh delegate per scroll bar, since prefWidth differs per instance.
        return new ToolScrollBarUI();
    }

    /**
     * Sets the defaults.
     *
     * @see javax.swing.plaf.basic.BasicScrollBarUI#installDefaults()
     */
    @Override
    protected void installDefaults() {
        super.installDefaults();

        scrollbar.setOpaque( false );
        scrollbar.setFocusable( false );

        // The thumb never shrinks below 5x5 px, however long the content is.
        minimumThumbSize = new Dimension( 5, 5 );

        // The property value is clamped to 5..48 px, with 12 passed as the fallback; a configured
        // 60 becomes 48 and a configured 3 becomes 5.
        prefWidth = DaltatraUI.getInt( "Tool.ScrollBar.prefwidth", 12 );
        if ( prefWidth < 5 ) {
            prefWidth = 5;
        }
        if ( prefWidth > 48 ) {
            prefWidth = 48;
        }

        scrollbar.setBorder( BorderFactory.createLineBorder( toolBorderLight, 1 ) );
    }

    /**
     * Returns the preferred size.
     *
     * @param c
     *            JComponent
     * @return Dimension
     * @see javax.swing.plaf.basic.BasicScrollBarUI#getPreferredSize(javax.swing.JComponent)
     */
    @Override
    public Dimension getPreferredSize( final JComponent c ) {
        // The thickness runs across the bar and 48 px along it; a vertical bar with the default
        // width prefers 12x48.
        return scrollbar.getOrientation() == JScrollBar.VERTICAL ? new Dimension( prefWidth, 48 )
                : new Dimension( 48, prefWidth );
    }

    /**
     * Configure Colors.
     *
     * @see javax.swing.plaf.basic.BasicScrollBarUI#configureScrollBarColors()
     */
    @Override
    protected void configureScrollBarColors() {
        scrollbar
                .setBackground( scrollbar.getBackground() instanceof UIResource ? toolBackgroundSelected
                        : scrollbar.getBackground() );
        scrollbar
                .setForeground( scrollbar.getForeground() instanceof UIResource ? toolForegroundEnabled
                        : scrollbar.getForeground() );
        // The track uses the idle background, and the highlighted track uses the selected
        // background at factor .7.
        trackColor = toolBackgroundEnabled;
        trackHighlightColor = DaltatraUI.getAlphaColor( toolBackgroundSelected, .7f );
    }

    /**
     * Create an increase button.
     *
     * @param orientation
     *            SwingConstants
     * @return JButton
     * @see javax.swing.plaf.basic.BasicScrollBarUI#createIncreaseButton(int)
     */
    @Override
    protected JButton createIncreaseButton( final int orientation ) {
        // Arrow buttons are squares as thick as the bar, so they line up with the track.
        JButton b = new ToolArrowButton( orientation );
        b.setPreferredSize( new Dimension( prefWidth, prefWidth ) );
        b.setBorderPainted( false );
        return b;
    }

    /**
     * Creates a decrease button.
     *
     * @param orientation
     *            SwingConstants
     * @return JButton
     * @see javax.swing.plaf.basic.BasicScrollBarUI#createDecreaseButton(int)
     */
    @Override
    protected JButton createDecreaseButton( final int orientation ) {
        JButton b = new ToolArrowButton( orientation );
        b.setPreferredSize( new Dimension( prefWidth, prefWidth ) );
        b.setBorderPainted( false );
        return b;
    }

    /**
     * Paints the thumb.
     *
     * @param g
     *            Graphics Object
     * @param c
     *            Component
     * @param thumbBounds
     *            Thumb bounds
     * @see javax.swing.plaf.basic.BasicScrollBarUI#paintThumb(java.awt.Graphics,
     *      javax.swing.JComponent, java.awt.Rectangle)
     */
    @Override
    protected void paintThumb( final Graphics g, final JComponent c, final Rectangle thumbBounds ) {
        // Nothing is drawn for an empty thumb or a disabled bar, which leaves the track bare.
        if ( thumbBounds.isEmpty() || !scrollbar.isEnabled() ) {
            return;
        }

        int x = thumbBounds.x;
        int y = thumbBounds.y;
        // Width and height lose one pixel so the icon's outline fits inside the thumb bounds.
        int w = thumbBounds.width - 1;
        int h = thumbBounds.height - 1;
        glassIco.setIconWidth( w );
        glassIco.setIconHeight( h );
        // isThumbRollover is only called when the version check allows it; otherwise the thumb
        // always shows its rollover state.
        glassIco.paintIcon( c, g, x, y, null, null, null, null, c.getBackground(), c
                .getForeground(), rolloverSupport ? isThumbRollover() : true, false );
    }

}
