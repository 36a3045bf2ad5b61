/*
 * Lists every stored record by title and opens the selected one in the form for its type. It also
 * offers add, delete, about, quit and three sort orders. The constructor reads all index entries,
 * wraps them in RecordItems and calls refreshList, which sorts the Vector with quickSort, rebuilds
 * the list and keeps the selection. selectedIndex and sortMode are static, so a new
 * RecordListForm, created each time a record form closes, starts with the last sort order and
 * cursor position. commandAction dispatches on command type and, for ITEM commands, on label.
 */
package ru.evlatra.cellbox;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.IndexEntry;

public final class RecordListForm extends List implements CommandListener {
  /**
   * RecordItems in display order. quickSort reorders this Vector in place, and commandAction
   * indexes it with the list's selected position.
   */
  private Vector records;
  private IndexEntry[] recordArray;

  /**
   * Shared by all instances. refreshList clamps it to the list bounds when the remembered title is
   * not found.
   */
  private static int selectedIndex;
  private static int sortMode = 0;  // 0 - unsorted; 1 - asc; 2 - desc

  private Command addCommand = new Command(Messages.getString("ADD"), Command.ITEM, 1);
  private Command deleteCommand = new Command(Messages.getString("DELETE"), Command.ITEM, 2);
  private Command sortAscCommand = new Command(Messages.getString("SORT_ASC") , Command.ITEM, 3);
  private Command sortDescCommand = new Command(Messages.getString("SORT_DESC"), Command.ITEM, 3); 
  private Command unsortedCommand = new Command(Messages.getString("UNSORTED"), Command.ITEM, 3);  
  /**
   * Its label is a fixed string, not from Messages, and commandAction matches the same literal.
   */
  private Command aboutCommand = new Command("About CellBox", Command.ITEM, 4);
  private Command quitCommand = new Command(Messages.getString("QUIT"), Command.EXIT, 1);
  /**
   * Set as the select command, so choosing an item in this IMPLICIT list fires Show as an OK
   * command.
   */
  private Command showCommand = new Command(Messages.getString("SHOW"), Command.OK, 1);

  public RecordListForm() {
    super(Messages.getString("RECORDS"), Choice.IMPLICIT);
  
    try {
      initList();
    }
    catch (AppException e) {
      e.printStackTrace();
      // The list stays empty, but Quit still works.
      records = new Vector();
      addCommand(quitCommand);
      setCommandListener(this);
    }
  }

  /**
   * Wraps every stored item in a RecordItem; Delete is only offered when there is at least one
   * record.
   */
  private void initList() throws AppException { 
    // A read failure here leads to the constructor's fallback with an empty list.
    recordArray = CellBox.cs.readAllIndices();
    records = new Vector();

    for (int i = 0; i < recordArray.length; ++i) {
			records.addElement(new RecordItem(recordArray[i]));
    }   

    setCommandListener(this);
    setSelectCommand(showCommand);
    addCommand(quitCommand);

    if (records.size() > 0) {
      addCommand(deleteCommand);
    }
    
    addCommand(addCommand);
    addCommand(aboutCommand);

    setTicker(null);  
    setFitPolicy(Choice.TEXT_WRAP_ON);

    refreshList();
  }

  private void refreshList() {
    // The current title is remembered before the list is cleared, so the same record can be
    // reselected after sorting. On a freshly built list size() is 0, so nothing is remembered.
    String selected = null;

    if ((this.size() > 0) && ((selectedIndex >= 0) || (selectedIndex < (this).size()))) {
      selected = this.getString(selectedIndex);
    }

    boolean found = false;

    if (!records.isEmpty()) {
      // quickSort reads its pivot before any bounds check, so it is only called with at least one
      // element.
      quickSort(records, 0, records.size() - 1, sortMode);
    }

    this.deleteAll();

    for (int i = 0; i < records.size(); ++i) {
      RecordItem rec = (RecordItem) records.elementAt(i);
      this.append(rec.item.getTitle(), rec.icon);  
     
      // With duplicate titles the last match wins, since each later match overwrites
      // selectedIndex.
      if (selected != null) {
        if (selected.compareTo(this.getString(i)) == 0) {
          this.setSelectedIndex(i, true);
          selectedIndex = i;
          found = true;
        }
      }     
    }

    int size = this.size();

    // Not found: keep the old position, clamped to the list. Example: selectedIndex 5 with 3 items
    // becomes 2. With 0 items it becomes -1 and then 0, and nothing is selected.
    if (found == false) {
      selectedIndex = (selectedIndex < size) ? selectedIndex : (size - 1);
      selectedIndex = (selectedIndex < 0) ? 0 : selectedIndex;

      if (size > 0) {
        this.setSelectedIndex(selectedIndex, true);
      }
    }

    // Shows exactly one sort command, the one for the next order: unsorted offers ascending,
    // ascending offers descending and descending offers unsorted.
    if (sortMode == 1) {
      removeCommand(sortAscCommand);
      addCommand(sortDescCommand);
    }
    else if (sortMode == 2) {
      removeCommand(sortDescCommand);
      addCommand(unsortedCommand);
    }
    else if (sortMode == 0) {
      removeCommand(unsortedCommand);
      addCommand(sortAscCommand);
    }

    // Example: with 3 records, the title is "3" followed by the padded _RECORDS text.
    this.setTitle(records.size() + Messages.getPadded("_RECORDS"));
  }

  public final void commandAction(Command c, Displayable d) {
    int ctype = c.getCommandType();
    RecordItem entry = null;

    DisplayManager disp = CellBox.getDisplayManager();

    // getSelectedIndex returns -1 for an empty list. It becomes 0, and the size check below then
    // leaves entry null.
    int index = this.getSelectedIndex();
    index = (index == -1) ? 0 : index;
  
    String label = c.getLabel();
    
    if (index < records.size()) {
  		entry = (RecordItem) records.elementAt(index);
    } 

    // Stored before acting, so refreshList or a later RecordListForm returns to this position;
    // refreshList clamps a -1.
    selectedIndex = this.getSelectedIndex();

    switch (ctype) {
      case Command.OK :  // show record info
        // An empty list has no entry to show.
        if (entry == null) {
          break;
        }
        // The type code picks the form; a type not listed opens nothing.
        switch (entry.item.getType()) {
          case 0 :  // contact
            disp.show(new ContactForm(entry));
            break;
          case 2 :  // note
            disp.show(new RecordEditor(entry));
            break;
          case 3 :  // card
            disp.show(new CardForm(entry));
            break;
          case 1 :  // login
            disp.show(new LoginInfoForm(entry));
            break;
        }
        break;
      case Command.ITEM :
        // The sort checks are separate ifs, but the labels are distinct, so at most one matches.
        // refreshList already swaps the sort commands, so the remove/add pairs after it repeat
        // that with no further effect.
        if (label.compareTo(Messages.getString("SORT_ASC")) == 0) {
          sortMode = 1;
          refreshList();

          removeCommand(sortAscCommand);
          addCommand(sortDescCommand);
        }

        if (label.compareTo(Messages.getString("SORT_DESC")) == 0) {
          sortMode = 2;
          refreshList();

          removeCommand(sortDescCommand);
          addCommand(unsortedCommand);
        }

        if (label.compareTo(Messages.getString("UNSORTED")) == 0) {
          sortMode = 0;
          refreshList();

          removeCommand(unsortedCommand);
          addCommand(sortAscCommand);
        }

        // Add opens TemplateForm. Delete passes the selected RecordItem to a ConfirmAlert.
        if (label.compareTo(Messages.getString("ADD")) == 0) {  // add new record
          disp.show(new TemplateForm());
        }
        else if (label.compareTo(Messages.getString("DELETE")) == 0) {   // delete selected record
          disp.show(new ConfirmAlert(entry));
        } 
				else if (label.compareTo("About CellBox") == 0) { 
          disp.show(new OptionsForm(1));
        }

        break;
      case Command.EXIT:  // quit
        // Quit asks for confirmation before leaving.
        disp.show(new ConfirmAlert(Messages.getString("ARE_YOU_SURE"), true, false, null));
        break;
    }
  }

  // Quicksort algorithm
  private void quickSort(Vector records, int low0, int high0, int sortMode)   {
    // Sorts records[low0..high0] in place using RecordItem.compare with the given sortMode. It
    // partitions around the middle element, then recurses into each side. Example: low0=0 and
    // high0=4 use the element at index 2 as the pivot.
    int low = low0, high = high0;
    RecordItem pivot = (RecordItem) records.elementAt((low + high) / 2);

    // bounds of the left and right partitions found so far
    int rightStart = high0 + 1;
    int leftEnd = low0 - 1;

    // Loops until the left and right parts meet. Each pass moves low past smaller items and high
    // past larger ones.
    while (leftEnd + 1 < rightStart) {
      // check for lower values
      RecordItem item1 = (RecordItem) records.elementAt(low);
      while ((low < rightStart) & (item1.compare(pivot, sortMode) < 0)) {
        leftEnd = low;
        ++low;
        item1 = (RecordItem) records.elementAt(low);
      }

      // check for higher values
      RecordItem item2 = (RecordItem) records.elementAt(high);
      while ((leftEnd <= high) & (item2.compare(pivot, sortMode) > 0)) {
        rightStart = high;
        --high;
        item2 = (RecordItem) records.elementAt(high);
      }

      // When low and high stop on the same element, that element joins the left part.
      if (low == high) {
        leftEnd = low;
      }
      // if found ones to swap
      else if (low < high) {
        int compare = item1.compare(item2, sortMode);

        // swap 2 items
        if (compare >= 0) {
          records.setElementAt(item2, low);
          records.setElementAt(item1, high);

          rightStart = high;
          leftEnd = low;
          ++low;
          --high;
        }
      }
    }

    // Recurses only into parts that hold more than one element.
    if (low0 < leftEnd) {
      quickSort(records, low0, leftEnd, sortMode);
    }

    if (rightStart < high0) {
      quickSort(records, rightStart, high0, sortMode);
    }  
  }
}
