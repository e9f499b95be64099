/*
 * Returns the tooltip for a point, or null.
 */
package de.daltatra.client.util.tooltips;

public interface TooltipProvider {
	public Tooltip getTooltip(int x,int y);
}
