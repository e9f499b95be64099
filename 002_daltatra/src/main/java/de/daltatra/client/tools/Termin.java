/*
 * Holds one calendar event and offers three ways to build it: a one-day default for a guild or
 * city, a read of DATA_SIZE consecutive fields from a Data packet starting at an offset, and a
 * field-by-field copy. equals compares trimmed text fields and, depending on the type, either the
 * city or the guild. df formats begin dates for display in TerminCellRenderer.
 */
package de.daltatra.client.tools;

import de.Data;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Ein Termin.
 * 
 * Eine Klasse die für das speichern eines Termins dient
 */
class Termin {
	int id;

	/**
	 * begin and end are epoch milliseconds.
	 */
	long begin;

	long end;

	int gilde;

	int city;

	int startgeld;

	int ist_teilnehmer;

	int max_teilnehmer;

	/**
	 * The default constructor sets 'C' for city events and 'S' for guild events; equals also knows
	 * 'X', 'L' and 'O'.
	 */
	char typ;

	String name;

	String veranstalter;

	String url;

	String ansprechpartner;

	String channel;

	boolean anmelden;

	boolean team;

	boolean edit;

	boolean anzeigen;

	/**
	 * Anzahl der Felder eines Termins im Data-Paket
	 */
	public static final int DATA_SIZE = 18;

	/**
	 * Format für Datumsangaben ohne Uhrzeit
	 */
	public static final DateFormat df = DateFormat
			.getDateInstance(DateFormat.SHORT);

	/**
	 * Einen Termin anlegen
	 */
	Termin(Calendar cal, int guild, int city, String user) {
		// The passed Calendar is reset and left holding the end time, so its time zone decides the
		// day. Example: today 00:00:00.000 plus one day minus one minute gives an end of
		// 23:59:00.000 on the same day.
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long von = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MINUTE, -1);
		this.id = -1;
		this.begin = von;
		this.end = cal.getTimeInMillis();
		this.gilde = guild;
		this.city = city;
		this.startgeld = 0;
		this.ist_teilnehmer = 0;
		this.max_teilnehmer = 1000;
		if (guild == 0) {
			this.typ = 'C';
		} else {
			this.typ = 'S';
		}
		this.name = "";
		this.veranstalter = "";
		this.url = "http://";
		this.ansprechpartner = user;
		this.channel = "";
		this.anmelden = true;
		this.team = false;
		this.edit = true;
		this.anzeigen = true;
	}

	/**
	 * Einen Termin aus einem Data-Paket erzeugen.
	 * 
	 * @param dat
	 *            das Data-Paket mit den Werten des Termins.
	 * @param i
	 *            der Offset, ab dem die Daten zum Termin enthalten sind.
	 */
	Termin(Data dat, int i) {
		// Fields are read in this fixed order, 18 in all as DATA_SIZE states, and each cast fails
		// if the sender's types differ. i is a local copy, so a caller reading several records
		// must advance its own offset by DATA_SIZE.
		id = ((Integer) dat.v.elementAt(i++)).intValue();
		begin = ((Long) dat.v.elementAt(i++)).longValue();
		end = ((Long) dat.v.elementAt(i++)).longValue();
		gilde = ((Integer) dat.v.elementAt(i++)).intValue();
		city = ((Integer) dat.v.elementAt(i++)).intValue();
		startgeld = ((Integer) dat.v.elementAt(i++)).intValue();
		ist_teilnehmer = ((Integer) dat.v.elementAt(i++)).intValue();
		max_teilnehmer = ((Integer) dat.v.elementAt(i++)).intValue();
		// Only the first character of the type string is kept; an empty string throws
		// StringIndexOutOfBoundsException.
		typ = ((String) dat.v.elementAt(i++)).charAt(0);
		name = ((String) dat.v.elementAt(i++));
		veranstalter = ((String) dat.v.elementAt(i++));
		url = ((String) dat.v.elementAt(i++));
		ansprechpartner = ((String) dat.v.elementAt(i++));
		channel = ((String) dat.v.elementAt(i++));
		anmelden = ((Boolean) dat.v.elementAt(i++)).booleanValue();
		team = ((Boolean) dat.v.elementAt(i++)).booleanValue();
		edit = ((Boolean) dat.v.elementAt(i++)).booleanValue();
		anzeigen = ((Boolean) dat.v.elementAt(i++)).booleanValue();
	}

	Termin(Termin cloneTermin) {
		super();
		// String fields share the source's references; assigning a field on the copy leaves the
		// source as it is.
		this.id = cloneTermin.id;
		this.begin = cloneTermin.begin;
		this.end = cloneTermin.end;
		this.gilde = cloneTermin.gilde;
		this.city = cloneTermin.city;
		this.startgeld = cloneTermin.startgeld;
		this.ist_teilnehmer = cloneTermin.ist_teilnehmer;
		this.max_teilnehmer = cloneTermin.max_teilnehmer;
		this.typ = cloneTermin.typ;
		this.name = cloneTermin.name;
		this.veranstalter = cloneTermin.veranstalter;
		this.url = cloneTermin.url;
		this.ansprechpartner = cloneTermin.ansprechpartner;
		this.channel = cloneTermin.channel;
		this.anmelden = cloneTermin.anmelden;
		this.team = cloneTermin.team;
		this.edit = cloneTermin.edit;
		this.anzeigen = cloneTermin.anzeigen;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Termin) {
			boolean res = true;
			Termin t = (Termin) obj;
			// ist_teilnehmer, edit, and whichever of city or gilde the type does not select are
			// left out of the comparison. Text fields are compared after trim, so " x" equals "x".
			res &= (this.id == t.id);
			res &= (this.begin == t.begin);
			res &= (this.end == t.end);
			res &= (this.startgeld == t.startgeld);
			res &= (this.max_teilnehmer == t.max_teilnehmer);
			res &= (this.typ == t.typ);
			res &= (this.anmelden == t.anmelden);
			res &= (this.team == t.team);
			res &= (this.anzeigen == t.anzeigen);
			res &= (this.name.trim()).equals(t.name.trim());
			res &= (this.veranstalter.trim()).equals(t.veranstalter.trim());
			res &= (this.url.trim()).equals(t.url.trim());
			res &= (this.ansprechpartner.trim()).equals(t.ansprechpartner
					.trim());
			res &= (this.channel.trim()).equals(t.channel.trim());
			// The branch follows the other record's type: 'C' compares city; 'X', 'L', 'S' and 'O'
			// compare gilde; any other type compares neither.
			switch (t.typ) {
			case 'C':
				res &= (this.city == t.city);
				break;
			case 'X':
			case 'L':
			case 'S':
			case 'O':
				res &= (this.gilde == t.gilde);
				break;
			}
			return res;
		}
		// For a non-Termin argument this falls back to Object identity, so the result is false.
		return super.equals(obj);
	}

	public String toString() {
		String out = getClass().getName() + "@"
				+ Integer.toHexString(hashCode()) + " [";
		out += "id=" + id;
		// Dates print through Date.toString in the default time zone.
		out += " begin=" + new Date(begin);
		out += " end=" + new Date(end);
		out += " gilde=" + gilde;
		out += " city=" + city;
		out += " startgeld=" + startgeld;
		out += " ist_teilnehmer=" + ist_teilnehmer;
		out += " max_teilnehmer=" + max_teilnehmer;
		out += " typ=" + typ;
		out += " name=" + name;
		out += " veranstalter=" + veranstalter;
		out += " url=" + url;
		out += " ansprechpartner=" + ansprechpartner;
		out += " channel=" + channel;
		out += " anmelden=" + anmelden;
		out += " team=" + team;
		out += " edit=" + edit;
		out += " anteigen=" + anzeigen;
		out += "]";
		return out;
	}

}
