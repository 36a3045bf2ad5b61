/*
 * A plain holder for one contact's five text fields (name, email, number, address, comment), each
 * read and replaced through a getter and setter that make no checks.
 */
package unnamed;

public final class Contact {

	/**
	 * Starts every field as an empty string, so each getter returns a non-null value until a
	 * setter is given null.
	 */
	public Contact() {
		name = "";
		email = "";
		number = "";
		address = "";
		comment = "";
	}

	public Contact(String n, String e, String nr, String a, String c) {
		name = n;
		email = e;
		number = nr;
		address = a;
		comment = c;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String n) {
		name = n;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String e) {
		email = e;
	}

	public final String getNumber() {
		return number;
	}

	public final void setNumber(String nr) {
		number = nr;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String a) {
		address = a;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment(String c) {
		comment = c;
	}

	private String name;

	private String email;

	private String number;

	private String address;

	private String comment;
}
