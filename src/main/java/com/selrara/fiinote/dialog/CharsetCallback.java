/*
 * Receives the outcome of the charset dialog: the chosen charset name, or a cancellation.
 */
package com.selrara.fiinote.dialog;

public interface CharsetCallback {

	void onCharsetChosen(String name);

	void onCancelled();
}
