/*
 * Lets the user pick which kind of item to create from a popup list, and opens the matching editor
 * on OK or goes back. Each popup position pairs an entry of typeNames with the icon at the same
 * index in CellBox.images. The list order, the icon order and the cases in commandAction therefore
 * have to agree.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * UI Form to select item that should be created 
 */
public final class TemplateForm extends EditForm implements CommandListener
{
	/**
	 * Built when the class loads, so later language changes do not relabel these names.
	 */
	private static final String[] typeNames = { Messages.getString("CONTACT"), Messages.getString("CARD"), Messages.getString("LOGIN"), Messages.getString("NOTE")};
			
	private ChoiceGroup typeChoice = new ChoiceGroup(Messages.getString("SELECT_TYPE"), ChoiceGroup.POPUP);
	
	private Command okCommand, backCommand;

	public TemplateForm()
	{
		super(Messages.getString("TEMPLATE"));
		
		try {
			for(int i=0;i<typeNames.length;i++) {
				// An icon that failed to load at start-up is null here, and that entry shows text
				// only.
				typeChoice.append(typeNames[i], CellBox.images[i]);
			}
			
			append(typeChoice);

			okCommand = new Command(Messages.getString("OK"), Command.OK,1);
			backCommand = new Command(Messages.getString("BACK"), Command.BACK,2);

			addCommand(okCommand);
			addCommand(backCommand);
			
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
		
		switch(type) {
		case Command.OK:
			// Position 3 opens a RecordEditor built with no arguments; any other index opens
			// nothing.
			switch(typeChoice.getSelectedIndex()) {
			case 0:
				dm.show(new ContactForm());
				break;
			case 1:
				dm.show(new CardForm());
				break;
			case 2:
				dm.show(new LoginInfoForm());
				break;
			case 3:
				dm.show(new RecordEditor());
				break;
			}
			break;
		case Command.BACK:			
			dm.back();
			break;
		}
	}
}
