// Stand-in for the framework's for-each view of a business-object set.
package com.ibm.tivoli.maximo.util.mbo;

import java.util.Iterator;
import java.util.NoSuchElementException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

public class IterableMboSet implements Iterable<MboRemote> {
	private final MboSetRemote set;

	public IterableMboSet(MboSetRemote set) {
		this.set = set;
	}

	public Iterator<MboRemote> iterator() {
		return new Iterator<MboRemote>() {
			private int index;

			public boolean hasNext() {
				try {
					return set.getMbo(index) != null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public MboRemote next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				try {
					return set.getMbo(index++);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}
}
