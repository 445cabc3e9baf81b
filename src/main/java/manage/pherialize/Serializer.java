/*
 * Turns Java values into PHP serialize() text. serialize creates one buffer, and serializeObject
 * walks the value recursively, writing N, b, i, d, a or s entries. Maps, collections and Java
 * arrays all become PHP arrays; collections and arrays get keys 0 to n-1 in iteration order. Mixed
 * wrappers are unwrapped first, and Mixed is used again to turn map keys into int or string keys.
 */
package manage.pherialize;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Writes a value in PHP's serialize() format. String lengths are byte counts in the charset.
 */
public class Serializer {

	private final Charset charset;

	public Serializer() {
		this(Charset.forName("UTF-8"));
	}

	public Serializer(Charset charset) {
		this.charset = charset;
	}

	public String serialize(Object object) {
		StringBuilder buffer = new StringBuilder();
		serializeObject(object, buffer);
		return buffer.toString();
	}

	private void serializeObject(Object object, StringBuilder buffer) {
		// Nested wrappers are peeled off one by one, so a Mixed holding a Mixed holding 3 writes
		// i:3;.
		while (object instanceof Mixed)
			object = ((Mixed) object).value;

		if (object == null) {
			buffer.append("N;");
		} else if (object instanceof Boolean) {
			buffer.append("b:").append(((Boolean) object) ? 1 : 0).append(';');
		} else if (object instanceof Integer || object instanceof Long || object instanceof Short
				|| object instanceof Byte) {
			// All four integral types are widened to long, so Byte 5 and Long 5 both write i:5;.
			buffer.append("i:").append(((Number) object).longValue()).append(';');
		} else if (object instanceof Double || object instanceof Float) {
			serializeDouble(object, buffer);
		} else if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			// The count comes from size() before any entry is written, and the map's own iteration
			// order becomes the entry order.
			buffer.append("a:").append(map.size()).append(":{");
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				serializeKey(entry.getKey(), buffer);
				serializeObject(entry.getValue(), buffer);
			}
			buffer.append('}');
		} else if (object instanceof Collection) {
			Collection<?> list = (Collection<?>) object;
			buffer.append("a:").append(list.size()).append(":{");
			int i = 0;
			for (Object item : list) {
				buffer.append("i:").append(i++).append(';');
				serializeObject(item, buffer);
			}
			buffer.append('}');
		} else if (object.getClass().isArray()) {
			int length = Array.getLength(object);
			buffer.append("a:").append(length).append(":{");
			for (int i = 0; i < length; i++) {
				buffer.append("i:").append(i).append(';');
				serializeObject(Array.get(object, i), buffer);
			}
			buffer.append('}');
		} else if (object instanceof CharSequence || object instanceof Character) {
			serializeString(object.toString(), buffer);
		} else {
			throw new IllegalArgumentException("Cannot serialize " + object.getClass().getName());
		}
	}

	private void serializeString(String string, StringBuilder buffer) {
		// The length counts bytes in the charset, not chars: "héllo" has 5 chars but is written
		// s:6 in UTF-8.
		buffer.append("s:").append(string.getBytes(charset).length).append(":\"").append(string).append("\";");
	}

	private void serializeDouble(Object number, StringBuilder buffer) {
		// a float goes through its own string form, so 0.1f is written 0.1
		double d = number instanceof Float ? Double.parseDouble(number.toString()) : (Double) number;
		buffer.append("d:");
		// NaN and the infinities use PHP's NAN, INF and -INF tokens; other values use Java's
		// double text, so 1.0 writes d:1.0;.
		if (Double.isNaN(d))
			buffer.append("NAN");
		else if (Double.isInfinite(d))
			buffer.append(d > 0 ? "INF" : "-INF");
		else
			buffer.append(d);
		buffer.append(';');
	}

	/**
	 * Array keys are ints or strings: numbers and booleans become ints, anything else its string form.
	 */
	private void serializeKey(Object key, StringBuilder buffer) {
		Mixed mixed = key instanceof Mixed ? (Mixed) key : new Mixed(key);
		// Key 2.7 goes through toLong and writes i:2;, true writes i:1;, and a null key becomes
		// s:0:"";.
		if (mixed.value instanceof Number || mixed.value instanceof Boolean)
			buffer.append("i:").append(mixed.toLong()).append(';');
		else
			serializeString(mixed.toString(), buffer);
	}
}
