/*
 * Callback pair through which a BaseItem reports selection and content changes.
 */
package de.daltatra.client.tools.items;

public interface IItemContentListener {

    public void selectionChanged(BaseItem item);

    public void contentChanged(BaseItem item);
}
