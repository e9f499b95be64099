/*
 * Shows a hidden dialog that offers to return to a previous game. getDataThreadSave maps a server
 * message code to a case, fills the label and button text, keeps room, seat and fellow player,
 * shows and centres the tool and starts a one-second timer. Pressing the button hides the tool,
 * sends the commands for that case and reports back to the client. A timer tick after the tool has
 * been hidden by other means also just reports back. The button must be built by buildGUI before
 * any data arrives.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.Timer;

public class LastGameTool extends LocalTool implements ActionListener {



	private static final long serialVersionUID = 8466918225643175795L;
	static final String TOOL_NAME = "LastGameTool";
	static final int VERLASSEN = 0;

	static final int LOGIN_ALLES = 1;
	static final int LOGIN_PLATZ = 2;
	static final int LOGIN_BESETZT = 3;
	static final int LOGIN_KEIN_SPIEL = 4;

	static final int BTN_WEITERSPIELEN = 0;
	static final int BTN_EINSTEIGEN = 1;
	static final int BTN_SCHLIESSEN = 2;
	static final int BTN_ZUM_SPIEL = 3;

	String title;
	String[] buttonStrings;

	JLabel meldung;
	JButton button;

	// Antwort
	String room = null;
	String mitspieler = null;
	int platz = -1;
	int typ;

	Timer timer;

	public void construct(Client master) {
		super.construct( master);
		setStartLocation(50, 75-1);
		setPreferredSize(new Dimension(250, 150));
	}

	public void destruct() {
		if (timer != null) {
			timer.stop();
		}
		super.destruct();
	}

	protected boolean localInit() {
		title = getStringLocal( "title");
		// This loads four button captions indexed by the BTN_ constants.
		buttonStrings = getStringsLocal( "b", 4);
		toolImg = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB); // Dummy
		return true;
	}


	public void buildGUI() {
		this.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

		meldung = master.fac.newToolLabel();
		add( meldung, gbc);

		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.1;
		gbc.ipadx=20;
		gbc.ipady=6;

		button = master.fac.newToolButton();
		button.setPreferredSize( new Dimension(140,25));
		button.addActionListener(this);
		add( button, gbc);

	}

	public void updateGUI() {
		button.setText( buttonStrings[BTN_WEITERSPIELEN]);
	}

	public boolean isHidden() {
		return true;
	}

	// Daten empfangen: Meldung\Button\Raumname\Platznr\Mitspieler
	public void getDataThreadSave( int typ, Data dat) {
		switch (typ) {
			case  10015:
				this.typ = VERLASSEN;
				break;
			case  10016:
				this.typ = LOGIN_ALLES;
				break;
			case  10017:
				this.typ = LOGIN_PLATZ;
				break;
			case  10018:
				this.typ = LOGIN_BESETZT;
				break;
			case  10019:
				this.typ = LOGIN_KEIN_SPIEL;
				break;
			default:
				System.err.println( "LastGameTool: Ungültige Daten empfangen ("+typ+")");
				return;
		}

		// dat.v must hold five entries: message, button text, room name, seat index as an Integer,
		// and fellow player; a missing entry or a wrong type throws here.
		meldung.setText(   "<html><body align=\"center\">"+(String)dat.v.elementAt(0)+"</body></html>");
		button.setText( (String)dat.v.elementAt(1));
		room=(String)dat.v.elementAt(2);
		platz=(Integer)dat.v.elementAt(3);
		mitspieler=(String)dat.v.elementAt(4);
		// Empty strings are turned into null so the button handler can test for "not given".
		if ( room!=null && room.length()==0) room=null;
		if ( mitspieler!=null && mitspieler.length()==0) mitspieler=null;
		centerTool();
		setVisible(true);
		if ( isStateSet( TOOL_STATE_EXTERN)) externalFrame.toFront();

		startTimer();
		repaint();
	}

	private void startTimer() {
		// One timer is reused across messages. Ticks while the tool is visible do nothing; the
		// timer only notices that the tool was closed some other way.
		if (timer==null) timer = new Timer( 1000, this);
		timer.start();
	}

	public void actionPerformed( ActionEvent e) {
		Object src = e.getSource();
		if ( !isVisible() && src == timer) {
			// Tool wurde geschlossen: Timer beenden und melden
			timer.stop();
			sendToolShown();
		} else
		if ( src == button) {
			setVisible(false);
			switch (typ) {
				case  VERLASSEN:
					master.sendString( "/game "+room);
					// The seat is stored 0-based and sent 1-based, so seat 2 becomes "/join 3".
					master.sendString( "/join "+(platz+1));
					break;
				case  LOGIN_ALLES:
					master.sendString( "/game "+room);
					master.sendString( "/join "+(platz+1));
					break;
				case  LOGIN_PLATZ:
					master.sendString( "/join "+(platz+1));
					break;
				case  LOGIN_BESETZT:
					if ( room!=null) master.sendString( "/game "+room);
					break;
				case  LOGIN_KEIN_SPIEL:
					if ( mitspieler!=null) master.output( "-- "+mitspieler);
					break;
			}
			//Raum / Platz löschen
			room="";
			platz=-1;
			if ( timer.isRunning()) timer.stop();
			sendToolShown();
		}
	}


	void centerTool() {
		if (isStateSet( TOOL_STATE_EXTERN)) {
			//Extframe mittig zentrieren
			externalFrame.setLocationRelativeTo(null);
			externalFrame.toFront();
		} else {
			//Intframe mittig zentrieren
			Dimension dimTop = master.getLayeredPane().getSize();
			Dimension dimTool = internalFrame.getPreferredSize();
			// With an 800 by 600 pane and a 250 by 150 tool the frame lands at (275, 225).
			internalFrame.setLocation( ( dimTop.width - dimTool.width)/2, ( dimTop.height - dimTool.height)/2);
		}
	}

	// Info an Client: Tool Sichtbar / Unsichtbar
	protected void sendToolShown() {
		System.out.println( "LastGameTool: sendToolShown()");
		// The reply carries only the tool name under code 20001, whether the tool was closed by
		// its button or otherwise.
		Data antw = master.makeData( 20001);
		antw.v.addElement( TOOL_NAME);
		master.sendDataObject( antw);
	}

}
