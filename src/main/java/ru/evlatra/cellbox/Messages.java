package ru.evlatra.cellbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Class that handles localized string values. Follows 'java.text.MessageFormat'
 * model in argument syntax ({0}, {1}...).
 * 
 * Resource bundle files should be included in the MIDlet suite package.
 */

public final class Messages {

	/**
	 * Single initialized table of strings.
	 */
	private static Hashtable strings;

	/**
	 * Initializes the Messages class.
	 * 
	 * @return Operation success or fail
	 */
	public static boolean loadDefaultLocale() {
		// The MIDP locale property may be null. In that case only the default bundle is tried.
		return loadLocale(System.getProperty("microedition.locale"));
	}

	/**
	 * Initializes the Messages class by loading the resource bundle for the
	 * specified locale, falling back to the language and then to the default
	 * bundle.
	 * 
	 * @param locale
	 *            Locale name, e.g. "en-US"
	 * @return Operation success or fail
	 */
	public static boolean loadLocale(String locale) {
		InputStream is = null;

		// If loading then fails, the table stays empty rather than null, so format does not retry
		// and every key shows as "?KEY?".
		if (strings != null)
			strings.clear();

		String AUTO_LOCALE_BUNDLE = "/messages.properties";

		// This class only serves as the anchor for getResourceAsStream. Paths start with '/' and
		// so resolve from the root of the package.
		final Class runtimeClass = Runtime.getRuntime().getClass();

		try {
			// For "en-US" the lookup order is /messages_en_US.properties, then
			// /messages_en.properties, then /messages.properties.
			if (!(locale == null) && locale.length() > 1) {
				int pos = AUTO_LOCALE_BUNDLE.lastIndexOf('.');
				String front = AUTO_LOCALE_BUNDLE.substring(0, pos);
				String extension = AUTO_LOCALE_BUNDLE.substring(pos);

				String loc = locale.replace('-', '_');
				is = runtimeClass.getResourceAsStream(new StringBuffer().append(front)
						.append("_").append(loc).append(extension).toString());
				if (is == null) {
					// The length check above guarantees at least two characters for this
					// substring.
					loc = loc.substring(0, 2);
					is = runtimeClass.getResourceAsStream(new StringBuffer()
							.append(front).append("_").append(loc).append(
									extension).toString());
				}
			}
			if (is == null) {
				is = runtimeClass.getResourceAsStream(AUTO_LOCALE_BUNDLE);
			}

			if (is == null) {
				argument("Error when initializing localization support, reason: {0}",
						new Object[] { "No messages found" });
				return false;
			} else {
				strings = new Hashtable();

				// Load string data from resource bundle
				try {
					loadProperties(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			argument("Error when initializing localization support, reason: {0}",
					new Object[] { e.getMessage() });
			return false;
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the localized display value for the passed-in key.
	 * 
	 * @param key
	 * @return The String that can be displayed
	 */
	public static final String getString(String key) {
		// A key missing from the table comes back as "?KEY?" instead of null.
		return format(key, null);
	}
	
	/**
	 * Same as getString, with one leading space added.
	 */
	public static final String getPadded(String key) {
		StringBuffer temp = new StringBuffer();
		temp.append(" ").append(format(key, null));
		return temp.toString();
	}

	private static String markMissing(String key) {
		StringBuffer result = new StringBuffer();
		result.append('?').append(key).append('?');
		return result.toString();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the localized display value for the passed-in key. Applies the
	 * argument values to the display value.
	 * 
	 * @param key
	 * @param args
	 * @return The String that can be displayed
	 */
	private static String format(String key, Object[] args) {
		// Copies literal text and replaces each outermost {n} with args[n]. For example, "Saved
		// {0} items" with {"3"} gives "Saved 3 items". With null args every placeholder becomes
		// "?n?".
		StringBuffer result = new StringBuffer();

		// The table is loaded lazily on first use.
		if (strings == null) {
			if (!loadDefaultLocale())
				return markMissing(key);
		}

		String value;
		if ((value = (String) strings.get(key)) != null) {
			int valueLen = value.length();
			int startPos = 0;
			int openBrackets = 0;
			int openBracketPos = -1;
			int stringStartPos = 0;

			while (startPos < valueLen) {
				if (value.charAt(startPos) == '{') {
					openBrackets++;
					if (openBrackets == 1) {
						openBracketPos = startPos;
						result.append(value.substring(stringStartPos, startPos));
						stringStartPos = startPos;
					}
				}
				if (value.charAt(startPos) == '}') {
					if (openBrackets == 1) {
						// Args
						String str = argument(value
								.substring(openBracketPos + 1, startPos), args);
						result.append(str);

						openBracketPos = -1;
						stringStartPos = startPos + 1;
					}
					openBrackets--;
				}
				startPos++;
			}

			// String can be both with and without arguments
			if (openBrackets > 0) {
				result.append(argument(
						value.substring(openBracketPos + 1),
						args));
			} else {
				result.append(value.substring(stringStartPos));
			}

			return result.toString();
		} else {
			return markMissing(key);
		}
	}

	/**
	 * Loads message strings from resource bundle file into string table.
	 * 
	 * @param is
	 *            Resource bundle file input stream
	 * @throws IOException
	 */
	private static synchronized void loadProperties(InputStream is)
			throws IOException {
		InputStreamReader isr = new InputStreamReader(is);
		String line;

		while ((line = readLine(isr)) != null) {
			// Now parse the line.
			if (line.length() > 0) {
				// Constants
				String whiteSpaceChars = " \t\r\n\f";
				String keyValueSeparators = "=: \t\r\n\f";

				String strippedString = line;

				int stringEnd = strippedString.length();

				// Skip leading white space of the line
				int startPos = 0;

				while (startPos < strippedString.length()
						&& whiteSpaceChars.indexOf(strippedString
								.charAt(startPos)) != -1) {
					startPos++;
				}

				// A line is skipped if it is blank or if its first non-blank character is '#' or
				// '!'.
				boolean isCommentLine = startPos == stringEnd
						|| (strippedString.charAt(startPos) == '#' || strippedString
								.charAt(startPos) == '!');
				// Skip blank and comment lines
				if (!isCommentLine) {
					// Handle line continuation for key-value string pairs.
					while (isContinued(strippedString)) {
						String nextLine = readLine(isr);

						// A continuation on the last line of the file joins an empty string.
						if (nextLine == null) {
							nextLine = "";
						}

						// The trailing backslash is dropped and the next line is appended without
						// its leading whitespace. For example, "a=b\" followed by "  c" gives
						// "a=bc".
						String loppedLine = strippedString.substring(0,
								stringEnd - 1);
						// Advance beyond whitespace on new line
						int startPos2 = 0;
						while (startPos2 < nextLine.length()
								&& whiteSpaceChars.indexOf(nextLine
										.charAt(startPos2)) != -1) {
							startPos2++;
						}

						nextLine = nextLine.substring(startPos2, nextLine
								.length());

						loppedLine = loppedLine + nextLine;
						stringEnd = loppedLine.length();
						// Start again
						strippedString = loppedLine;
					}

					// The key ends at the first unescaped separator. A backslash skips the next
					// character, so "a\=b=c" gives the key "a=b" after unescaping.
					int delimiterIndex = startPos;
					int spaceIndex;

					while (delimiterIndex < stringEnd) {
						char currentChar = strippedString
								.charAt(delimiterIndex);

						if (currentChar == '\\') {
							// Skip the quoted next character
							delimiterIndex++;
						} else if (keyValueSeparators.indexOf(currentChar) != -1) {
							// Terminate key
							break;
						}
						// Advance
						delimiterIndex++;
					}

					// Check for whitespace after key
					spaceIndex = delimiterIndex;

					while (spaceIndex < stringEnd
							&& whiteSpaceChars.indexOf(strippedString
									.charAt(spaceIndex)) != -1) {
						spaceIndex++;
					}
					// Position for key end
					int endPos;

					// At most one '=' or ':' is consumed after any whitespace. As a result "k =
					// v", "k:v" and "k v" all give the value "v".
					if (spaceIndex < stringEnd) {
						char currentChar = strippedString.charAt(spaceIndex);
						if (keyValueSeparators.indexOf(currentChar) != -1) {
							spaceIndex++;
						}
					}

					while (spaceIndex < stringEnd
							&& whiteSpaceChars.indexOf(strippedString
									.charAt(spaceIndex)) != -1) {
						spaceIndex++;
					}

					String key = strippedString.substring(startPos,
							delimiterIndex);

					endPos = delimiterIndex;
					// Value is an empty String unless it's
					// been set to a non-empty String value.
					String value = "";

					// A key with nothing after it gets an empty value.
					if (endPos < stringEnd) {
						value = strippedString.substring(spaceIndex, stringEnd);
					}

					key = unescape(key);
					value = unescape(value);

					// When a key appears more than once, the later line wins.
					strings.put(key, value);
				}
			}
		}
	}

	/**
	 * Returns "" for an empty line, and null only at end of input with nothing read. A "\r\n" pair
	 * therefore yields an extra empty line, which is skipped as blank.
	 */
	private static String readLine(InputStreamReader isr) throws IOException {
		StringBuffer result = new StringBuffer("");
		int nextChar;

		while ((nextChar = isr.read()) != -1) {
			if ((char) nextChar == '\r' || (char) nextChar == '\n') {
				return result.toString();
			}

			result.append((char) nextChar);
		}

		if (result.length() > 0) {
			return result.toString();
		}

		return null;
	}

	/**
	 * Only an odd number of trailing backslashes continues the line. "a\" continues, while "a\\"
	 * ends with a literal backslash.
	 */
	private static boolean isContinued(String line) {
		int slashCount = 0;
		int index = line.length() - 1;

		while (index >= 0 && line.charAt(index--) == '\\') {
			slashCount++;
		}

		if ((slashCount % 2) == 1) {
			return true;
		}

		return false;
	}

	private static String unescape(String string) {
		int len = string.length();
		StringBuffer buffer = new StringBuffer(len);
		char aChar;
		int index = 0;

		while (index < len) {
			aChar = string.charAt(index++);
			if (aChar == '\\') {
				aChar = string.charAt(index++);
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = string.charAt(index++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							// Each hex digit shifts the value left four bits, so "0041" gives 65.
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							return markMissing(string);
						}
					}
					buffer.append((char) value);
				} else {
					if (aChar == 't') {
						aChar = '\t';
					} else if (aChar == 'r') {
						aChar = '\r';
					} else if (aChar == 'n') {
						aChar = '\n';
					} else if (aChar == 'f') {
						aChar = '\f';
					}
					buffer.append(aChar);
				}
			} else {
				buffer.append(aChar);
			}
		}
		return buffer.toString();
	}

	/**
	 * "1" with args {"a","b"} gives "b". Non-numeric names, out-of-range indexes, null args or a
	 * null element all give "?1?".
	 */
	private static String argument(String arg, Object[] args) {
		// Argument should be an integer
		try {
			int pos = Integer.parseInt(arg);

			if (args == null || pos < 0 || pos >= args.length
					|| args[pos] == null) {
				return markMissing(arg);
			}
			return args[pos].toString();
		} catch (NumberFormatException e) {
			return markMissing(arg);
		}
	}
}
