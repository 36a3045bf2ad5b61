/*
 * Extends Form so a screen can lock its input items by swapping each TextField or ChoiceGroup for
 * an uneditable TextField copy, and later put the originals back. The copies table maps each copy
 * to the item it replaced. replaceItem does the swap at the same index, so item order is kept.
 * clear empties every text field and unselects every choice.
 */
package ru.evlatra.cellbox;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * This form supports disabling ChoiceGroups and TextFields
 */
public class EditForm extends Form
{
	/**
	 * Keyed by the uneditable copy, with the original item as the value; entries are kept after an
	 * original is restored.
	 */
	private Hashtable copies;

	public EditForm()
	{ super(null); }
	
	public EditForm(String title)
	{
		super(title);
		copies = new Hashtable();
	}

	/**
	 * Replaces the first item equal to o1 with o2 at the same index, and returns false when o1 is
	 * not on the form.
	 */
	private boolean replaceItem(Item o1, Item o2)
	{
		for(int i=0, s=size(); i<s; i++) {
			Item o = get(i);
			if( o.equals(o1) ) {
				set(i, o2);
				return true;
			}
		}
		return false;
	}
	
	public final void setDisabled(boolean flag)
	{
		int s = size();
		Item item;
		
		// Passing true puts back the originals of copies now on the form; passing false swaps in
		// copies and prints a message for any other item type, which stays editable. A TextField
		// with no recorded original is left alone, so a call with true before any call with false
		// changes nothing.
		if(flag) {
			for(int i=0;i<s;i++) {
				item = get(i);
				
				if( item instanceof TextField ) {  
					TextField disabled = (TextField) item;
					Object original;
					
					if( (original = copies.get(disabled)) != null ) {
						if( original instanceof TextField ) {
							replaceItem(disabled, (TextField) original);
						}
						else if( original instanceof ChoiceGroup ) {
							replaceItem(disabled, (ChoiceGroup) original);
						}
					}
				}
			}
		}
		else {
			for(int i=0;i<s;i++) {
				item = get(i);
				
				if(item instanceof ChoiceGroup) {
					ChoiceGroup option = (ChoiceGroup) item;
					String choice = option.getString(option.getSelectedIndex());  
					// The copy shows the selected choice's text and is sized to fit that text
					// exactly.
					TextField text = new TextField(option.getLabel(), choice, choice.length(), TextField.UNEDITABLE);
					copies.put(text, option);
					replaceItem(option, text);
				}
				else if(item instanceof TextField) {
					TextField original = (TextField) item;
					TextField copy = new TextField(original.getLabel(), original.getString(), original.getMaxSize(), TextField.UNEDITABLE);
					copies.put(copy, original);
					replaceItem(original, copy);
				}
				else
					System.err.println("Item of type: " + item.getClass().getName() + ", can't be set disabled");
			}
		}
	}
	
	public final void clear() {
		for(int i=0, s=size(); i<s; i++) {
			Item o = get(i);
			
			if(o instanceof TextField) {
				TextField field = (TextField) o;
				field.setString("");
			}
			else if(o instanceof ChoiceGroup) {
				ChoiceGroup choice = (ChoiceGroup) o;
				for(int j=0; j<choice.size(); j++) {
					choice.setSelectedIndex(j, false);
				}
				
			}
		}
	}
}
