/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, behind typed getters and a setter
 * that picks the storage type at runtime. Entries are keyed either by a string-resource id,
 * resolved through the stored context, or by a raw key string. getInstance builds the single
 * instance and opens the file through init before returning it; later calls return that same
 * instance and ignore their context argument.
 */
package welrolin.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager 
{	
	private static final String PREFS_NAME = "MLS_Android";
	 
	// instance 
	private static ConfigManager mThis;
	
	Context mContext;
 
	SharedPreferences mPref;
 
	/**
	 * The constructor only stores the context; mPref stays unset until init runs, which
	 * getInstance does right after construction.
	 */
	public ConfigManager(Context context) 
	{
		mContext = context;
	}
	
	public static ConfigManager getInstance(Context context) 
	{
		if(null == mThis) 
		{
			mThis = new ConfigManager(context);
			mThis.init();
		}
		
		return mThis;
	}
		
	/**
	 * Turns a string-resource id into the preference key, so an int overload and a String overload
	 * reach the same entry when the resource text equals the raw key.
	 */
	private String getKey(int nRes) 
	{
		return mContext.getString(nRes);
	}
	
	private void init() 
	{
		mPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public int get(int nRes, int nDefault) 
	{
		return mPref.getInt(getKey(nRes), nDefault);
	}
	
	public int get(String strKey, int nDefault) 
	{
		return mPref.getInt(strKey, nDefault);
	}

	public long get(int nRes, long lDefault) 
	{
		return mPref.getLong(getKey(nRes), lDefault);
	}

	public String get(int nRes, String szDefault) 
	{
		return mPref.getString(getKey(nRes), szDefault);
	}

	public String get(String strKey, String szDefault) 
	{
		return mPref.getString(strKey, szDefault);
	}

	public boolean get(int nRes, boolean bDefault) 
	{
		return mPref.getBoolean(getKey(nRes), bDefault);
	}
	
	/**
	 * Chooses the put method from the runtime type of value. Any other type, such as a String or
	 * Double, is stored as its toString text, so 1.5d becomes "1.5" and must be read back with a
	 * String getter. commit writes the change synchronously before returning.
	 */
	public void set(int nRes, Object value) 
	{
		SharedPreferences.Editor editor = mPref.edit();
 
		if (value instanceof Integer) 
		{
			editor.putInt(getKey(nRes), (Integer) value);
		} 
		else if (value instanceof Long) 
		{
			editor.putLong(getKey(nRes), (Long) value);
		} 
		else if (value instanceof Boolean) 
		{
			editor.putBoolean(getKey(nRes), (Boolean) value);
		} 
		else if (value instanceof Float) 
		{
			editor.putFloat(getKey(nRes), (Float) value);
		} 
		else 
		{
			editor.putString(getKey(nRes), value.toString());
		}
 
		editor.commit();		
	}
	
	/**
	 * Same type dispatch as the resource-id overload, but uses strKey directly as the key.
	 */
	public void set(String strKey, Object value) 
	{
		SharedPreferences.Editor editor = mPref.edit();
		if (value instanceof Integer) 
		{
			editor.putInt(strKey, (Integer) value);
		} 
		else if (value instanceof Long) 
		{
			editor.putLong(strKey, (Long) value);
		} 
		else if (value instanceof Boolean) 
		{
			editor.putBoolean(strKey, (Boolean) value);
		} 
		else if (value instanceof Float) 
		{
			editor.putFloat(strKey, (Float) value);
		} 
		else 
		{
			editor.putString(strKey, value.toString());
		}
		editor.commit();
	}
}
