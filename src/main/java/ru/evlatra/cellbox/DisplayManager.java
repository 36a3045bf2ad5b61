package ru.evlatra.cellbox;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Display manager class. Organises stack-based flow of display in CellBox
 * application.
 * 
 */
public final class DisplayManager extends Stack {
	/**
	 * Display object on which Displayable interfaces are set.
	 */
	private Display display;

	/**
	 * Initial view that is only shown when stack is empty.
	 */
	private Displayable home;
	
	/**
	 * Error alert to show if the stack is empty.
	 */
	private Alert errorAlert;

	/**
	 * Constructor of DisplayManager.
	 * 
	 * @param display
	 * @param home
	 */
	public DisplayManager(Display display, Displayable home) {
		super();
		this.display = display;
		this.home = home;

		// Initialize error alert
		errorAlert = new Alert(Messages.getString("STACK_ERROR"));
		// The alert stays until the user dismisses it.
		errorAlert.setTimeout(Alert.FOREVER);
	}

	/**
	 * Adds new item to stack.
	 * 
	 * @param item
	 */
	public final void show(Displayable item) {
		// The current screen is pushed first so that back() can return to it.
		push(display.getCurrent());
		display.setCurrent(item);
	}

	/**
	 * Shows the item in place of the current one, leaving the stack unchanged.
	 * 
	 * @param item
	 */
	public final void replace(Displayable item) {
		// Nothing is pushed, so back() skips the screen being replaced.
		display.setCurrent(item);
	}

	/**
	 * Removes item from the stack.
	 * 
	 */
	public final void back() {
		// On an empty stack the error alert is shown and then the home screen.
		if (!empty())
			display.setCurrent((Displayable) pop());
		else
			display.setCurrent(errorAlert, home);
	}

	/**
	 * Removes the top item from the stack and shows the specified item.
	 * 
	 * @param item
	 */
	public final void goBackTo(Displayable item) {
		// The popped screen is discarded and the given, often freshly built, screen is shown in
		// its place.
		if (!empty()) {
			pop();
			display.setCurrent(item);
		} else
			display.setCurrent(errorAlert, item);
	}
	
	/**
	 * Removes the top item from the stack and shows the alert followed by the
	 * specified item.
	 * 
	 * @param alert
	 * @param item
	 */
	public final void showAlert(Alert alert, Displayable item) {
		if (!empty()) {
			pop();
			display.setCurrent(alert, item);
		} else
			display.setCurrent(errorAlert, item);
	}
}
