/*
 * Describes one stored record by its type tag, its record id in the store, its display title and a
 * list position that is -1 when not given.
 */
package unnamed;

public final class IndexEntry {

	public IndexEntry(byte type, int recid, String title, int index) {
		this.type = type;
		this.recid = recid;
		this.title = title;
		this.index = index;
	}

	public IndexEntry(byte type, int recid, String title) {
		this.type = type;
		this.recid = recid;
		this.title = title;
		index = -1;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String t) {
		title = t;
	}

	public final int getRecid() {
		return recid;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int n) {
		// Reassignment is allowed only while the position is not positive, so an entry at -1 or 0
		// can still be given a new position.
		if (index > 0)
			throw new RuntimeException("Illegal use of index recid!");
		else
			index = n;
	}

	public final byte getType() {
		return type;
	}

	private byte type;

	private int recid;

	private String title;

	private int index;
}
