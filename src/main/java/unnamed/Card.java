package unnamed;

public final class Card {
	private String name;
	private String company;
	private String phone;
	private String email;
	private String street;
	private int rating;
	private int version;
	private String city;
	private String notes;
	private String extra;

	public Card() {
		this.extra = "";
		this.notes = "";
		this.city = "";
		this.street = "";
		this.email = "";
		this.phone = "";
		this.company = "";
		this.name = "";

		this.version = -1;
		this.rating = -1;
	}

	public Card(String name, String company, String phone, String email,
			String street, int rating, int version, String city, String notes,
			String extra) {
		this.name = name;
		this.company = company;
		this.phone = phone;
		this.email = email;
		this.street = street;
		this.rating = rating;
		this.version = version;
		this.city = city;
		this.notes = notes;
		this.extra = extra;
	}

	public final String getNotes() {
		return this.notes;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final String getPhone() {
		return this.phone;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getCity() {
		return this.city;
	}

	public final int getRating() {
		return this.rating;
	}

	public final String getStreet() {
		return this.street;
	}

	public final int getVersion() {
		return this.version;
	}

	public final String getName() {
		return this.name;
	}

	public final String getCompany() {
		return this.company;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final void setStreet(String street) {
		this.street = street;
	}

	public final void setRating(int rating) {
		this.rating = rating;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setCompany(String company) {
		this.company = company;
	}
}
