/*
 * Callback interface for mouse down, up, drag, move and click on a BaseItem; only clicks carry no
 * coordinates.
 */
package de.daltatra.client.tools.items;

public interface IItemMouseEventListener {
	public void mouseDown(BaseItem item,int x, int y);
	public void mouseUp(BaseItem item,int x, int y);
	public void mouseDrag(BaseItem item,int x, int y);
	public void mouseMove(BaseItem item,int x, int y);
	public void mouseClick(BaseItem item);
}
