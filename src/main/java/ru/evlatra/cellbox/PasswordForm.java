/*
 * Changes the store password. It checks the old password by opening the store with it and reading
 * a metadata entry, then validates the new password and its confirmation. It then reopens the
 * store with the old password and asks it to re-encrypt everything with the new one. Each failed
 * check empties all fields and shows a warning; repeated wrong old passwords end the app, and Exit
 * asks for confirmation.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.IndexEntry;
import unnamed.IndexStore;

/**
 * Provides functionality to change password.
 */
public final class PasswordForm extends EditForm implements CommandListener
{
	/**
	 * Each field accepts at most 16 characters and hides what is typed.
	 */
	private TextField oldPassword = new TextField("", "", 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
	private TextField newPassword = new TextField("", "", 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
	private TextField confirmPassword = new TextField("", "", 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);

	/**
	 * Counted per form instance, so a new PasswordForm starts again at zero.
	 */
	private int failedAttempts = 0;
	
	public PasswordForm()
	{
		super();

		setCommandListener(this);		
		addCommand(new Command(Messages.getString("EXIT"), Command.EXIT,1));

		// When no stores exist, only Exit is added, so the OK branch in commandAction cannot be
		// reached.
		if( IndexStore.storesExist() ) {
			oldPassword.setLabel(Messages.getString("ENTER_OLD_PASSWORD"));
			oldPassword.setPreferredSize(170,-1);
			append(oldPassword);
	
			newPassword.setLabel(Messages.getString("SET_NEW_PASSWORD"));
			newPassword.setPreferredSize(170,-1);
			append(newPassword);
			
			confirmPassword.setLabel(Messages.getString("CONFIRM_NEW_PASSWORD"));
			confirmPassword.setPreferredSize(170,-1);
			append(confirmPassword);
	
			addCommand(new Command(Messages.getString("CONFIRM"), Command.OK,1));

			setTitle(Messages.getString("CHANGE_PASSWORD"));
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		DisplayManager dm = CellBox.getDisplayManager();
		int type = command.getCommandType();
		
		switch(type) {
		case Command.OK:
			try {
				if(!checkPassword(oldPassword.getString()) ) {
					clear();
					dm.show(new ConfirmAlert(AlertType.WARNING, Messages.getString("INVALID_PASSWORD")));
					// The counter is incremented before the test, so the first three wrong
					// passwords only warn, and the fourth also quits.
					if(++failedAttempts > 3) {
						dm.show(new ConfirmAlert(AlertType.WARNING, Messages.getString("EXCEEDS_NUMBER_OF_TRIES")));
						CellBox.quitApp();
					}
					clear();
					return;
				}
			}
			catch(AppException e) {
				clear();
				dm.show(new ConfirmAlert(AlertType.ERROR, e));
				return;
			}
			
			// The checks run in order: both new fields unset, then a new password shorter than six
			// characters ("abc12" fails), then a mismatch with the confirmation.
			if( newPassword.getString() == null && confirmPassword.getString() == null ) {
				clear();
				dm.show (new ConfirmAlert(AlertType.WARNING, Messages.getString("YOU_HAVE_TO_SET_PASSWORDS")));
			}
			else if( newPassword.getString() == null || newPassword.getString().length()<6 ) {
				clear();
				dm.show(new ConfirmAlert(AlertType.WARNING, Messages.getString("TOO_SHORT_PASSWORD")));				
			}
			else if( confirmPassword.getString() == null || newPassword.getString().compareTo(confirmPassword.getString())!=0 ) {
				clear();
				dm.show(new ConfirmAlert(AlertType.WARNING, Messages.getString("PASSWORDS_DO_NOT_MATCH")));				
			}
			else {
				try {
					// Both passwords are read before clear() empties the fields.
					String currentPassword = oldPassword.getString();
					String newPasswd = newPassword.getString();
					clear();
					
					// The storage is opened with the old password, then reencryptAll re-keys it with
					// the new one and goes on to recordListForm.
					CellBox.cs = new IndexStore(currentPassword);

					RecordListForm recordListForm = new RecordListForm();
					CellBox.cs.reencryptAll(newPasswd, recordListForm);
				}
				catch(AppException e) {
					clear();
					dm.show(new ConfirmAlert(AlertType.ERROR, e));
				}
			}
			break;
		case Command.EXIT:			
			// Built with exit=true and ret=false, so YES quits and NO returns to this form.
			dm.show(new ConfirmAlert(Messages.getString("ARE_YOU_SURE"), true, false, null));
			break;
		}
	}

	/**
	 * Replaces the shared CellBox.cs with a store opened under the given password, even when the
	 * check fails, and then reads index entry 1. The password is accepted only if that entry's
	 * title parses as a non-negative number, its recid is 0 and its type is -1. Any exception
	 * while reading or parsing counts as a rejection.
	 */
	private static boolean checkPassword(String password) 
	{
		CellBox.cs = new IndexStore(password);
		
		try {
			long version;
			IndexEntry metaEntry = CellBox.cs.readIndex(1);			
			version = Long.parseLong( metaEntry.getTitle() );
			
			if( version < 0 )
				return false;

			if(metaEntry.getRecid() != 0)
				return false;
			
			if( metaEntry.getType() != -1 )
				return false;
			
			return true;
		}
		catch(Exception t) {
			return false;
		}
	}

}
