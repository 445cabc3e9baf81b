/*
 * Checks manageLanguage with the device locale set to Italian by @Config. Strings are stored per
 * language with a timestamp and looked up in the device language, falling back to English and then
 * to the key itself. They are filled either by positional %@ replacement or by {name}
 * substitution.
 */
package manage;

import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.dravato.vnp2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class ManageLanguageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // GREETING exists only in English and NEXT_BUTTON only in Italian, so both the
        // device-language path and the English fallback are exercised. The last argument is the
        // timestamp.
        manageLanguage.getInstance().refreshValueLanguage("GREETING", "Hello %@, it's %@", "en", 1);
        manageLanguage.getInstance().refreshValueLanguage("NEXT_BUTTON", "Avanti", "it", 2);
    }

    @Test
    public void translatesInTheDeviceLanguageThenEnglish() {
        manageLanguage lang = manageLanguage.getInstance();
        // Lookup ignores case: next_button finds NEXT_BUTTON.
        assertEquals("Avanti", lang.getTranslate("next_button"));
        assertEquals("Hello Anna, it's late", lang.replace("GREETING", "Anna", "late"));
        // An unknown key comes back as the key itself.
        assertEquals("MISSING", lang.getTranslate("MISSING"));
        // The highest timestamp stored so far, 2 from NEXT_BUTTON.
        assertEquals(2, lang.getLastTimeStamp());
    }

    @Test
    public void substitutedValuesAreTakenAsTheyAre() {
        manageLanguage lang = manageLanguage.getInstance();
        lang.refreshValueLanguage("PRICE", "{title}: {price}", "it", 3);
        // Only the named key is replaced; {title} stays as written.
        assertEquals("{title}: $5", lang.getTranslate("PRICE", "price", "$5"));
        HashMap<String, String> values = new HashMap<>();
        values.put("title", "C:\\docs");
        values.put("price", "$5");
        // The backslash and $ are inserted literally, not read as regex replacement syntax.
        assertEquals("C:\\docs: $5", lang.getTranslate("PRICE", values));
    }

    @Test
    public void spannedReplaceKeepsSpansAndFallsBackToTheKey() {
        SpannableString name = new SpannableString("Anna");
        name.setSpan(new StyleSpan(1), 0, 4, 0);
        SpannableString out = manageLanguage.getInstance().replace("GREETING", name, new SpannableString("late"));
        assertEquals("Hello Anna, it's late", out.toString());
        // The bold span moves with the name to offset 6, just after "Hello ".
        assertEquals(6, out.getSpanStart(out.getSpans(0, out.length(), StyleSpan.class)[0]));
        // With one value for two %@ slots, the key is returned instead of a partial fill.
        assertEquals("GREETING", manageLanguage.getInstance().replace("GREETING", name).toString());
    }
}
