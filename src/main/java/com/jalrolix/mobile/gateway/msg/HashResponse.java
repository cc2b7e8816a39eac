/*
 * Holds response objects by key until each is taken once. put keeps the first object for a key and
 * returns false on a repeat, and get returns the object and removes it. The map is static, so each
 * constructor call empties it for all holders.
 */
package com.jalrolix.mobile.gateway.msg;

import com.jalrolix.bankplus.core.beans.IsoObject;

import org.cliffc.high_scale_lib.NonBlockingHashMap;

public class HashResponse {
	private static NonBlockingHashMap<String, IsoObject> lstReponse;
	private Object mutex;
	private static HashResponse instance = null;

	public HashResponse() {
		lstReponse = new NonBlockingHashMap<String, IsoObject>();
		mutex = new Object();
	}

	public static synchronized HashResponse getInstance() {
		if (instance == null) {
			instance = new HashResponse();
		}
		return instance;
	}

	public boolean put(String key, IsoObject iso) {
		synchronized (mutex) {
			if (!lstReponse.containsKey(key)) {
				lstReponse.put(key, iso);
				return true;
			}
			return false;
		}
	}

	public boolean lookup(String key) {
		synchronized (mutex) {
			if (lstReponse.containsKey(key))
				return true;
			return false;
		}
	}

	public IsoObject get(String key) {
		synchronized (mutex) {
			// lookup takes the same mutex again, which Java allows, so the check, read and remove
			// happen as one step for other callers of these methods.
			if (lookup(key)) {
				IsoObject iso = lstReponse.get(key);
				lstReponse.remove(key);
				return iso;
			} else
				return null;
		}
	}
}
