/*
 * Queue of SmsObj for senders to poll. It skips messages whose msisdn does not fully match the
 * object's filter regex, and ones equal to a message already waiting.
 */
package com.jalrolix.mobile.gateway.sms;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public class SmsQueue extends ConcurrentLinkedQueue<SmsObj>
{
	private static final long serialVersionUID = 1L;
	private Logger log = Logger.getLogger(SmsQueue.class);

	public void enQueue(SmsObj smsObj)
	{
		synchronized (this)
		{
			if (smsObj.getFilter() != null && !smsObj.getMsisdn().matches(smsObj.getFilter()))
			{
				return;
			}
			// contains compares with equals, so what counts as a duplicate depends on how SmsObj
			// defines it.
			if (!this.contains(smsObj)){
				if (this.offer(smsObj)){
					log.info("Add sms success msisdn " + smsObj.getMsisdn());
				}
			}
		}
	}

	public SmsObj deQueue()
	{
		synchronized (this)
		{
			// Returns null when nothing is waiting.
			if (!this.isEmpty())
			{
				return this.poll();
			}
			else
			{
				return null;
			}
		}
	}
}
