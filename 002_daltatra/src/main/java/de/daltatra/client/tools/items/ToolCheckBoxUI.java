package de.daltatra.client.tools.items;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * UI for checkbox.
 *
 */
public class ToolCheckBoxUI extends ToolRadioButtonUI {
    /**
     * Instance.
     */
    private static final ToolCheckBoxUI checkboxUI = new ToolCheckBoxUI();
    /**
     * Default-Icon.
     */
    private static Icon defaultIcon = new GlassIcon( 12, false );

    /**
     * Creates the UI Delegate.
     *
     * @param b
     *            JCheckBox
     * @return UI-Delegate
     */
    public static ComponentUI createUI( final JComponent b ) {
        // One delegate is shared by all checkboxes.
        return checkboxUI;
    }

    /**
     * Gets the default icon.
     *
     * @return default icon
     * @see de.daltatra.client.tools.items.ToolRadioButtonUI#getDefaultIcon()
     */
    @Override
    public Icon getDefaultIcon() {
        // This icon is the only difference from ToolRadioButtonUI; text painting and defaults are
        // inherited.
        return defaultIcon;
    }
}
