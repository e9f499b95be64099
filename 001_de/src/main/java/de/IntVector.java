/*
 * A growable list of primitive ints with java.util.Vector-style method names, kept in the array
 * data whose first count slots hold the values. Every add or insert goes through grow, which
 * enlarges the array by increment or by doubling. Removals shift the tail left and never shrink
 * the array.
 */
package de;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Eine wachsende Liste von int-Werten, mit den Methodennamen von java.util.Vector.
 * Wird auch in Nachrichten (Vect) verschickt.
 */
public class IntVector implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] data;
	private int count;
	private int increment;

	public IntVector() {
		this(10, 0);
	}

	public IntVector(int capacity) {
		this(capacity, 0);
	}

	public IntVector(int capacity, int increment) {
		// The capacity is at least 1, so the doubling in grow can never stay at zero; a capacity
		// of 0 gives a one-slot array.
		data = new int[Math.max(capacity, 1)];
		this.increment = increment;
	}

	/** Uebernimmt die Werte aus source. */
	public IntVector(int[] source, int increment) {
		// copyOf pads an empty source to one slot while count stays 0, so an empty source gives an
		// empty list.
		data = Arrays.copyOf(source, Math.max(source.length, 1));
		count = source.length;
		this.increment = increment;
	}

	private void grow(int min) {
		if (min > data.length) {
			// Grows by increment when it is positive, otherwise doubles, and the max with min
			// covers a request beyond that step. With length 10 and min 11, increment 0 gives 20
			// and increment 5 gives 15.
			int n = data.length + (increment > 0 ? increment : data.length);
			data = Arrays.copyOf(data, Math.max(n, min));
		}
	}

	public int size() {
		return count;
	}

	public int length() {
		return count;
	}

	public void addElement(int v) {
		grow(count + 1);
		data[count++] = v;
	}

	public void addLast(int v) {
		addElement(v);
	}

	public int elementAt(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		return data[index];
	}

	public int lastElement() {
		return elementAt(count - 1);
	}

	public void setElementAt(int v, int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		data[index] = v;
	}

	public void insertElementAt(int v, int index) {
		if (index > count)
			throw new ArrayIndexOutOfBoundsException(index + " > " + count);
		grow(count + 1);
		// Moves the values at index..count-1 one slot right; index == count moves nothing and
		// appends.
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = v;
		count++;
	}

	/** Entfernt den Wert an der Stelle index und gibt ihn zurueck. */
	public int removeElementAt(int index) {
		int v = elementAt(index);
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		count--;
		return v;
	}

	public int removeFirst() {
		return removeElementAt(0);
	}

	public int removeLast() {
		return removeElementAt(count - 1);
	}

	/** Entfernt das erste Vorkommen des Werts v. */
	public boolean removeElement(int v) {
		int i = indexOf(v);
		if (i < 0)
			return false;
		removeElementAt(i);
		return true;
	}

	public void removeAllElements() {
		// Only resets count; the array keeps its capacity and its old values.
		count = 0;
	}

	public int indexOf(int v) {
		for (int i = 0; i < count; i++)
			if (data[i] == v)
				return i;
		return -1;
	}

	public int firstPos(int v) {
		return indexOf(v);
	}

	public boolean contains(int v) {
		return indexOf(v) >= 0;
	}

	public int[] getArray() {
		// Returns a copy of exactly count values, so changes to the result do not reach the list.
		return Arrays.copyOf(data, count);
	}

	public byte[] getByteArray() {
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++)
			b[i] = (byte) data[i];
		return b;
	}

	public void sort() {
		Arrays.sort(data, 0, count);
	}

	public void sortdesc() {
		sort();
		// Reversing the ascending sort gives descending order, e.g. [3,1,2] becomes [1,2,3] and
		// then [3,2,1].
		for (int i = 0, j = count - 1; i < j; i++, j--) {
			int t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}

	public void mix() {
		mix(new Random());
	}

	/** Mischt die Werte in zufaellige Reihenfolge. */
	public void mix(Random r) {
		// Fisher–Yates shuffle: each slot i, going down from the end, swaps with a random j in
		// 0..i.
		for (int i = count - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			int t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}

	/** Rotiert die count Werte ab from um step Stellen (positiv: nach hinten). */
	public void cyclicshift(int from, int count, int step) {
		if (count <= 0)
			return;
		// The range is copied first because the rotation writes into the slots it reads. floorMod
		// keeps negative steps in range: with count 4 and step -1, the value at from moves to
		// from+3.
		int[] part = Arrays.copyOfRange(data, from, from + count);
		for (int i = 0; i < count; i++)
			data[from + Math.floorMod(i + step, count)] = part[i];
	}

	public String toString() {
		return Arrays.toString(getArray());
	}
}
