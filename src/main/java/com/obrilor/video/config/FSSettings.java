/*
 * Reads build options from a properties file in the app assets and answers typed lookups for the
 * keys in SettingID. init loads the file once into memory; if it is missing or unreadable, the
 * properties stay empty and every getter returns its default. Each typed getter falls back to the
 * supplied or enum default when the key is absent or its value does not parse.
 */
package com.obrilor.video.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FSSettings {
	private static final String TAG = "FSSettings";
	private final String SETTINGS_FILE_NAME = "settings.ini";
    private static FSSettings instance = null;
    /**
     * Empty until init loads it; calling init again adds or overwrites entries but never clears
     * old ones.
     */
    private Properties properties = new Properties();
    
    public static enum SettingID{
		//版本类型
		VERSION_TYPE("beta_version", "0"),
		//是否为google play版本
		VERSION_GOOGLE_PLAY("google_play_version", "0");
		
    	private String key;
    	private String defaultValue;
    	private SettingID(String key, String defaultValue){
    		this.key = key;
    		this.defaultValue = defaultValue;
    	}
    	public String getKey(){
    		return key;
    	}
    	public String getDefaultValue(){
    		return defaultValue;
    	}
    }
    
    public FSSettings() {
    }
    
    public static FSSettings getInstance() {
        if (instance == null) {
        	instance = new FSSettings();
        }
        
        return instance;
    }
    
    public void init(Context context){
    	InputStream inputStream = null;
    	try {
    		inputStream = context.getAssets().open(SETTINGS_FILE_NAME);
            properties.load(inputStream);
        } catch(Exception e) {
            // never throw to upper layer
        }finally{
        	if(inputStream!=null){
	        	try {
	        		inputStream.close();
				} catch (IOException e) {
					//ignore
				}
        	}
        }
    }
        
    /**
     * The enum default is parsed with Integer.valueOf; both current defaults are "0", so a missing
     * or non-numeric value gives 0.
     */
    public int getInt(SettingID id) {
        int ret;
        ret = this.getInt(id, Integer.valueOf(id.getDefaultValue()));
        return ret;
    }
    
    public long getLong(SettingID id) {
    	long ret;
        ret = this.getLong(id, Long.valueOf(id.getDefaultValue()));
        return ret;
    }
    
    public float getFloat(SettingID id){
    	float ret;
        ret = this.getFloat(id, Float.valueOf(id.getDefaultValue()));
        return ret;
    }
    
    public String getString(SettingID id){
    	String ret;
        ret = properties.getProperty(id.getKey(), id.getDefaultValue());
        return ret;
    }
    
    /**
     * Boolean.valueOf("0") is false, so with the current defaults a missing key reads as false.
     */
    public boolean getBoolean(SettingID id){
    	boolean ret;
        ret = this.getBoolean(id, Boolean.valueOf(id.getDefaultValue()));
        return ret;
    }
    
    public int getInt(SettingID id, int defaultValue){
        int ret = defaultValue;
    	// The null default separates an absent key from a present one, so only present values are
    	// parsed.
    	String val = properties.getProperty(id.getKey(), null);
    	if( val != null){
	        try{
	        	// A value that fails to parse, such as "1.5" or "abc", leaves the default in
	        	// place.
	        	ret = Integer.valueOf(val);
	        } catch (Exception e) {
	            // never throw to upper layer
	        }
    	}
        return ret;
    }
    
    public long getLong(SettingID id, long defaultValue){
        long ret = defaultValue;
        String val = properties.getProperty(id.getKey(), null);
    	if( val != null){
	        try{
	        	ret = Long.valueOf(val);
	        } catch (Exception e) {
	            // never throw to upper layer
	        }
    	}
        return ret;
    }
    
    public float getFloat(SettingID id, float defaultValue){
        float ret = defaultValue;
        String val = properties.getProperty(id.getKey(), null);
    	if( val != null){
	        try{
	        	ret = Float.valueOf(val);
	        } catch (Exception e) {
	            // never throw to upper layer
	        }
    	}
        return ret;
    }
    
    public String getString(SettingID id, String defaultValue){
    	String ret;
        ret = properties.getProperty(id.getKey(), defaultValue);
        return ret;
    }
    
    public boolean getBoolean(SettingID id, boolean defaultValue){
    	boolean ret = defaultValue;
    	String val = properties.getProperty(id.getKey(), null);
    	if( val != null){
	    	// Only "true" or "false", in any letter case, change the result; "1" or "yes" keeps
	    	// the default, so VERSION_TYPE set to 1 still reads false here.
	    	if (val.compareToIgnoreCase("true") == 0) {
	            ret = true;
	        } else if (val.compareToIgnoreCase("false") == 0) {
	            ret = false;
	        }
    	}
        return ret;
    }
}
