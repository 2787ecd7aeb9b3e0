/*
 * Receives the folder prefix and the chosen name when a naming dialog is confirmed.
 */
package com.selrara.fiinote.dialog;

public interface NameCallback
{
	void onNameSelected(String prefix, String name);
}
