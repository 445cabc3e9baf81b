/*
 * Static entry points for serialization: each call builds a new Serializer or Unserializer, with
 * or without the given charset, and returns its result. The private constructor keeps the class
 * from being instantiated.
 */
package manage.pherialize;

import java.nio.charset.Charset;

public class Pherialize {

	private Pherialize() {
	}

	public static String serialize(Object object, Charset charset) {
		Serializer pherialize = new Serializer(charset);
		return pherialize.serialize(object);
	}

	public static String serialize(Object object) {
		Serializer pherialize = new Serializer();
		return pherialize.serialize(object);
	}

	public static Mixed unserialize(String data, Charset charset) {
		Unserializer unserializer = new Unserializer(data, charset);
		return unserializer.unserializeObject();
	}

	public static Mixed unserialize(String data) {
		Unserializer unserializer = new Unserializer(data);
		return unserializer.unserializeObject();
	}
}
