/*
 * Turns each Termin into a two-cell row of its short begin date and name for the inherited list
 * renderer, and passes other values through unchanged.
 */
package de.daltatra.client.tools;

import de.daltatra.client.tools.items.ToolListCellRenderer;

import java.util.Date;

class TerminCellRenderer extends ToolListCellRenderer {

	private static final long serialVersionUID = -1604881425359972569L;

	protected Object convertValue(Object orig) {
		if (orig instanceof Termin) {
			Termin termin = (Termin) orig;
			orig = new String[] { Termin.df.format(new Date(termin.begin)),
					termin.name };
		}
		return orig;
	}
}
