package de.daltatra.client.board.menucomponents;

/**
 * Declares one boolean-returning ticker method for implementing types.
 */
public interface MenuTicker {
	
	
	public boolean ticker();
	

}
