package com.hp.uca.common.clazz;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * List of URL that compose a Java Resource.
 * <p>
 * The Java Resource can be: - A file external to a jar -> list of 1 element - A
 * file external to a jar but stored in several directories -> list of
 * NElements. - A file within a jar -> list of NElements. Duplicate URLs are
 * excluded.
 * <p>
 * Also, this Collection is synchronized in case several Threads try to acccess
 * at the same time.
 * <p>
 * 
 */
public class SetUrl {

	/** The list of java.net.URL (Synchronized). */
	private Set<URL> set;

	/**
	 * Construct the Set.
	 */
	public SetUrl() {
		super();
		// The HashSet drops duplicate URLs by URL.equals. The wrapper synchronizes single calls
		// only, not iteration.
		set = Collections.synchronizedSet(new HashSet<URL>());
	}

	/**
	 * @return the set
	 */
	public Set<URL> getSet() {
		return set;
	}

	/**
	 * Add a URL to the set of URL.
	 * 
	 * @param url
	 *            to add
	 */
	public void add(URL url) {
		getSet().add(url);
	}

	/**
	 * Retrieve the first URL in the list.
	 * 
	 * @return the first URL in the list or null if list is empty
	 */
	public URL getFirst() {
		// A HashSet keeps no order, so "first" is whichever URL iteration yields, not the one
		// added first.
		URL url = null;

		// Iteration holds the set's lock, so a concurrent add cannot break it.
		synchronized (getSet()) {
			if (!getSet().isEmpty()) {
				// An iterator is needed to gain access to one of the elements
				// of the set.
				Iterator<URL> iter = getSet().iterator();
				url = iter.next();
			}
		}

		return url;
	}

}
