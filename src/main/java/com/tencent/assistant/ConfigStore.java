/*
 * Keeps configuration strings in an in-memory map that mirrors a database table, and stores byte
 * blobs directly in that table. Typed getters read only the map and fall back to the caller's
 * default. putValue updates the map first and then writes through to the table. Byte values bypass
 * the map, so getBytes and getTimerConfig always query the table.
 */
package com.tencent.assistant;

import com.tencent.assistant.database2.ConfigTable;
import com.tencent.assistant.protocol.jce.SuperAppSDK.TimerConfig;
import com.tencent.assistant.util.JceUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigStore {

	private static volatile ConfigStore instance;
	/**
	 * Keys are namespace + "_" + key, so keys with no namespace start with "_", e.g.
	 * "_server_address".
	 */
	private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
	private ConfigTable store = new ConfigTable(SdkContext.getInstance()
			.getContext2());

	private ConfigStore() {
		reload();
	}

	public static synchronized ConfigStore getInstance() {
		if (instance == null) {
			instance = new ConfigStore();
		}
		return instance;
	}

	public void reload() {
		store.loadAll(cache);
	}

	/**
	 * The int default passes through getString as text, so a missing key gives "0", which parses
	 * back to 0. A stored value that is not a number falls back to defaultValue.
	 */
	public int getInt(String namespace, String key, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.valueOf(getString(namespace + "_" + key,
					defaultValue));
		} catch (NumberFormatException e) {
		}
		return result;

	}

	public int getInt(String key, int defaultValue) {
		return getInt("", key, defaultValue);
	}

	public String getString(String key, Object defaultValue) {
		return cache.containsKey(key) ? cache.get(key) : String
				.valueOf(defaultValue);
	}

	public boolean putValue(String namespace, String key, Object value) {
		cache.put(namespace + "_" + key, String.valueOf(value));
		// An update is tried first, and a row is inserted only when the update reports failure.
		// The method returns the insert result, and false when the update succeeded.
		boolean b = !store.update(namespace, key, String.valueOf(value));
		if (b)
			return store.insert(namespace, key, String.valueOf(value));
		return false;
	}

	public boolean putValue(String key, Object value) {
		return putValue("", key, value);
	}

	public void putBytes(String key, byte[] value) {
		if (!store.update("", key, "", value)) {
			store.insert("", key, "", value);
		}
	}

	public byte[] getBytes(String key) {
		return store.get("", key);
	}

	public void saveCenterConfig(byte[] value) {
		putBytes("st_center_config", value);
	}

	public TimerConfig getTimerConfig() {
		byte[] bts = getBytes("st_center_config");
		if (bts != null && bts.length > 0) {
			return (TimerConfig) JceUtils
					.deserialize(bts, TimerConfig.class);
		}
		return null;
	}

	public int getServerAddress() {
		return getInt("server_address", 0);
	}

	public void setServerAddress(int address) {
		putValue("server_address", address);
	}

}
