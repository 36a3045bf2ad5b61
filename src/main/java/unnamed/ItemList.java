/*
 * Collects bindings in insertion order in a growable Vector.
 */
package unnamed;

import java.util.Vector;

final class ItemList {

	final void add(Binding b) {
		items.addElement(b);
	}

	Vector items;

	ItemList() {
		items = new Vector();
	}
}
