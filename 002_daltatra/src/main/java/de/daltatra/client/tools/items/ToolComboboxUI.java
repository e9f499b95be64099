package de.daltatra.client.tools.items;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * UI-Delegate for the Combobox.
 *
 */
public class ToolComboboxUI extends BasicComboBoxUI implements ToolUIDefaults {

    /**
     * Returns the UI Delegate.
     *
     * @param c
     *            Combobox
     *
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent c ) {
        // A new delegate for each combobox, because BasicComboBoxUI keeps the combobox it is
        // installed on.
        return new ToolComboboxUI();
    }

    /**
     * Installs the Defaults and sets the renderer.
     *
     * @see javax.swing.plaf.basic.BasicComboBoxUI#installDefaults()
     */
    @Override
    protected void installDefaults() {
        super.installDefaults();

        // Non-opaque, and paintCurrentValueBackground paints nothing, so the parent shows behind
        // the current value.
        comboBox.setOpaque( false );
        comboBox
                .setForeground( comboBox.getForeground() instanceof UIResource ? toolForegroundEnabled
                        : comboBox.getForeground() );
        // Border of 0px top and 1px on the other sides. It replaces any border set by the
        // application.
        comboBox.setBorder( BorderFactory.createEmptyBorder( 0, 1, 1, 1 ) );
        comboBox
                .setBackground( comboBox.getBackground() instanceof UIResource ? toolBackgroundEnabled
                        : comboBox.getBackground() );
        comboBox.setFont( comboBox.getFont() instanceof UIResource ? toolDefaultFont : comboBox
                .getFont() );

        // The combobox never takes keyboard focus.
        comboBox.setFocusable( false );
    }

    /**
     * Creates an arrow-button.
     *
     * @return Arrow-Button
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createArrowButton()
     */
    @Override
    protected JButton createArrowButton() {
        return new ToolArrowButton( SwingConstants.SOUTH );
    }

    /**
     * Creates a renderer.
     *
     * @return ToolListCellRenderer
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createRenderer()
     */
    @Override
    protected ListCellRenderer createRenderer() {
        return new ToolListCellRenderer();
    }

    /**
     * Creates the popup with the UIDelegate Instance.
     *
     * @return Popup
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createPopup()
     */
    @Override
    protected ComboPopup createPopup() {
        // The popup gets the tool-styled list and scroll pane.
        return new ToolComboPopup( comboBox );
    }

    /**
     * Draws a frame around the text field.
     *
     * @param g
     *            Graphics
     * @param c
     *            Component
     * @see javax.swing.plaf.basic.BasicComboBoxUI#paint(java.awt.Graphics,
     *      javax.swing.JComponent)
     */
    @Override
    public void paint( final Graphics g, final JComponent c ) {
        // The frame is drawn after super.paint so it lies on top of the current value.
        super.paint( g, c );
        Rectangle r = rectangleForCurrentValue();

        g.setColor( toolBorderShine );
        // Light inner line and dark outer frame. For r = (0,0,100,20), the shine is
        // drawRect(0,1,98,17) and the dark frame is drawRect(-1,0,100,19).
        g.drawRect( r.x, r.y + 1, r.width - 2, r.height - 3 );
        g.setColor( toolBorderDark );
        g.drawRect( r.x - 1, r.y, r.width, r.height - 1 );
    }

    /**
     * Paints the Textfield -- empty.
     *
     * @param g
     *            Graphics object
     * @param bounds
     *            Rectangle
     * @param hasFocus
     *            unused
     * @see javax.swing.plaf.basic.BasicComboBoxUI#paintCurrentValueBackground(java.awt.Graphics,
     *      java.awt.Rectangle, boolean)
     */
    @Override
    public void paintCurrentValueBackground( final Graphics g, final Rectangle bounds,
            final boolean hasFocus ) {
    }
}
