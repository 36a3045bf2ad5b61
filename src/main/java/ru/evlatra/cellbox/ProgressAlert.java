/*
 * Shows an alert with a continuously running gauge, driven from a separate thread, until stop is
 * called; it stays visible for at least one second and then closes after 10 ms.
 */
package ru.evlatra.cellbox;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

public final class ProgressAlert extends Alert implements Runnable
{
	/**
	 * Declared volatile so the loop in run sees a stop() call made from another thread.
	 */
	private volatile boolean running = true;
	private int ms = 0;
	
	private Gauge gauge;

	public ProgressAlert(String title)
	{
		super(title, title, null, AlertType.INFO);
	}
	
	public final void run()
	{
		// A 24-hour timeout (86,400,000 ms) keeps the alert up while the work runs.
		super.setTimeout(24*60*60*1000);

		gauge = new Gauge(null, false, Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
		gauge.setLayout(Item.LAYOUT_DEFAULT);
		setIndicator(gauge);

		// keep the indicator shown until stopped, but at least one second
		while(running || ms<1000) {
			try {
				Thread.sleep(10);
				ms += 10;
			} catch (Throwable t) {
				// If sleeping fails, the method returns with the gauge still attached and the long
				// timeout still set.
				running = false;
				return;
			}
		}
		
		this.setIndicator(null);
		setTimeout(10);
	}

	public final synchronized void stop()
	{
		running = false;
	}
}
