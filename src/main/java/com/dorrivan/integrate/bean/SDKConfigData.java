/*
 * Wraps Properties as the SDK's string configuration. The Properties constructor copies every
 * entry through put, getValue reads a key back with a charset correction, and Params lists some of
 * the key names used.
 */
package com.dorrivan.integrate.bean;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class SDKConfigData {
	
	private Properties configs = new Properties();
	
	public SDKConfigData(){}
	
	/**
	 * A null Properties leaves the config empty, and every getValue then returns null.
	 */
	public SDKConfigData(Properties pro){
		this();
		if(pro!=null){
			for(Object key : pro.keySet()){
				String configKey = key.toString();
				String configValue = pro.getProperty(configKey);
				put(configKey, configValue);
			}
		}
	}

	public void put(String key, String value){
		configs.put(key, value);
	}
	
	public boolean contains(String key){
		return configs.containsKey(key);
	}
	
	/**
	 * Returns null when the key is absent. Properties loaded from a stream are read as ISO-8859-1,
	 * so the value is turned back into those bytes and decoded as UTF-8, which restores text
	 * written in a UTF-8 file.
	 */
	public String getValue(String key){
	    String s = null;
		if(configs.containsKey(key)){
            try {
                s=(new String(configs.getProperty(key).getBytes("ISO-8859-1"),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		return s;
	}

	/**
	 * Key names for getValue, for example SDK_APP_KEY is the "logKey" that UserManager reads.
	 */
	public class Params {
		public static final String SDK_URL = "logUrl";
		public static final String SDK_APP_SECRET = "logSecret";
		public static final String SDK_APP_KEY = "logKey";
		public static final String ADV_CHANNEL = "advChannel";
		public static final String SDK_CHANNEL = "SDK_Channel";
		public static final String SDK_PERMISSIONS = "sdkPermissions";
		public static final String SDK_VERSION = "sdkVersion";
        public static final String SDK_CURRENCY = "currency";
    }

	
	/**
	 * Prints the stored values without the UTF-8 correction that getValue applies.
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("==================================\n");
		if(configs!=null){
			for(Object key : configs.keySet()){
				builder.append(key.toString()+":"+configs.getProperty(key.toString())+"\n");
			}
		}
		builder.append("==================================");
		return builder.toString();
	}
	
}
