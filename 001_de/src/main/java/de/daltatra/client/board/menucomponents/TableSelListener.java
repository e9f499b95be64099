/*
 * Receives the column and row of a click on a TableComponent.
 */
package de.daltatra.client.board.menucomponents;

public interface TableSelListener {
	public void  selected(int col, int row);
}
