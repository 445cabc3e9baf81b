package manage.pherialize;

import java.util.Collection;
import java.util.Map;

/**
 * Wraps one loosely typed value (null, Boolean, number, String, MixedArray...). The to* methods
 * convert it the way a PHP cast would.
 */
public class Mixed {

	// Codes for toType
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_BYTE = 3;
	public static final int TYPE_CHAR = 4;
	public static final int TYPE_DOUBLE = 5;
	public static final int TYPE_FLOAT = 6;
	public static final int TYPE_INT = 7;
	public static final int TYPE_LONG = 8;
	public static final int TYPE_SHORT = 9;
	public static final int TYPE_ARRAY = 10;

	/**
	 * Package-private so Serializer and Unserializer can read the raw value.
	 */
	final Object value;

	public Mixed(Object value) {
		this.value = value;
	}

	/**
	 * The boxed whole-number types; equals and hashCode treat 1, 1L and (short) 1 as one value.
	 */
	private static boolean isIntegral(Object o) {
		return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
	}

	/**
	 * null gives "", booleans give "1" or "", whole doubles have no ".0".
	 */
	public String toString() {
		if (value == null)
			return "";
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "";
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// Whole, finite and under 1e15, so the long cast is exact: 2.0 gives "2", 1.5 stays
			// "1.5", 1e20 keeps "1.0E20".
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
		}
		return value.toString();
	}

	/**
	 * False for null, 0, 0.0, "", "0" and an empty array; true otherwise.
	 */
	public boolean toBoolean() {
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return (Boolean) value;
		// NaN is not 0, so it gives true.
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof Map)
			return !((Map<?, ?>) value).isEmpty();
		String s = value.toString();
		// Only "" and "0" are false strings; "0.0" and " 0" are true.
		return !(s.isEmpty() || s.equals("0"));
	}

	public byte toByte() {
		// Keeps the low 8 bits: 300 gives 44.
		return (byte) toLong();
	}

	/**
	 * First character of the string form, or '\0' if it is empty.
	 */
	public char toChar() {
		if (value instanceof Character)
			return (Character) value;
		String s = toString();
		return s.isEmpty() ? '\0' : s.charAt(0);
	}

	/**
	 * Strings that do not hold a number give 0.
	 */
	public double toDouble() {
		if (value == null)
			return 0;
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Map)
			return ((Map<?, ?>) value).isEmpty() ? 0 : 1;
		try {
			// Trimmed first, so " 12 " gives 12.0; "1e3" gives 1000.0.
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public float toFloat() {
		return (float) toDouble();
	}

	public int toInt() {
		// Goes through toLong, so "1.9" gives 1 and 4294967297 wraps to 1.
		return (int) toLong();
	}

	public long toLong() {
		if (isIntegral(value))
			return ((Number) value).longValue();
		if (value instanceof String) {
			try {
				// Whole strings are parsed as long first, so "9007199254740993" stays exact
				// instead of rounding through a double.
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				// not a whole number, e.g. "1.5"
			}
		}
		// Truncates toward zero: "1.5" gives 1, "-1.5" gives -1, NaN gives 0, too large a value
		// stops at Long.MAX_VALUE.
		return (long) toDouble();
	}

	public short toShort() {
		return (short) toLong();
	}

	/**
	 * null gives an empty array, a map or collection its entries, any other value a one-element
	 * array with key 0.
	 */
	public MixedArray toArray() {
		// Returned as is, so changes to the result change this value.
		if (value instanceof MixedArray)
			return (MixedArray) value;
		if (value instanceof Collection)
			return new MixedArray((Collection<?>) value);
		if (value instanceof Map)
			return new MixedArray((Map<?, ?>) value);
		MixedArray array = new MixedArray();
		if (value != null)
			array.put(0, value);
		return array;
	}

	public Object toType(int type) {
		switch (type) {
		case TYPE_STRING:
			return toString();
		case TYPE_BOOLEAN:
			return toBoolean();
		case TYPE_BYTE:
			return toByte();
		case TYPE_CHAR:
			return toChar();
		case TYPE_DOUBLE:
			return toDouble();
		case TYPE_FLOAT:
			return toFloat();
		case TYPE_INT:
			return toInt();
		case TYPE_LONG:
			return toLong();
		case TYPE_SHORT:
			return toShort();
		case TYPE_ARRAY:
			return toArray();
		default:
			// Any code outside 1 to 10 throws.
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}

	/**
	 * Equal when the wrapped values are equal; whole numbers compare by value whatever their
	 * class, so new Mixed(1) equals new Mixed(1L).
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Mixed))
			return false;
		Object other = ((Mixed) o).value;
		// 1 and 1L are equal, but 1 and 1.0 are not, since the Double is not integral.
		if (isIntegral(value) && isIntegral(other))
			return ((Number) value).longValue() == ((Number) other).longValue();
		return value == null ? other == null : value.equals(other);
	}

	public int hashCode() {
		if (value == null)
			return 0;
		if (isIntegral(value))
			return Long.hashCode(((Number) value).longValue());
		return value.hashCode();
	}
}
