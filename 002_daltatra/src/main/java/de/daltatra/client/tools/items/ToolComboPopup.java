/*
 * Popup for tool combo boxes that gives the popup's list and scroll pane the tool UI delegates and
 * a black, opaque background.
 */
package de.daltatra.client.tools.items;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.plaf.ListUI;
import javax.swing.plaf.ScrollPaneUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Stylable Popup for the Combobox.
 *
 */
public class ToolComboPopup extends BasicComboPopup {

    private static final long serialVersionUID = 6233928573374032858L;

    /**
     * Creates an instance.
     *
     * @param combo
     *            Combobox
     */
    public ToolComboPopup( final JComboBox combo ) {
        // BasicComboPopup's constructor calls configureList and configureScroller, so both
        // overrides below run during this super call.
        super( combo );
    }

    /**
     * Sets the UI.
     *
     * @see javax.swing.plaf.basic.BasicComboPopup#configureList()
     */
    @Override
    protected void configureList() {
        super.configureList();
        // ToolListUI.installUI makes the list non-opaque, so opacity must be set back to true
        // after the UI swap.
        list.setUI( ( ListUI ) ToolListUI.createUI( list ) );
        list.setOpaque( true );
        list.setBackground( Color.black );
    }

    /**
     * Removes UI-Defaults.
     *
     * @see javax.swing.plaf.basic.BasicComboPopup#configureScroller()
     */
    @Override
    protected void configureScroller() {
        super.configureScroller();
        // ToolScrollPaneUI.installUI clears opacity on the pane, so opacity is restored after the
        // delegate is set.
        scroller.setUI( ( ScrollPaneUI ) ToolScrollPaneUI.createUI( scroller ) );
        scroller.setBackground( Color.black );
        scroller.setOpaque( true );
    }

}
