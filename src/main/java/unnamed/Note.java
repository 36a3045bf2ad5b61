/*
 * Holds a note's title and text; the no-argument constructor uses empty strings, so a fresh note
 * can be written without null fields.
 */
package unnamed;

public final class Note {

	public Note() {
		title = "";
		text = "";
	}

	public Note(String t, String tx) {
		title = t;
		text = tx;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String t) {
		title = t;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String t) {
		text = t;
	}

	private String title;

	private String text;
}
