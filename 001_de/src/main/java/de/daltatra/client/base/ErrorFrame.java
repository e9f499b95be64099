/*
 * Shows an error text in a fixed-size window with a Reconnect button. Pressing the button halts
 * the owning Client, closes this window and restarts the client; closing the window exits the
 * program.
 */
package de.daltatra.client.base;

import java.awt.Button;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.TextArea;

import javax.swing.JFrame;

public class ErrorFrame extends JFrame  {
	
Client master;	
Button butLogOk = new Button ("Reconnect");
TextArea ar;

	public ErrorFrame(String s, String text, Client ma){
		this.master = ma;
		ar = new TextArea(text,5,40);
		this.setTitle(s);
        this.setLayout( new GridLayout(2,1) );
        this.setResizable( false );
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.move(200,200);
        this.add( "1", ar );
        this.add( "2", butLogOk );
        this.pack();
        this.show();
	}
	
	/**
	 * Old-style AWT callback: every event is reported as handled, but only the button triggers
	 * halt, dispose and restart, in that order.
	 */
	@Override
	public boolean action(Event ev, Object arg) {
	      if(ev.target == butLogOk) {
	          master.halt();
	          this.dispose();
	          master.restart();
	          }
	      return true;
	  }
	
	

}
