package de.daltatra.client.tools.items;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Renderer for Blocklists and Comboboxlists.
 *
 */
public class ToolListUI extends BasicListUI implements ToolUIDefaults {
    /**
     * Creates the UI delegate instance.
     *
     * @param x
     *            Component
     * @return UI Delegate
     */
    public static ComponentUI createUI( final JComponent x ) {
        // A new delegate for each list, because BasicListUI keeps the list it is installed on.
        return new ToolListUI();
    }

    /**
     * Installs the defaults und replaces the cellrenderer.
     *
     * @param c
     *            Component
     * @see javax.swing.plaf.basic.BasicListUI#installUI(javax.swing.JComponent)
     */
    @Override
    public void installUI( final JComponent c ) {
        super.installUI( c );

        // Non-opaque; paint fills the background itself, limited to the clip.
        list.setOpaque( false );

        list
                .setBackground( list.getBackground() instanceof UIResource ? toolBackgroundEnabled
                        : list.getBackground() );
        list
                .setForeground( list.getForeground() instanceof UIResource ? toolForegroundEnabled
                        : list.getForeground() );
        // Only look-and-feel colors are replaced; colors set by the application stay.
        list
                .setSelectionBackground( list.getSelectionBackground() instanceof UIResource ? toolBackgroundSelected
                        : list.getSelectionBackground() );
        list
                .setSelectionForeground( list.getSelectionForeground() instanceof UIResource ? toolForegroundSelected
                        : list.getSelectionForeground() );

        list.setFont( list.getFont() instanceof UIResource ? toolDefaultFont : list.getFont() );

        list.setFocusable( false );

        // The renderer is replaced in every case, even one set before this UI was installed.
        list.setCellRenderer( new ToolListCellRenderer() );
    }

    /**
     * Paints the List content.
     *
     * @param g
     *            Graphics-Object
     * @param c
     *            Unused argument
     */
    @Override
    public void paint( final Graphics g, final JComponent c ) {
        // Fills only the clip area with the background before super paints the cells.
        Rectangle clip = g.getClip().getBounds();
        g.setColor( list.getBackground() );
        g.fillRect( clip.x, clip.y, clip.width, clip.height );
        super.paint( g, c );
    }

    /**
     * Updates the layout - triggering a reset of all cached widths of the
     * renderer.
     *
     * @see javax.swing.plaf.basic.BasicListUI#updateLayoutState()
     */
    @Override
    protected void updateLayoutState() {
        // The cached column widths are reset before super recomputes cell sizes, so they are
        // rebuilt from the current model and font. This applies only to a ToolListCellRenderer.
        ListCellRenderer renderer = list.getCellRenderer();

        if ( renderer != null && renderer instanceof ToolListCellRenderer ) {
            ( ( ToolListCellRenderer ) renderer ).resetSubcells();
        }
        super.updateLayoutState();
    }
}
