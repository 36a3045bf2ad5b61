/*
 * A plain holder for one login's four text fields (resource, user, password, comment), each read
 * and replaced through a getter and setter that make no checks.
 */
package unnamed;

public final class Login {

	/**
	 * Each field starts as an empty string rather than null.
	 */
	public Login() {
		resource = "";
		user = "";
		password = "";
		comment = "";
	}

	public Login(String r, String u, String p, String c) {
		resource = r;
		user = u;
		password = p;
		comment = c;
	}

	public final String getResource() {
		return resource;
	}

	public final void setResource(String r) {
		resource = r;
	}

	public final String getUser() {
		return user;
	}

	public final void setUser(String u) {
		user = u;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String p) {
		password = p;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment(String c) {
		comment = c;
	}

	private String resource;

	private String user;

	private String password;

	private String comment;
}
