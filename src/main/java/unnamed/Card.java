/*
 * Holds the fields of one payment card as plain mutable values, which CardRecord writes and reads
 * in a fixed order.
 */
package unnamed;

public final class Card {
	private String name;
	private String type;
	private String holderName;
	private String number;
	private String pin;
	private int validMonth;
	private int validYear;
	private String cvv;
	private String holderAddress;
	private String comment;

	/**
	 * Strings start empty rather than null because CardRecord writes each one with writeUTF, which
	 * throws on null. -1 marks an unset month or year.
	 */
	public Card() {
		this.comment = "";
		this.holderAddress = "";
		this.cvv = "";
		this.pin = "";
		this.number = "";
		this.holderName = "";
		this.type = "";
		this.name = "";

		this.validYear = -1;
		this.validMonth = -1;
	}

	/**
	 * Stores every argument as given, with no checks, so null strings or out-of-range months pass
	 * straight through.
	 */
	public Card(String name, String type, String holderName, String number,
			String pin, int validMonth, int validYear, String cvv, String holderAddress,
			String comment) {
		this.name = name;
		this.type = type;
		this.holderName = holderName;
		this.number = number;
		this.pin = pin;
		this.validMonth = validMonth;
		this.validYear = validYear;
		this.cvv = cvv;
		this.holderAddress = holderAddress;
		this.comment = comment;
	}

	public final String getHolderAddress() {
		return this.holderAddress;
	}

	public final String getComment() {
		return this.comment;
	}

	public final String getHolderName() {
		return this.holderName;
	}

	public final String getNumber() {
		return this.number;
	}

	public final String getCvv() {
		return this.cvv;
	}

	/**
	 * Returns -1 for a card made with the default constructor whose month was never set.
	 */
	public final int getValidMonth() {
		return this.validMonth;
	}

	public final String getPin() {
		return this.pin;
	}

	public final int getValidYear() {
		return this.validYear;
	}

	public final String getName() {
		return this.name;
	}

	public final String getType() {
		return this.type;
	}

	/**
	 * None of the setters check their value; a null string makes CardRecord's next insert or save
	 * throw, wrapped as AppException.
	 */
	public final void setHolderAddress(String holderAddress) {
		this.holderAddress = holderAddress;
	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public final void setNumber(String number) {
		this.number = number;
	}

	public final void setValidYear(int validYear) {
		this.validYear = validYear;
	}

	public final void setPin(String pin) {
		this.pin = pin;
	}

	public final void setValidMonth(int validMonth) {
		this.validMonth = validMonth;
	}

	public final void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setType(String type) {
		this.type = type;
	}
}
