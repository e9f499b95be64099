package de.daltatra.client.tools.items;

import java.awt.Dimension;

import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of the tool look (scroll bars, combo boxes, tabs); the direction is a
 * SwingConstants value (NORTH, SOUTH, EAST, WEST).
 */
public class ToolArrowButton extends BasicArrowButton implements UIResource {

    /**
     * Size set by setPreferredSize, null for the default size.
     */
    private Dimension prefSize;

    public ToolArrowButton( final int direction ) {
        super( direction );
    }

    /**
     * Turns the arrow.
     *
     * @param direction
     *            SwingConstants
     */
    public void setOrientation( final int direction ) {
        setDirection( direction );
        repaint();
    }

    @Override
    public void setPreferredSize( final Dimension preferredSize ) {
        prefSize = preferredSize;
        super.setPreferredSize( preferredSize );
    }

    @Override
    public Dimension getPreferredSize() {
        return prefSize != null ? prefSize : super.getPreferredSize();
    }
}
