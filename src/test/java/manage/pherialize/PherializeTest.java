/*
 * Checks Pherialize, which writes and reads PHP's serialize format. The tests cover scalars,
 * string lengths counted in encoded bytes, nested maps and lists read back as MixedArray, and
 * refusal of malformed input.
 */
package manage.pherialize;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class PherializeTest {

    @Test
    public void scalarsRoundTrip() {
        assertEquals("N;", Pherialize.serialize(null));
        assertTrue(Pherialize.unserialize(Pherialize.serialize(true)).toBoolean());
        assertEquals(-42, Pherialize.unserialize(Pherialize.serialize(-42)).toInt());
        assertEquals(0.5, Pherialize.unserialize(Pherialize.serialize(0.5)).toDouble(), 0);
        // string lengths count bytes: "è" is two in UTF-8, one in ISO-8859-1
        assertEquals("s:6:\"caffè\";", Pherialize.serialize("caffè"));
        assertEquals("s:5:\"caffè\";", Pherialize.serialize("caffè", StandardCharsets.ISO_8859_1));
        assertEquals("caffè", Pherialize.unserialize("s:6:\"caffè\";").toString());
    }

    @Test
    public void nestedArraysRoundTrip() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "anna");
        map.put("tags", Arrays.asList("a", "b"));
        map.put("none", null);
        // LinkedHashMap keeps insertion order, so serializing the MixedArray read back must give
        // exactly the same text, null entry and list included.
        String data = Pherialize.serialize(map);
        MixedArray back = Pherialize.unserialize(data).toArray();
        assertEquals("anna", back.getString("name"));
        assertEquals("b", back.getArray("tags").getString(1));
        assertEquals(data, Pherialize.serialize(back));
    }

    @Test
    public void aMapGivenToTheConstructorIsWrapped() {
        assertEquals("anna", new MixedArray(Collections.singletonMap("name", "anna")).getString("name"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void brokenDataIsRefused() {
        // The length prefix claims 9 bytes but "short" has 5, so unserialize must throw
        // IllegalArgumentException.
        Pherialize.unserialize("s:9:\"short\";");
    }
}
