/*
 * Parses one PHP-serialized value from the bytes of a string. The field pos is the single cursor
 * that readValue, next, expect and readUntil all advance. readValue dispatches on the type letter
 * and recurses for array keys and values.
 */
package manage.pherialize;

import java.nio.charset.Charset;

/**
 * Reads one value in PHP's serialize() format. The data is read as bytes in the charset, since
 * string lengths count bytes.
 */
public class Unserializer {

	private final Charset charset;
	private final byte[] data;
	private int pos = 0;

	public Unserializer(String data) {
		this(data, Charset.forName("UTF-8"));
	}

	public Unserializer(String data, Charset charset) {
		this.charset = charset;
		this.data = data.getBytes(charset);
	}

	public Mixed unserializeObject() {
		return new Mixed(readValue());
	}

	private Object readValue() {
		// N is the only type letter without a colon after it, so it is handled before the shared
		// expect(':').
		char type = next();
		if (type == 'N') {
			expect(';');
			return null;
		}
		expect(':');
		switch (type) {
		case 'b':
			// Any text other than "0" reads as true, so b:2; gives true.
			return !readUntil(';').equals("0");
		case 'i': {
			long l = Long.parseLong(readUntil(';'));
			// i:5; comes back as Integer 5, while i:3000000000; does not fit an int and comes back
			// as Long.
			if (l == (int) l)
				return (int) l;
			return l;
		}
		case 'd': {
			String s = readUntil(';');
			if (s.equals("INF"))
				return Double.POSITIVE_INFINITY;
			if (s.equals("-INF"))
				return Double.NEGATIVE_INFINITY;
			if (s.equals("NAN"))
				return Double.NaN;
			return Double.parseDouble(s);
		}
		case 's': {
			int length = Integer.parseInt(readUntil(':'));
			expect('"');
			if (pos + length > data.length)
				throw error("String runs past the end");
			// The length counts bytes, so the text is decoded straight from the byte array and pos
			// jumps past it. In UTF-8, s:2:"é"; uses two bytes.
			String s = new String(data, pos, length, charset);
			pos += length;
			expect('"');
			expect(';');
			return s;
		}
		case 'a': {
			int count = Integer.parseInt(readUntil(':'));
			expect('{');
			MixedArray array = new MixedArray(count);
			for (int i = 0; i < count; i++) {
				Object key = readValue();
				array.put(key, readValue());
			}
			expect('}');
			return array;
		}
		default:
			throw error("Unsupported type '" + type + "'");
		}
	}

	private char next() {
		if (pos >= data.length)
			throw error("Unexpected end of data");
		return (char) data[pos++];
	}

	private void expect(char c) {
		char found = next();
		if (found != c)
			throw error("Expected '" + c + "' but found '" + found + "'");
	}

	/**
	 * Returns the text up to the delimiter and moves past the delimiter.
	 */
	private String readUntil(char delimiter) {
		int start = pos;
		while (next() != delimiter)
			;
		// pos is already past the delimiter, hence the minus one: reading "12;" from start 0
		// leaves pos at 3 and returns two bytes.
		return new String(data, start, pos - 1 - start, charset);
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at byte " + pos);
	}
}
