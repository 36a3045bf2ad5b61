package unnamed;

final class Binding {

	Item2 item;

	RecordHandler handler;

	Binding(Item2 item, RecordHandler handler) {
		this.item = item;
		this.handler = handler;
	}
}
