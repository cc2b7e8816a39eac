package com.jalrolix.mobile.gateway.sms;

import org.apache.log4j.Logger;

/**
 * A single worker thread that drains the queue, sending one SMS per loop pass.
 */
public class SmsSender implements Runnable
{
	private Logger log = Logger.getLogger(SmsSender.class);

	private volatile boolean isRunning = false;
	private volatile Thread worker;
	private long mRecievedRequestTime;

	private SmsQueue sms;
	private SmsConfig smsConfig;

	public SmsSender(SmsQueue sms, SmsConfig smsConfig)
	{
		this.sms = sms;
		this.smsConfig = smsConfig;
	}

	public void start()
	{
		// Calling start while running does nothing. stop only clears the flag, so the loop ends
		// after its current pass; a worker that an earlier start launched ends there too.
		if (!isRunning)
		{
			// Set the flag before starting so the worker loop does not exit immediately
			isRunning = true;
			Thread t = new Thread(this);
			worker = t;
			t.start();
			log.info("Sms sender start success");
		}
	}

	public void stop()
	{
		if (isRunning)
		{
			isRunning = false;
		}
	}

	@Override
	public void run()
	{
		log.debug("sms sender starting");
		setmRecievedRequestTime(System.currentTimeMillis());
		while (isRunning && worker == Thread.currentThread())
		{
			try
			{
				if (!getSms().isEmpty())
				{
					SmsObj sms = getSms().deQueue();
					// Another consumer took the message first: the worker goes on with the next pass.
					if (sms == null)
					{
						log.warn(" dequeue failed.... ");
						continue;
					}					
					printSmsSend(sms);
					int rs = smsConfig.sendSms(sms.getMessage(), sms.getMsisdn());
					prinfSMsResponse(sms.getMsisdn(), sms.getMessage(), rs);
				}
				try
				{
					// Runs after every pass, so sends are spaced at least 10 ms apart.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					// An interrupt is logged and the loop keeps going. Only stop() ends it.
					log.error("ERROR", e);
				}
			}
			catch (Exception ex)
			{
				// Failures while sending are logged, and the next message is still processed.
				log.error("SmsSender run error = " + ex.getMessage(), ex);
			}
		}
		// Reset to 0 only when the loop ends through stop().
		if (worker == Thread.currentThread())
		{
			setmRecievedRequestTime(0);
		}
	}
	
	private void prinfSMsResponse(String msisdn,String message,int status){
		log.info("------------------------- SMS infomation --------------------------------------");
		log.info(" Msisdn :" + msisdn);
		log.info(" Message:" + message);
		log.info(" Status : " + status);
		log.info("-------------------------------------------------------------------------------");
	}
	
	
	public void printSmsSend(SmsObj sms){
		log.info("------------------------- SMS infomation --------------------------------------");
		log.info(" Msisdn :" + sms.getMsisdn());
		log.info(" Message:" + sms.getMessage());
		log.info("-------------------------------------------------------------------------------");
	}

	public SmsQueue getSms()
	{
		return sms;
	}

	public void setSms(SmsQueue sms)
	{
		this.sms = sms;
	}

	public SmsConfig getSmsConfig()
	{
		return smsConfig;
	}

	public void setSmsConfig(SmsConfig smsConfig)
	{
		this.smsConfig = smsConfig;
	}

	public long getmRecievedRequestTime()
	{
		return mRecievedRequestTime;
	}

	public void setmRecievedRequestTime(long mRecievedRequestTime)
	{
		this.mRecievedRequestTime = mRecievedRequestTime;
	}

}
