/*
 * Base for record handlers; each subclass writes its payload back through save.
 */
package unnamed;

public abstract class RecordHandler {

	public RecordHandler() {
	}

	public abstract String save(IndexEntry item);
}
