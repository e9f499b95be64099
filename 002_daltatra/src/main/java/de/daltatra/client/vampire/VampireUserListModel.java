/*
 * Keeps VampireUser entries in a Vector behind a Swing list model and reorders them in place with
 * an inner comparator. The comparator reads the model's current sortOrder on every comparison, so
 * setSort only stores the key and nothing moves until sort() runs. Callers therefore change the
 * key first and then call sort. None of the methods that add, remove, clear or sort calls
 * AbstractListModel's fire methods, so this class sends no change events to a JList that shows the
 * model.
 */
package de.daltatra.client.vampire;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;

public class VampireUserListModel extends AbstractListModel
{

	private static final long serialVersionUID = -4812965376075753890L;
	private Vector elems;
	private VampireUserComparator comparator;
	private int sortOrder;

	public static final int SORT_NONE = 0;
	public static final int SORT_NAME = 1;
	public static final int SORT_LEVEL = 2;
	public static final int SORT_GENDER = 3;
	public static final int SORT_LANGUAGE = 4;

	public VampireUserListModel()
	{
		// The no-argument model sorts by name.
		this(SORT_NAME);

	}

	public VampireUserListModel(int sort)
	{

		super();
		sortOrder = sort;
		elems = new Vector();
		comparator = new VampireUserComparator();
	}

	public Object getElementAt(int index)
	{

		return elems.elementAt(index);
	}

	public int getSize()
	{

		return elems.size();
	}

	public void addElement(VampireUser user)
	{

		elems.add(user);
	}

	public void sort()
	{

		// SORT_NONE returns before Collections.sort is called, so entries stay in the order they
		// were added.
		if (sortOrder != SORT_NONE)
			Collections.sort(this.elems, this.comparator);
	}

	public void setSort(int sortOrder)
	{

		this.sortOrder = sortOrder;
	}

	private class VampireUserComparator implements Comparator
	{
		public int compare(Object a, Object b)
		{

			if (a instanceof VampireUser && b instanceof VampireUser)
			{
				VampireUser client1 = (VampireUser) a;
				VampireUser client2 = (VampireUser) b;
				switch (sortOrder)
				{
				case SORT_NONE:
					return -1;
				case SORT_NAME:
					// Both names are lowercased before comparing, so "bob" sorts before "Carl"
					// even though 'C' is below 'b' in plain String order.
					return client1.getName().toLowerCase().compareTo(client2.getName().toLowerCase());
				case SORT_LEVEL:
					if (client1.getLevel() > client2.getLevel())
						return 1;
					if (client1.getLevel() < client2.getLevel())
						return -1;
					return 0;
				case SORT_GENDER:
					return client1.getGender().compareTo(client2.getGender());
				case SORT_LANGUAGE:
					return client1.getLanguage().toLowerCase().compareTo(client2.getLanguage().toLowerCase());
				default:
					return -1;
				}
			}
			else
				return -1;
		}
	}

	/**
	 * Linear scan that returns the first entry whose name matches exactly, case included, or null
	 * if none matches; the casts hold because addElement accepts only VampireUser.
	 */
	public VampireUser getElementByName(String name)
	{
		for (int i = 0; i < elems.size(); i++)
		{
			if (((VampireUser) elems.elementAt(i)).getName().equals(name))
				return (VampireUser) elems.elementAt(i);

		}
		return null;
	}

	public boolean containsByName(String name)
	{
		if (getElementByName(name) != null)
			return true;
		else
			return false;
	}

	public void clear()
	{
		elems.clear();

	}

	public void removeElement(VampireUser user)
	{
		elems.removeElement(user);
	}
}
