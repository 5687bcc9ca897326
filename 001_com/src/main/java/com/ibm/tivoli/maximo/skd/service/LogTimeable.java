package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.util.Log;

/**
 * Logs the time a named step of the scheduler service takes, with intermediate ticks.
 */
public class LogTimeable {
	private final String name;
	private final long start;
	private long last;

	public LogTimeable(String name) { // public: the large-schedule serializers construct it
		this.name = name;
		this.start = System.currentTimeMillis();
		this.last = start;
	}

	public static LogTimeable start(String name) {
		return new LogTimeable(name);
	}

	/**
	 * Measures from the previous tick, or from construction: ticks at 40 and 100 ms log 40 and 60.
	 */
	public void tick(String step) {
		long now = System.currentTimeMillis();
		Log.debug("{}: {} took {}ms", name, step, now - last);
		last = now;
	}

	/**
	 * Always measured from construction, whatever ticks ran.
	 */
	public long finish() {
		long took = System.currentTimeMillis() - start;
		Log.debug("{} took {}ms", name, took);
		return took;
	}
}
