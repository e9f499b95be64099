/*
 * Scroll pane delegate that installs ToolScrollBarUI on both scroll bars and makes the pane and
 * its viewport transparent without a viewport border.
 */
package de.daltatra.client.tools.items;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * UI-Defaults for Scrollpane.
 *
 */
public class ToolScrollPaneUI extends BasicScrollPaneUI implements ToolUIDefaults {
    /**
     * Default constructor.
     */
    public ToolScrollPaneUI() {
        super();
    }

    /**
     * Gets the UI-Delegate.
     *
     * @param x
     *            Component
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent x ) {
        return new ToolScrollPaneUI();
    }

    /**
     * Sets the UI-Delegates for scrollbars.
     *
     * @param c
     *            Scrollpane
     * @see javax.swing.plaf.basic.BasicScrollPaneUI#installUI(javax.swing.JComponent)
     */
    @Override
    public void installUI( final JComponent c ) {
        // super.installUI runs first so that scrollpane is set and its bars exist before they are
        // restyled.
        super.installUI( c );

        JScrollBar vsb = scrollpane.getVerticalScrollBar();
        if ( vsb != null ) {
            // Each bar gets its own ToolScrollBarUI instance because createUI returns a new
            // delegate per call.
            vsb.setUI( ( ScrollBarUI ) ToolScrollBarUI.createUI( vsb ) );
        }

        JScrollBar hsb = scrollpane.getHorizontalScrollBar();
        if ( hsb != null ) {
            hsb.setUI( ( ScrollBarUI ) ToolScrollBarUI.createUI( hsb ) );
        }

        // With both viewport and pane transparent, whatever lies behind shows through; callers
        // such as ToolComboPopup set opacity again if they need a filled background.
        scrollpane.getViewport().setOpaque( false );
        scrollpane.setOpaque( false );
        scrollpane.setFocusable( false );
        scrollpane.setViewportBorder( null );
    }
}
