/*
 * Hands out increasing long values from a counter shared through a lazily created singleton; the
 * first nextVal after construction returns 2.
 */
package com.jalrolix.mobile.gateway.connection;

public class SequenceId {
    private static long sequence;
	private Object mutex = new Object();
	public static SequenceId instance = null;

	public static synchronized SequenceId getInstance(){
		if (instance == null){
			instance = new SequenceId();
		}
		return instance;
	}
	public SequenceId(){
		sequence = 1;
	}
	public long  nextVal() {
		synchronized (mutex) {
			sequence++;
			return sequence;
		}
	}
}
