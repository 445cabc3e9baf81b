/*
 * Looks up translated strings in the "language" table for a language fixed when the shared
 * instance is created. getTranslate tries the current language, then English, then returns the key
 * itself. The replace methods turn "%@" placeholders into "%s" and format them with the given
 * arguments. The other getTranslate overloads fill named "{name}" placeholders. destroy drops the
 * instance, so the next getInstance reads the device locale again.
 */
package manage;

import android.database.Cursor;
import android.text.SpannableString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class manageLanguage {
	private static manageLanguage instance=null;
	private String lang = "it";
	private String saveLanguage;
	public static manageLanguage getInstance() {
		if(instance==null) {
			instance=new manageLanguage();
			instance.setLang();
		}
		return instance;
	}
	
	public void setLang() {
		lang = getLanguage();
		Utility.Log("MY LANG "+lang);
	}

	public static interface LanguageCallback {
		void callback(boolean existsLanguage);
	}

	public static void destroy() {
		instance=null;
	}
	public String getLanguage(){
		Utility.Log("LANGUAGE "+ Locale.getDefault());
		if(saveLanguage == null)
			saveLanguage = Locale.getDefault().toString().substring(0,2);
		return saveLanguage;
	}

	public boolean hasTranslations(){
		Cursor result=Database.getInstance().mysql_query("SELECT * FROM language WHERE lower(lang)=lower('"+lang+"') LIMIT 1");
		if(result.getCount()>0){
			result.close();
			return true;
		}
		result.close();
		return false;

	}

	public static void updateLanguage(final LanguageCallback cb){
		getInstance().getLanguage();
	}
	
	public int getLastTimeStamp(){
		int lastTimeStamp = 0;
		// Returns the newest changedAt for the current language, or 0 when it has no rows.
		Cursor result=Database.getInstance().mysql_query("SELECT changedAt FROM language WHERE lang='" + lang + "' ORDER by changedAt DESC LIMIT 0 ,1");
		if(result.getCount()>0)
			lastTimeStamp = result.getInt(0);
		result.close();
		return lastTimeStamp;
	}
	
	public void refreshValueLanguage(String _key,String _value,String _lang,int nocheck_lastTimestamp) {
		// Deleting before inserting keeps at most one row per key and language, compared without
		// case.
		Database.getInstance().mysql_query("DELETE FROM language WHERE lower(stringKey) = lower('"+ Utility.addSlashes(_key)+"') and lower(lang) = lower('"+_lang+"')");
		Database.getInstance().mysql_query("INSERT INTO language (stringValue,stringKey,lang,changedAt) VALUES ('"+ Utility.addSlashes(_value)+"','"+Utility.addSlashes(_key)+"','"+_lang+"','"+nocheck_lastTimestamp+"')");
	}

	public void refreshValueLanguage(String _key,String _value) {
		// Stamps the value with the current newest timestamp, so updating a string here never
		// advances getLastTimeStamp.
		refreshValueLanguage(_key, _value, lang, getLastTimeStamp());
	}


	public String replace(String _key, String... rep){
        // Example: "Hello %@" with "Bob" becomes "Hello %s" and formats to "Hello Bob".
        return String.format(getTranslate(_key).replaceAll(Pattern.quote("%@") , "%s"), rep);
	}

	public String replace(String _key, Object... rep){
		return String.format(getTranslate(_key).replaceAll(Pattern.quote("%@") , "%s"), rep);
	}

    public SpannableString replace(String _key, SpannableString... rep){
        SpannableString ss;
        try {
            ss = SpanFormatter.format(getTranslate(_key).replaceAll(Pattern.quote("%@"), "%s"), rep);
        }catch (ArrayIndexOutOfBoundsException ex){
            // Too few arguments for the placeholders yields the bare key instead of an exception.
            ss = new SpannableString(_key);
        }
        return ss;
    }

	public String getTranslate(String _key){
		return getTranslate(_key, lang);
	}

	public String getTranslate(String _key, String lang) {
		String translate = _key;

		// A miss falls back to English, and the English lookup falls back to the key. For example,
		// a missing key in "de" is searched in "en" and, if missing there too, the key is
		// returned.
		Cursor result=Database.getInstance().mysql_query("SELECT stringValue FROM language WHERE lower(stringKey) = lower('"+Utility.addSlashes(_key)+"') and (lower(lang) = lower('"+ lang+"'))");
		if(result.getCount()>0){
			translate = result.getString(0);
		} else if(!lang.equalsIgnoreCase("en"))
			translate = getTranslate(_key, "en");

		result.close();
		// Turns the two characters backslash-n stored in the table into real line breaks.
		if(translate != null)
			translate = translate.replace("\\n","\n");
		return translate;
	}

	public String getTranslate(String _key, String _keyValue, String _value) {
		// quoteReplacement makes '$' and '\' in _value literal. For example, key text "Hi {name}"
		// with name "Ann" becomes "Hi Ann".
		return getTranslate(_key).replaceAll("\\{"+_keyValue+"\\}", Matcher.quoteReplacement(_value));
	}

	public String getTranslate(String _key, HashMap<String, String> _subValue) {
		String translate = getTranslate(_key);

		Iterator ivmap = _subValue.entrySet().iterator();
		while (ivmap.hasNext()) {
			Map.Entry vmap = (Map.Entry) ivmap.next();
			// Each entry replaces every "{key}" in turn, so a value that contains another
			// placeholder can be filled by a later entry.
			translate = translate.replaceAll("\\{" + vmap.getKey() + "\\}", Matcher.quoteReplacement((String) vmap.getValue()));
		}

		return translate;
	}
}
