/*
 * Shows an about text and a language picker; on OK it loads the chosen locale and then moves on
 * according to mode. The Change Password command also applies the language and then opens
 * PasswordForm. Because command labels come from Messages, rebuildCommands runs again after each
 * locale change.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

/**
 * Application global options 
 */
public final class OptionsForm extends EditForm implements CommandListener
{
	/**
	 * On OK, 0 opens a new PasswordScreen, 1 opens a new RecordListForm, and any other value goes
	 * back.
	 */
	private int mode;
	
	/**
	 * Built once when the class loads, so these names stay in the language active at that time.
	 * Their order must match the cases in applyLanguage.
	 */
	private static final String[] languageNames = new String[]{
			Messages.getString("DEFAULT"),
			Messages.getString("ENGLISH"),
			Messages.getString("RUSSIAN"),
			Messages.getString("GERMAN")
	};
	
	private ChoiceGroup languageChoice = new ChoiceGroup(Messages.getString("LANGUAGE"), ChoiceGroup.POPUP);
	
	private Command okCommand, changePasswordCommand;

	public OptionsForm(int mode)
	{
		super(Messages.getString("HELP_OPTIONS"));
		
		this.mode = mode;

		try {
			StringItem aboutText = new StringItem("", "CellBox "+CellBox.VERSION+"\nEncrypted storage for mobiles\n Copyright © John Doe 2008-2009 Email: john.doe@mail.example\n Used Anumbis 320 bit cipher\n designed by Vincent Rijmen and Paulo S. L. M. Barreto");
			aboutText.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
			append(aboutText);

			for(int i=0;i<languageNames.length;i++) {
				languageChoice.append(languageNames[i], null);
			}
			
			append(languageChoice);
			
			rebuildCommands();
			
			setCommandListener(this);
		} catch (Exception e) {
			CellBox.getDisplayManager().show(new ConfirmAlert(AlertType.ERROR, new AppException(e, null)));			
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		DisplayManager dm = CellBox.getDisplayManager();
		int type = command.getCommandType();
		String label = command.getLabel();
		
		switch(type) {
		case Command.OK:
			// The locale is applied before the next screen is built, so that screen's strings use
			// it.
			applyLanguage(languageChoice.getSelectedIndex());			
			if( mode == 0 ) {				
				// The new PasswordScreen is also registered as the main screen, so startApp shows
				// the relabelled one too.
				PasswordScreen mainScreen = new PasswordScreen();
				CellBox.cellbox.setMainScreen(mainScreen);
				dm.replace(mainScreen);
			}
			else if(mode == 1) {
				dm.replace(new RecordListForm());
			}
			else
				dm.back();
			
			break;
		case Command.ITEM:
			// Every ITEM command, whatever its label, first replaces the main screen with a fresh
			// PasswordScreen.
			PasswordScreen mainScreen = new PasswordScreen();
			CellBox.cellbox.setMainScreen(mainScreen);
			
			if( label.compareTo(Messages.getString("OK"))==0 ) {
				
			}
			else if( label.compareTo(Messages.getString("CHANGE_PASSWORD"))==0 ) {
				// The language is applied before PasswordForm is built, so its labels use the
				// chosen locale.
				applyLanguage(languageChoice.getSelectedIndex());
				
				dm.show(new PasswordForm());
			}
		}
	}

	private void applyLanguage(int index)
	{
		// Index 0 returns to the default locale, and 1 to 3 follow the order of languageNames. Any
		// other index keeps the current locale but still rebuilds the commands.
		switch(index) {
		case 0:
			Messages.loadDefaultLocale();
			break;
		case 1:
			Messages.loadLocale("en");
			break;
		case 2:
			Messages.loadLocale("ru_RU");
			break;
		case 3:
			Messages.loadLocale("de_DE");
			break;
		}
		
		// Commands are rebuilt so their labels follow the new language. commandAction compares
		// labels with Messages.getString, so stale labels would no longer match.
		rebuildCommands();
	}

	private void rebuildCommands()
	{
		// Both fields are null on the first call, and the host's removeCommand rejects null.
		if (okCommand != null) {
			removeCommand(okCommand);
			removeCommand(changePasswordCommand);
		}

		okCommand = new Command(Messages.getString("OK"), Command.OK, 1);
		changePasswordCommand = new Command(Messages.getString("CHANGE_PASSWORD"), Command.ITEM, 2);

		addCommand(okCommand);
		addCommand(changePasswordCommand);
	}

}
