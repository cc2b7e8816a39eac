/*
 * Same take-once keyed store as HashResponse, but with its own static map, so a key put here is
 * never seen there. put refuses a key already present, and get removes what it returns and gives
 * null for an unknown key.
 */
package com.jalrolix.mobile.gateway.msg;

import com.jalrolix.bankplus.core.beans.IsoObject;

import org.cliffc.high_scale_lib.NonBlockingHashMap;

public class HashUssdResponse {
	private static NonBlockingHashMap<String, IsoObject> lstReponse;
	private Object mutex;
	private static HashUssdResponse instance = null;

	public HashUssdResponse() {
		lstReponse = new NonBlockingHashMap<String, IsoObject>();
		mutex = new Object();
	}

	public static synchronized HashUssdResponse getInstance() {
		if (instance == null) {
			instance = new HashUssdResponse();
		}
		return instance;
	}

	public boolean put(String key, IsoObject iso) {
		synchronized (mutex) {
			// The existence test and the insert share the mutex, so two callers with one key
			// cannot both succeed.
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
			if (lookup(key)) {
				IsoObject iso = lstReponse.get(key);
				lstReponse.remove(key);
				return iso;
			} else
				return null;
		}
	}
}
