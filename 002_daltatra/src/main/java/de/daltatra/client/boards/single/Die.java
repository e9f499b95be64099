/*
 * Holds a die's 64x72 hit area, with dice placed 72 pixels apart from x=14; zeroDie clears the
 * value and marks the die selected and drawn.
 */
package de.daltatra.client.boards.single;

import java.awt.Rectangle;

class Die extends Rectangle
{
	private static final long serialVersionUID = -3661229560723221241L;
	FiveDice parent;
	boolean selected,noPaint;
	int value;

	Die(final FiveDice target, final int offset)
	{
		parent=target;
		this.width=64;
		this.height=72;
		this.x=72*offset+14;
		this.y=35;
	}

	void zeroDie()
	{
		value=0;
		selected=true;
		noPaint=false;
	}
}
