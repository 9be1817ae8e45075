/*
 * Callback that MyCustomDialog runs when one of its buttons is tapped.
 */
package com.melneza.dialog;

public interface IDialogAction {
	public void action();
}
