package com.engine;

/**
 * The title and text of a message box, handed from showMessageBox to the UI thread.
 */
public class DialogMessage {
	public String title;
	public String message;

	/**
	 * Keeps the references given, with no check or copy.
	 */
	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
