/*
 * Persistent key-value settings stored as rows of the "versioning" table in the local database,
 * reached through a lazily created shared instance. Keys are lowercased, so lookups ignore case.
 * getValue returns "" for a missing key, and the typed getters build on it. Booleans are stored as
 * "1" and "0".
 */
package manage;

import android.database.Cursor;
import android.graphics.Color;

public class Versioning {

	static private Versioning istance = null;
	static public Versioning getIstance() {
		if(istance == null) {
			istance = new Versioning();	
		}
		return istance;
	}
	static public String get(String key){
		return getIstance().getValue(key);
	}
	
	public void setBoolean(String key,boolean _val) {
		if(_val) {
			setValue(key, "1");
		} else {
			setValue(key, "0");
		}
	}
	
	public void setValue(String _key, String _val) {
		// Lowercased like in getValue and remove, so all three address the same row.
		String key = _key.toLowerCase();
		synchronized (this) {
			// Checking for the row and then inserting or updating runs inside the lock, so two
			// setValue calls on the same instance cannot both insert one key. Exceptions from the
			// write are swallowed.
			Cursor result=Database.getInstance().mysql_query("SELECT * FROM versioning WHERE VER_ID='"+key+"'");
            try {
                if (result.getCount() == 0) {//inserimento
                    Database.getInstance().mysql_query("INSERT INTO versioning (VER_ID,VER_VALUE) VALUES ('"+ Utility.addSlashes(key)+"','"+ Utility.addSlashes(_val)+"')");
                } else {
                    Database.getInstance().mysql_query("UPDATE versioning SET VER_VALUE='"+ Utility.addSlashes(_val)+"' WHERE VER_ID='"+Utility.addSlashes(key)+"'");
                }
            }catch (Exception ex){
            }
			result.close();
		}

	}
	
	public void printAll() {
		Cursor result=Database.getInstance().mysql_query("SELECT VER_ID, VER_VALUE FROM versioning");
		result.moveToFirst();
		while(!result.isAfterLast()) {
			Utility.Log("VERSIONING TEST : "+result.getString(0)+" - "+result.getString(1));
			result.moveToNext();
		}
		result.close();
	}
	
	public String getValue(String _key, String _standard) {
		String ret = getValue(_key);
		if(ret.length() == 0) {
			return _standard;
		}
		return ret;
	}
	
	public String getValue(String _key) {
		String key = _key.toLowerCase();
		String ret = new String("");

		// Reads the first column only when a row exists. A missing key or a null value both come
		// back as "".
		Cursor result=Database.getInstance().mysql_query("SELECT VER_VALUE FROM versioning WHERE VER_ID='"+key+"'");
		if(result.getCount()>0) {
			ret=result.getString(0);
		} 
		result.close();
		if(ret == null)
			ret = "";
		return ret;
		
	}
	
	public void remove(String _val) {
		String key = _val.toLowerCase();
		Database.getInstance().mysql_query("DELETE FROM versioning WHERE VER_ID='"+key+"'");
	}


	/**
	 * parse the stored value as a hex color (stored without the leading '#')
	 * @param _key key of the stored color
	 * @return the parsed color, or white if the value can't be parsed
	 */
	public int getColorValue(String _key) {
		try {
			// Stored values omit '#', for example "FF0000" becomes "#FF0000".
			return Color.parseColor("#" + (getValue(_key)));
		} catch (Exception e) {
			return Color.parseColor("#FFFFFF");
		}
	}

	public float getFloatValue(String _key) {
		// An empty or non-numeric value makes Float.parseFloat throw NumberFormatException.
		return Float.parseFloat(getValue(_key));
	}
	
	public int getIntValue(String _key) {
		String val = getValue(_key);
		if(val.length() == 0) {
			return 0;
		} else {
			// An empty value gives 0, but a non-numeric one makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(val);
		}
	}
	
	public boolean getBooleanValue(String _key) {
		return getValue(_key).equals("1");
	}
}
