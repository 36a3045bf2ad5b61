/*
 * Builds the app's modal dialogs and decides, for each answer, where to go next. It covers a
 * deletion confirmation that removes a record when accepted, plain messages with an OK button,
 * yes/no prompts that can return to a given screen or end the app, and an error report built from
 * an AppException. Every variant listens to its own commands, and commandAction picks the outcome
 * from the fields the chosen constructor set.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import unnamed.IndexEntry;

/**
 * UI Alert dialog 
 */

public final class ConfirmAlert extends Alert implements CommandListener
{
	/**
	 * Only the four-argument constructor sets these; with any other constructor both stay false.
	 */
	private boolean exitOnOk, hasReturn;
	private Displayable returnTo;
	/**
	 * Non-null only when the alert is built from a RecordItem, and then OK means delete.
	 */
	private IndexEntry pendingEntry;

	private Command yesCommand = new Command(Messages.getString("YES"), Command.OK,1);
	private Command noCommand = new Command(Messages.getString("NO"), Command.BACK,1);
	private Command okCommand = new Command(Messages.getString("OK"), Command.OK,2);
	
	/**
	 * Types are compared by identity with the AlertType constants. Any other value, including
	 * null, gets the generic MESSAGE title.
	 */
	private static String titleFor(AlertType type)
	{
		if(type == AlertType.ALARM) {
			return Messages.getString("ALARM");
		}
		else if(type == AlertType.CONFIRMATION) {
			return Messages.getString("PLEASE_CONFIRM");
		}
		else if(type == AlertType.ERROR) {
			return Messages.getString("ERROR");
		}
		else if(type == AlertType.INFO) {
			return Messages.getString("INFORMATION");
		}
		else if(type == AlertType.WARNING) {
			return Messages.getString("WARNING");
		}
		else 
			return Messages.getString("MESSAGE");
	}
	
	/**
	 * Unlike the other constructors, this one leaves the alert's default timeout in place.
	 */
	public ConfirmAlert(RecordItem request)
	{
		super(titleFor(AlertType.CONFIRMATION));
		setString(Messages.getString("CONFIRM_DELETION"));
		pendingEntry = request.item;
		setType(AlertType.CONFIRMATION);
		addCommand(yesCommand);
		addCommand(noCommand);
		setCommandListener(this);
	}


	public ConfirmAlert(AlertType type, String string)
	{
		super(string);
		super.setType(type);
		super.setTitle(titleFor(type));
		super.setTimeout(Alert.FOREVER);
		if(type == AlertType.CONFIRMATION) {
			addCommand(yesCommand);
			addCommand(noCommand);
		}
		else {
			addCommand(okCommand);
		}
		setString(string);
		setCommandListener(this);
	}
	
	public ConfirmAlert(String string, boolean exit, boolean ret, Displayable back)
	{
		super(string);

		super.setType(AlertType.CONFIRMATION);
		super.setTitle(titleFor(AlertType.CONFIRMATION));
		super.setTimeout(Alert.FOREVER);
		super.setString(string);
		
		returnTo = back;

		exitOnOk = exit;
		hasReturn = ret;
		
		addCommand(yesCommand);
		addCommand(noCommand);
		
		setCommandListener(this);
	}
	
	public ConfirmAlert(AlertType type, AppException e)
	{
		super(Messages.getString("MESSAGE"));
		super.setType(type);
		super.setTitle(titleFor(type));
		super.setTimeout(Alert.FOREVER);
		
		if(type == AlertType.CONFIRMATION) {
			addCommand(yesCommand);
			addCommand(noCommand);
		}
		else {
			addCommand(okCommand);
		}
		
		String causeMessage, causeClass;
		StringBuffer buffer = new StringBuffer();
		
		// When there is no underlying cause, both the message line and the class line show
		// NOT_AVAILABLE.
		if( e.cause == null ) {
			causeMessage = causeClass = Messages.getString("NOT_AVAILABLE");
		}
		else {
			causeMessage = e.cause.getMessage();
			causeClass = e.cause.getClass().getName();
		}

		// The text has three lines: system message, generating class and application message, each
		// ending with a single quote character.
		setString(buffer.append(Messages.getString("SYSTEM_MESSAGE")).append(causeMessage).append('\'').append('\n')
		.append(Messages.getString("GENERATED_BY")).append(causeClass).append('\'').append('\n')
		.append(Messages.getString("APPLICATION_MESSAGE")).append(e.getMessage()).append('\'').toString());
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// The checks run in order: a pending deletion wins, then a return screen, then exit.
		// Anything else, including the NO command and OK on plain messages, goes back.
		int type = command.getCommandType();

		if( pendingEntry != null && type == Command.OK ) {
			try {
				try {
					// The data record is removed first and then its index entry. If the second
					// delete fails, the first is not undone, and the error alert is followed by a
					// fresh list.
					CellBox.cs.getDbStore().deleteRecord(pendingEntry.getRecid());
					CellBox.cs.getIndexStore().deleteRecord(pendingEntry.getIndex());
				}
				catch(Exception e) {
					throw new AppException(e, "Error deleting record");
				}
			}
			catch(AppException e) {
				CellBox.getDisplayManager().showAlert(new ConfirmAlert(AlertType.ERROR, e), new RecordListForm());
				return;
			}
			// A new list is built so the deleted entry no longer appears.
			CellBox.getDisplayManager().replace(new RecordListForm());
		}
		else
		if(type == Command.OK && hasReturn && returnTo != null) {
			CellBox.getDisplayManager().replace(returnTo);			
		}
		else if(type == Command.OK && exitOnOk ) {
			CellBox.quitApp();
		}
		else {
			CellBox.getDisplayManager().back();
		}
	}
}
