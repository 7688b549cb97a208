/*
 * Callback for submitted dialog text, with the caller's code and a flag.
 */
package ru.obvador.foreman.tools.dialog_util;

public interface OnDialogClickListener {
	public void onDialogResult(String text, int code, int mode);
}
