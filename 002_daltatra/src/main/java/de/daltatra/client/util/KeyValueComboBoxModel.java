package de.daltatra.client.util;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * ComboBoxModel, das zu jedem angezeigten Wert einen Schluessel fuehrt.
 * Angezeigt werden die Werte; ueber die Schluessel kann ebenfalls
 * ausgewaehlt, abgefragt und entfernt werden.
 */
public class KeyValueComboBoxModel extends AbstractListModel implements
		MutableComboBoxModel {
	private static final long serialVersionUID = -6851511985955080628L;
	/**
	 * keys and values are parallel: index i of each forms one pair, so every change must touch
	 * both. sel is the selected index, -1 for none.
	 */
	protected Vector keys;
	protected Vector values;
	protected int sel = -1;

	public KeyValueComboBoxModel() {
		keys = new Vector();
		values = new Vector();
	}

	/**
	 * Konstruktor. Es muss ein 2-dimensionale Array gegeben werden. Es muss an
	 * Stelle [0] der Schluessel und an Stelle [1] der Darstellbare Wert
	 * enthalten sein.
	 * 
	 * @param pairs
	 *            Ein Array das pro Element zwei Objekte enthaelt. (Schluessel,
	 *            Darstellungsobjekt)
	 */
	public KeyValueComboBoxModel(Object[][] pairs) {
		this();
		for (int i = 0; i < pairs.length; i++) {
			keys.add(pairs[i][0]);
			values.add(pairs[i][1]);
		}
		// With any pairs given, the first is selected.
		if (pairs.length > 0)
			sel = 0;
	}

	/**
	 * Konstruktor. Es muss ein Vector mit 2-elementigen Arrays mit dem jeweils
	 * ersten Element als Schluessel und dem zweiten als Wert vorhanden sein.
	 * Der Vektor muss alle Werte gleich vom Typ Object[] enthalten.
	 * 
	 * @param pairs
	 *            Ein Vektor mit je zwei Objekten (Schluessel, Darstellungswert)
	 */
	public KeyValueComboBoxModel(Vector pairs) {
		this();
		Iterator it = pairs.iterator();
		while (it.hasNext()) {
			Object[] o = (Object[]) it.next();
			keys.add(o[0]);
			values.add(o[1]);
		}
		if (pairs.size() > 0)
			sel = 0;
	}

	/**
	 * Es koennen jeweils ein (eindimensionales) Array mit den Schluesseln und
	 * ein (eindimensionales) Array mit den Werten angegeben werden. Fuer Arrays
	 * mit zwei Dimensionen ist ein anderer Konstruktor vorgesehen.
	 * 
	 * @param keys
	 *            Ein 1-dimensionales Array mit allen Schluesseln, die je
	 *            einem Wert entsprechen.
	 * @param values
	 *            Ein 1-dimensionales Array mit allen Werten(Objekte oder
	 *            Strings) die je einem Schluessel entsprechen. Hat die gleiche
	 *            Laenge wie das Schluesselarray.
	 */
	public KeyValueComboBoxModel(Object[] keys, Object[] values) {
		this();
		if (keys.length != values.length)
			throw new IllegalArgumentException(
					"keys und values müssen Arrays der gleichen länge sein.");
		for (int i = 0; i < keys.length; i++) {
			this.keys.add(keys[i]);
			this.values.add(values[i]);
		}
		if (keys.length > 0)
			sel = 0;
	}

	public KeyValueComboBoxModel(int[] keys, Object[] values) {
		this();
		if (keys.length != values.length)
			throw new IllegalArgumentException(
					"keys und values müssen Arrays der gleichen länge sein.");
		for (int i = 0; i < keys.length; i++) {
			this.keys.add(new Integer(keys[i]));
			this.values.add(values[i]);
		}
		if (keys.length > 0)
			sel = 0;
	}

	// /////// ComboBoxModel ///////
	public Object getSelectedItem() {
		if (sel >= 0)
			return values.elementAt(sel);
		else
			return null;
	}

	public Object getSelectedKey() {
		if (sel >= 0)
			return keys.elementAt(sel);
		else
			return null;
	}

	/**
	 * Finds the item by equals; an unknown item sets sel to -1, clearing the selection. Listeners
	 * hear only of an index change.
	 */
	public void setSelectedItem(Object anItem) {
		int oldSel = sel;
		sel = values.indexOf(anItem);
		if (oldSel != sel)
			fireContentsChanged(this, -1, -1);
	}

	/**
	 * Same as setSelectedItem, matched against the keys.
	 */
	public void setSelectedKey(Object aKey) {
		int oldSel = sel;
		sel = keys.indexOf(aKey);
		if (oldSel != sel)
			fireContentsChanged(this, -1, -1);
	}

	// ////// ListModel /////////
	public Object getElementAt(int index) {
		if (index >= 0 && index < values.size())
			return values.elementAt(index);
		else
			return null;
	}

	public Object getKeyAt(int index) {
		if (index >= 0 && index < keys.size())
			return keys.elementAt(index);
		else
			return null;
	}

	public int getSize() {
		return values.size();
	}

	// /////// MutableComboBoxModel ///////
	public void addAllElements(Object[] items) {
		// items[0] must be the keys array and items[1] the values array, not a single pair.
		addAllElements((Object[]) items[0], (Object[]) items[1]);
	}

	/*
	 * keys und values müssen gleich lange Arrays sein
	 */
	public void addAllElements(Object[] keys, Object[] values) {
		// values must be at least as long as keys; extra values are ignored.
		int offset = getSize();
		for (int i = 0; i < keys.length; i++) {
			this.keys.add(keys[i]);
			this.values.add(values[i]);
		}
		if (keys.length > 0) {
			fireIntervalAdded(this, offset, getSize() - 1);
			if (sel >= offset)
				sel += offset;
			// With nothing selected yet, the first entry becomes selected.
			if (sel == -1 && getSize() > 0)
				setSelectedItem(this.values.get(0));
		}
	}

	public void addElement(Object key, Object val) {
		insertElementAt(new Object[] { key, val }, getSize());
	}

	public void addElement(Object obj) {
		// obj must be an Object[] pair, as insertElementAt checks.
		insertElementAt(obj, getSize());
	}

	/**
	 * obj must be an Object[] {key, value} with both non-null. Shifting sel keeps the same pair
	 * selected after the insert.
	 */
	public void insertElementAt(Object obj, int index) {
		assertType(obj);
		Object[] o = (Object[]) obj;
		keys.insertElementAt(o[0], index);
		values.insertElementAt(o[1], index);
		if (sel >= index)
			sel++;

		fireIntervalAdded(this, index, index);
		// The first entry put into an empty model becomes selected.
		if (getSize() == 1 && sel == -1) {
			sel = 0;
			setSelectedItem(o[1]);
		}
	}

	public void removeAllElements() {
		if (getSize() > 0) {
			int to = getSize() - 1;
			keys.removeAllElements();
			values.removeAllElements();
			sel = -1;

			fireIntervalRemoved(this, 0, to);
		}
	}

	public void removeElement(Object obj) {
		// A missing value gives index -1, which removeElementAt ignores.
		removeElementAt(values.indexOf(obj));
	}

	public void removeKey(Object obj) {
		removeElementAt(keys.indexOf(obj));
	}

	public void removeElementAt(int index) {
		if (index >= 0 && index < values.size()) {
			values.removeElementAt(index);
			keys.removeElementAt(index);
			// Removing the selected pair selects the pair that moved into its place, or the new
			// last pair when it was the last (-1 once empty); listeners are told the selection
			// changed.
			if (sel == index) {
				if (sel >= getSize())
					sel = getSize() - 1;
				fireContentsChanged(this, -1, -1);
			} else if (sel > index)
				sel--;

			fireIntervalRemoved(this, index, index);
		}
	}

	public boolean containsKey(Object o) {
		return keys.contains(o);
	}

	public boolean containsItem(Object o) {
		return values.contains(o);
	}

	protected void assertType(Object obj) {
		if (!(obj instanceof Object[])) {
			throw new IllegalArgumentException("Must be a Object[]");
		}
		if (((Object[]) obj)[0] == null || ((Object[]) obj)[1] == null)
			throw new NullPointerException();
	}
}
