/*
 * Pairs an index entry with the handler that reads and saves its record.
 */
package unnamed;

final class Binding {

	IndexEntry item;

	RecordHandler handler;

	Binding(IndexEntry item, RecordHandler handler) {
		this.item = item;
		this.handler = handler;
	}
}
