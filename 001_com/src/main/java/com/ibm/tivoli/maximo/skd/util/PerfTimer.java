package com.ibm.tivoli.maximo.skd.util;

/** Times a piece of work and logs (debug) the time since the start and since the last tick. */
public class PerfTimer {
	private final String name;
	private final long start;
	private long last;

	private PerfTimer(String name) {
		this.name = name;
		// Wall-clock time, so a change of the system clock shows up in the deltas.
		this.start = this.last = System.currentTimeMillis();
	}

	public static PerfTimer create(String name) {
		return new PerfTimer(name);
	}

	public void tick() {
		logDelta("tick");
	}

	public void logDelta(String msg) {
		long now = System.currentTimeMillis();
		// Example: created at 0ms, with a tick at 120ms and finish at 300ms, logs "tick: 120ms
		// (total 120ms)" and then "finished: 180ms (total 300ms)".
		Log.debug("{}: {}: {}ms (total {}ms)", name, msg, now - last, now - start);
		last = now;
	}

	public void finish() {
		logDelta("finished");
	}
}
