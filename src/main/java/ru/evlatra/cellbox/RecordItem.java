package ru.evlatra.cellbox;

import javax.microedition.lcdui.Image;

import unnamed.IndexEntry;

/**
 * Record item object class keeps reference to index item, which links to
 * storage slot containing the index item's data.
 * 
 */
public final class RecordItem {

	IndexEntry item;
	Image icon;
	
	/**
	 * Types 0-3 map to images 0, 2, 3 and 1 in that order. Any other type has no icon.
	 */
	public RecordItem(IndexEntry item) { 
		this.item = item;
		switch (item.getType()) {
			case 0:
				icon = CellBox.images[CellBox.ICONTACT];
				break;
			case 1:
				icon = CellBox.images[CellBox.ILOGIN];
				break;
			case 2:
				icon = CellBox.images[CellBox.INOTE];
				break;
			case 3:
				icon = CellBox.images[CellBox.ICARD];
				break;
			default:
				icon = null;
		}
	}
	
	/**
	 * @param   curr        Record to be compared with this one
	 * @param   sortType    1 - by title, 2 - by title (reversed), otherwise by index (reversed)
	 * @return  comparison result for the given sort order
	 */
	public final int compare(RecordItem curr, int sortType) {
		// Sort 1 orders titles ascending and sort 2 descending. Otherwise a higher index sorts
		// first. A null argument ranks this item after it in sort 1, before it in sort 2, and
		// equal otherwise.
		switch (sortType) {
			case 1:
				if (curr == null) return 1;
				return this.item.getTitle().compareTo(curr.item.getTitle()); 
			case 2:
				if (curr == null) return -1;
				return curr.item.getTitle().compareTo(this.item.getTitle()); 
			default:
				if (curr == null) return 0;
				return curr.item.getIndex() - this.item.getIndex();
		}
	}
}
