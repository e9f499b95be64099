package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List-Renderer for Blocklists and Comboboxes.
 *
 */
public class ToolListCellRenderer extends DefaultListCellRenderer implements ToolUIDefaults {

    private static final long serialVersionUID = -5233850634328000365L;
    /**
     * Array of column widths.
     */
    protected int[] widths = null;
    /**
     * Current value.
     */
    protected String[] aktVal;
    /**
     * Selected flag.
     */
    protected boolean isSelected;

    /**
     * Removes the subcells.
     */
    public void resetSubcells() {
        // Null widths force a new scan on the next String[] value, and the fixed preferred size is
        // dropped.
        widths = null;
        setPreferredSize( null );
    }

    /**
     * Converts a value of a List item to another one - if wanted by the
     * subclass.
     * 
     * @param orig
     *            Object
     * @return object
     */
    protected Object convertValue( final Object orig ) {
        // Subclasses can map list items to String[] here so they are rendered as columns.
        return orig;
    }

    /**
     * Calculates the cell widths of a list-value.
     *
     * @param list
     *            Current active list
     */
    protected void calcWidths( final JList list ) {
        FontMetrics fm = list.getFontMetrics( list.getFont() );

        // If no metrics are available, widths stays null and the next String[] cell tries again.
        if ( fm == null ) {
            return;
        }

        ListModel model = list.getModel();
        String[] sVal;
        Object val;
        int s = model.getSize();
        int[] newWidths;
        // Scans the whole model; each column gets the width of its widest entry. Rows {"ab","x"}
        // and {"a","xyz"} give columns as wide as "ab" and "xyz".
        for ( int i = 0; i < s; i++ ) {
            val = convertValue( model.getElementAt( i ) );
            // Elements that do not convert to String[] are ignored.
            if ( val instanceof String[] ) {
                sVal = ( String[] ) val;
                if ( widths == null ) {
                    widths = new int[sVal.length];
                } else if ( sVal.length > widths.length ) {
                    newWidths = new int[sVal.length];
                    System.arraycopy( widths, 0, newWidths, 0, widths.length );
                    widths = newWidths;
                }
                for ( int j = 0; j < sVal.length; j++ ) {
                    // Null cells do not count toward the column width.
                    if ( sVal[j] != null ) {
                        widths[j] = Math.max( widths[j], fm.stringWidth( sVal[j] ) );
                    }
                }
            }
        }
    }

    /**
     * Renders the value for a list element.
     *
     * @param list
     *            List
     * @param value
     *            Value
     * @param index
     *            Index
     * @param isSelected
     *            Selected flag
     * @param cellHasFocus
     *            Focus marker
     * @return value for the list
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
     *      java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent( final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus ) {
        Object val = value;
        val = convertValue( val );

        // The columns are scanned only once, not for every cell; ToolListUI.updateLayoutState
        // resets them.
        if ( widths == null && val instanceof String[] ) {
            calcWidths( list );
        }

        super.getListCellRendererComponent( list, val, index, isSelected, cellHasFocus );
        if ( widths != null && val instanceof String[] ) {
            Dimension pref = getPreferredSize();
            // 5px per column plus the text widths. Widths [40, 30] give 10 + 70 = 80; the height
            // from super is kept.
            pref.width = 5 * widths.length;
            for ( int i = 0; i < widths.length; i++ ) {
                pref.width += widths[i];
            }
            setPreferredSize( pref );
            aktVal = ( String[] ) val;
        } else {
            // Plain values fall back to default sizing and painting.
            setPreferredSize( null );
            aktVal = null;
        }

        // Stored for paintComponent, because the same renderer component is reused for every cell.
        this.isSelected = isSelected;

        return this;
    }

    /**
     * Paints the value of a block in the list.
     *
     * @param g
     *            Graphics
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent( final Graphics g ) {
        int h = getHeight();

        if ( aktVal != null ) {
            if ( isSelected ) {
                g.setColor( getBackground() );
                g.fillRect( 0, 0, getWidth(), h );
            }
            int aktX = 0;
            g.setFont( getFont() );

            FontMetrics fm = g.getFontMetrics();
            for ( int i = 0; i < widths.length; i++ ) {
                // Each column takes 3px, the text width, then 2px to the separator, which matches
                // the 5px per column above. For widths [40, 30], text starts at 3, the line is at
                // 45, and the second text at 48.
                aktX += 3;
                // Rows shorter than the widths array leave their trailing columns empty.
                if ( aktVal.length > i && aktVal[i] != null ) {
                    g.setColor( getForeground() );
                    // The baseline is at the ascent, so the text is aligned to the top of the
                    // cell.
                    g.drawString( aktVal[i], aktX, fm.getAscent() );
                }
                // No separator follows the last column.
                if ( widths.length - 1 > i ) {
                    aktX += widths[i] + 2;
                    g.setColor( toolBorderLight );
                    g.drawLine( aktX, 0, aktX, h );
                }
            }
        } else {
            super.paintComponent( g );
        }

        // The selection gloss is painted over both column cells and plain cells.
        if ( isSelected ) {
            Graphics2D g2 = ( Graphics2D ) g.create();

            g2.setPaint( new GradientPaint( 0, h / 3f, new Color( 255, 255, 255, 80 ), 0, h,
                    new Color( 255, 255, 255, 40 ), true ) );
            g2.fillRect( 0, 0, getWidth(), h );
            g2.dispose();
        }
    }

}
