/*
 * Filters text inserted into a plain Swing document, accepting each insert whole or rejecting it
 * whole with a beep. An insert is rejected if it would make the text longer than maxLength, if it
 * contains a character missing from allowedChars, or if it contains a character listed in
 * forbiddenChars. A negative maxLength or a null list turns that check off, and the setters only
 * store limits that the next insert reads.
 */
package de.daltatra.client.util;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ExtendedDocument extends PlainDocument {

	private static final long serialVersionUID = -1302599126801952033L;
	protected int maxLength;
	protected char[] forbiddenChars;
	protected char[] allowedChars;

	public ExtendedDocument() {
		super();
		maxLength = -1;
	}

	public ExtendedDocument(AbstractDocument.Content content) {
		super(content);
		maxLength = -1;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet attrs)
			throws BadLocationException {
		boolean ok = true;
		if (maxLength >= 0) {
			// With maxLength 5 and 3 characters present, inserting "ab" gives 5 and passes, while
			// "abc" gives 6 and is rejected.
			if (getLength() + str.length() > maxLength) {
				ok = false;
			}
		}

		// An empty allowed list rejects every non-empty insert, since no character can be found in
		// it.
		if (allowedChars != null) {
			char[] test = new char[str.length()];
			str.getChars(0, str.length(), test, 0);

			for (int i = 0; i < test.length; i++) {
				boolean found = false;
				for (int j = 0; j < allowedChars.length; j++) {
					if (test[i] == allowedChars[j]) {
						found = true;
						break;
					}
				}
				if (!found) {
					ok = false;
					break;
				}
			}
		}
		if (forbiddenChars != null) {
			char[] test = new char[str.length()];
			str.getChars(0, str.length(), test, 0);

			tests: for (int i = 0; i < test.length; i++) {
				for (int j = 0; j < forbiddenChars.length; j++) {
					if (test[i] == forbiddenChars[j]) {
						ok = false;
						break tests;
					}
				}
			}
		}

		if (ok)
			super.insertString(offs, str, attrs);
		else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void setMaxLength(int max) {
		maxLength = max;
	}

	public void setAllowedChars(String chars) {
		// Null clears the allowed list, which lets every character through this check.
		if (chars == null) {
			allowedChars = null;
			return;
		}
		char[] allowed = new char[chars.length()];
		chars.getChars(0, chars.length(), allowed, 0);
		setAllowedChars(allowed);
	}

	public void setAllowedChars(char[] allowed) {
		allowedChars = allowed;
	}

	public void setForbiddenChars(String chars) {
		if (chars == null) {
			forbiddenChars = null;
			return;
		}
		char[] forbidden = new char[chars.length()];
		chars.getChars(0, chars.length(), forbidden, 0);
		setForbiddenChars(forbidden);
	}

	public void setForbiddenChars(char[] forbidden) {
		forbiddenChars = forbidden;
	}
}
