/*
 * Ordered map that stores every key and value it receives through put wrapped as Mixed, and keeps
 * insertion order through LinkedHashMap. put, get, containsKey, containsValue and remove each wrap
 * a non-Mixed argument in a new Mixed first, so callers may pass plain objects or ints. A map
 * built from a collection keys its elements by position. The typed getters fetch the stored Mixed
 * and convert it with that Mixed's own conversion methods.
 */
package manage.pherialize;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MixedArray extends LinkedHashMap<Object, Object> {

	private static final long serialVersionUID = -194078593900457504L;

	public MixedArray(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public MixedArray(int initialCapacity) {
		super(initialCapacity);
	}

	public MixedArray() {
		super();
	}

	/**
	 * Each source entry goes through put, so both its key and its value are wrapped.
	 */
	public MixedArray(Map<?, ?> map) {
		super();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Keys follow iteration order: for example, a list holding "a" and "b" becomes Mixed(0) mapped
	 * to Mixed("a") and Mixed(1) mapped to Mixed("b").
	 */
	public MixedArray(Collection<?> list) {
		super();
		int i = 0;
		for (Iterator<?> iterator = list.iterator(); iterator.hasNext(); i++) {
			put(new Mixed(i), iterator.next());
		}
	}

	/**
	 * The key is wrapped the same way put wrapped it when storing.
	 */
	public Object get(Object key) {
		if (key instanceof Mixed)
			return super.get(key);
		else
			return super.get(new Mixed(key));
	}

	/**
	 * A missing key makes get return null, so every typed getter that calls this one then throws
	 * NullPointerException.
	 */
	public Mixed getMixed(Object key) {
		return (Mixed) get(key);
	}

	public String getString(Object key) {
		return getMixed(key).toString();
	}

	public boolean getBooolean(Object key) {
		return getMixed(key).toBoolean();
	}

	public byte getByte(Object key) {
		return getMixed(key).toByte();
	}

	public char getChar(Object key) {
		return getMixed(key).toChar();
	}

	public double getDouble(Object key) {
		return getMixed(key).toDouble();
	}

	public float getFloat(Object key) {
		return getMixed(key).toFloat();
	}

	public int getInt(Object key) {
		return getMixed(key).toInt();
	}

	public boolean getBoolean(Object key) {
		return getMixed(key).toBoolean();
	}

	public MixedArray getArray(Object key) {
		return getMixed(key).toArray();
	}

	public long getLong(Object key) {
		return getMixed(key).toLong();
	}

	public short getShort(Object key) {
		return getMixed(key).toShort();
	}

	public Object getType(Object key, int type) {
		return getMixed(key).toType(type);
	}

	/**
	 * A null value is wrapped as new Mixed(null) as well; the return value is the previous value
	 * for the key, or null.
	 */
	public Object put(Object key, Object value) {
		if (!(key instanceof Mixed))
			key = new Mixed(key);

		if (!(value instanceof Mixed))
			value = new Mixed(value);

		return super.put((Mixed) key, (Mixed) value);
	}

	public boolean containsKey(Object key) {
		if (key instanceof Mixed) {
			return super.containsKey(key);
		} else {
			return super.containsKey(new Mixed(key));
		}
	}

	public boolean containsValue(Object value) {
		if (value instanceof Mixed)
			return super.containsValue(value);
		else
			return super.containsValue(new Mixed(value));
	}

	public boolean contains(Object value) {
		return containsValue(value);
	}

	public Object remove(Object key) {
		if (key instanceof Mixed) {
			return super.remove(key);
		} else {
			return super.remove(new Mixed(key));
		}
	}

	/**
	 * For an int argument Java picks this overload over get(Object), so get(1) looks up Mixed(1),
	 * which is the key the collection constructor gives to the second element.
	 */
	public Object get(int index) {
		return get(new Mixed(index));
	}

	public Mixed getMixed(int index) {
		return (Mixed) get(index);
	}

	public String getString(int index) {
		return getMixed(index).toString();
	}

	public boolean getBooolean(int index) {
		return getMixed(index).toBoolean();
	}

	public byte getByte(int index) {
		return getMixed(index).toByte();
	}

	public char getChar(int index) {
		return getMixed(index).toChar();
	}

	public double getDouble(int index) {
		return getMixed(index).toDouble();
	}

	public float getFloat(int index) {
		return getMixed(index).toFloat();
	}

	public int getInt(int index) {
		return getMixed(index).toInt();
	}

	public boolean getBoolean(int index) {
		return getMixed(index).toBoolean();
	}

	public MixedArray getArray(int index) {
		return getMixed(index).toArray();
	}

	public long getLong(int index) {
		return getMixed(index).toLong();
	}

	public short getShort(int index) {
		return getMixed(index).toShort();
	}

	public Object getType(int index, int type) {
		return getMixed(index).toType(type);
	}
}
