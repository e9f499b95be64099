/*
 * Drives periodic callbacks from one shared background thread. A listener registers with a minimum
 * interval in milliseconds. The thread first picks a time source, then loops: each
 * getElapsedMillis call blocks until the next tick and returns the milliseconds since the last
 * call. That amount is added to each listener's own total, and a listener is called with its total
 * once the total reaches its interval, after which the total is reset. removeThreadListener only
 * nulls an entry; the loop removes nulled entries and those whose callback threw.
 */
package de.daltatra.tools;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainThread extends Thread
{
	/**
	 * One entry per registered listener; elapsed_time accumulates ticks until the next callback.
	 */
	static class ListenerContext
	{
		public ThreadListener listener;
		public long update_frequency;

		ListenerContext(ThreadListener listener, long update_frequency)
		{
			this.listener = listener;
			this.update_frequency = update_frequency;
		}

		public long elapsed_time = 0;
	}

	private static Vector listeners = new Vector();
	private static Chronometer chronometer = null;
	private static MainThread mainthread = null;

	private MainThread()
	{
		super("MainThread");

		this.start();
	}

	public static void addThreadListener(ThreadListener listener, long update_frequency)
	{
		synchronized (listeners)
		{
			// Listeners are compared by identity, so registering again is ignored, even with a
			// different interval.
			for (int n = 0; n < listeners.size(); n++)
			{
				ListenerContext lc = (ListenerContext) listeners.elementAt(n);
				if (lc.listener == listener)
				{
					return;
				}
			}

			listeners.addElement(new ListenerContext(listener, update_frequency));
			// The thread is created on the first registration and replaced if the previous one has
			// ended, for example after its time source threw. chronometer is cleared first so the
			// new thread picks a time source again.
			if (mainthread == null)
			{

				mainthread = new MainThread();
			} else if (!mainthread.isAlive())
			{
				if (chronometer != null)
				{
					chronometer = null;
				}
				mainthread = new MainThread();
			}
		}

	}

	public static void removeThreadListener(ThreadListener listener)
	{
		synchronized (listeners)
		{
			for (int n = 0; n < listeners.size(); n++)
			{
				ListenerContext lc = (ListenerContext) listeners.elementAt(n);
				if (lc.listener == listener)
				{
					// Only nulls the entry; the run loop removes it on its next pass.
					lc.listener = null;
				}
			}
		}

	}

	public void run()
	{
		long elapsed_time;

		try
		{
			int old_priority = this.getPriority();

			// probe whether the priority may be raised at all
			this.setPriority(MAX_PRIORITY);
			// setPriority is capped at the thread group's maximum, so reading the priority back
			// shows whether raising it took effect.
			boolean can_set_priority = (this.getPriority() == MAX_PRIORITY);
			this.setPriority(old_priority);

			// Fallback order: Chronometer1 if priority can be raised, otherwise the Timer-based
			// Chronometer2, otherwise one created on a raised-priority thread, and finally a plain
			// Chronometer1.
			if (can_set_priority)
			{
				chronometer = new Chronometer1();
			}

			if (chronometer == null)
			{
				try
				{
					// A Throwable from creating the timer-based source is swallowed, leaving
					// chronometer null for the next fallback.
					chronometer = new Chronometer2();
				}
				catch (Throwable e)
				{
				}
			}

			if (chronometer == null)
			{
				try
				{
					new ThreadStarter();
					// Waits up to 5 × 1 s for ThreadStarter to set chronometer from the raised-priority
					// thread.
					for (int n = 0; n < 5 && chronometer == null; n++)
					{
						Thread.sleep(1000);
					}
				}
				catch (Throwable e)
				{
				}
			}

			if (chronometer == null)
			{
				chronometer = new Chronometer1();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		elapsed_time = 0;

		for (;;)
		{
			synchronized (MainThread.class)
			{
				try
				{
					// Blocks until the next tick. If the time source throws, the thread ends, and
					// the next addThreadListener call starts a new one.
					elapsed_time = chronometer.getElapsedMillis();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}

				for (int n = 0; n < listeners.size(); n++)
				{
					boolean remove = false;
					ListenerContext lc = (ListenerContext) listeners.elementAt(n);

					if (lc.listener == null)
					{
						remove = true;
					}

					// Time is also added to entries that are about to be removed; that is harmless
					// because they are dropped below.
					lc.elapsed_time += elapsed_time;

					if (!remove && lc.elapsed_time >= lc.update_frequency)
					{
						try
						{
							// The accumulated total is passed, not the interval. With 10 ms ticks
							// and an interval of 50, the call gets 50 after 5 ticks; with 15 ms
							// increments it gets 60 after 4 ticks.
							lc.listener.timeElapsed(lc.elapsed_time);
							lc.elapsed_time = 0;

							// The callback may have removed its own listener, which nulls
							// lc.listener, so it is checked again here.
							if (lc.listener == null)
							{
								remove = true;
							}
						}
						catch (Exception e)
						{
							System.err.println("Removing ThreadListener " + lc.listener
									+ " because of Exception:");
							e.printStackTrace();
							remove = true;
						}
					}

					if (remove)
					{
						// Decrementing n keeps the index on the element that slides into the
						// removed slot.
						listeners.removeElementAt(n--);
					}
				}
			}
			// Pacing comes from getElapsedMillis blocking; the yield only lets other threads run
			// between rounds.
			Thread.yield();
		}
	}

	static interface Chronometer
	{
		public long getElapsedMillis() throws Exception;
	}

	/**
	 * Time source on its own thread: every delay ms it adds increment to a counter and wakes the
	 * reader. It uses 10/10 by default and 14/15 when os.name starts with "windows 9" or "windows
	 * me".
	 */
	static class Chronometer1 extends Thread implements Chronometer
	{
		private long elapsed_time = 0;
		private int delay = 10;
		private int increment = 10;

		public Chronometer1() throws Exception
		{
			super("Chronometer");

			String os = System.getProperty("os.name", "").toLowerCase().trim();

			if (os.startsWith("windows 9") || os.startsWith("windows me"))
			{
				delay = 14;
				increment = 15;
			}

			this.start();
		}

		/**
		 * Waits for one tick, then returns and clears everything counted since the previous call;
		 * if the reader was slow, ticks add up, for example three ticks of 10 return 30.
		 */
		public synchronized long getElapsedMillis() throws Exception
		{
			wait();
			long et = elapsed_time;
			elapsed_time = 0;
			return et;
		}

		public void run()
		{
			try
			{
				for (;;)
				{
					Thread.sleep(delay);
					synchronized (this)
					{
						elapsed_time += increment;
						notify();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only hasMoreElements is used, and it runs on a daemon thread started at MAX_PRIORITY.
	 * avg_priority is the priority of the thread that constructs this object.
	 */
	static class ThreadStarter implements Enumeration
	{
		private int avg_priority = Thread.currentThread().getPriority();

		public ThreadStarter() throws Exception, Error
		{
			// hasMoreElements runs on a thread of raised priority (formerly the audio player thread).
			Thread t = new Thread(() -> hasMoreElements(), "ThreadStarter");
			t.setPriority(MAX_PRIORITY);
			t.setDaemon(true);
			t.start();
		}

		// called from the raised-priority thread; creates the chronometer there if it runs at raised priority
		public boolean hasMoreElements()
		{
			if (chronometer != null)
			{
				return false;
			}

			// If the new thread did not actually get a higher priority than its creator,
			// chronometer stays null and MainThread falls back to a plain Chronometer1 after its 5
			// s wait. Otherwise the Chronometer1 thread created below inherits the raised
			// priority.
			if (Thread.currentThread().getPriority() <= avg_priority)
			{
				return false;
			}

			try
			{
				chronometer = new Chronometer1();
			}
			catch (Exception e)
			{
			}

			return false;
		}

		public Object nextElement()
		{
			return null;
		}
	}

	/**
	 * Same counting as Chronometer1, but ticks come from a daemon java.util.Timer running this
	 * task at a fixed rate, every delay ms, starting at once.
	 */
	static class Chronometer2 extends TimerTask implements Chronometer
	{
		private long elapsed_time = 0;
		private int delay = 10;
		private int increment = 10;

		public Chronometer2() throws Exception
		{
			String os = System.getProperty("os.name", "").toLowerCase().trim();

			if (os.startsWith("windows 9") || os.startsWith("windows me"))
			{
				delay = 14;
				increment = 15;
			}

			(new Timer(true)).scheduleAtFixedRate(this, 0, delay);
		}

		public synchronized long getElapsedMillis() throws Exception
		{
			wait();
			long et = elapsed_time;
			elapsed_time = 0;
			return et;
		}

		/**
		 * Each timer run adds one increment and wakes a waiting getElapsedMillis.
		 */
		public void run()
		{
			try
			{
				synchronized (this)
				{
					elapsed_time += increment;
					notify();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
