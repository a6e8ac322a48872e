package com.hp.uca.common.clazz;

/**
 * 
 * Sets a given ClassLoader as the context ClassLoader of the current Thread
 * and restores the previous one on demand.
 * <p>
 * Use the following code:<br>
 * 
 * <code>
 * <br>
 * SwitchClassloader switchClassloader = new SwitchClassloader(classLoader);<br>
 * do...<br>
 * <b> switchClassloader.resume();</b><br>
 * <br>
 * </code>
 * 
 */
public class SwitchClassloader {

	/** The previous ClassLoader. */
	private ClassLoader threadClassLoader;

	/**
	 * Store the previous ClassLoader and set a new one in the Thread.
	 * 
	 * @param newClassLoader
	 *            the new ClassLoader
	 */
	public SwitchClassloader(ClassLoader newClassLoader) {
		// The current context loader is captured before switching, and resume() restores exactly
		// that one. Call resume() in a finally block, or the new loader stays on the thread.
		this.threadClassLoader = Thread.currentThread()
				.getContextClassLoader();
		Thread.currentThread().setContextClassLoader(newClassLoader);
	}

	/**
	 * Resume the previous ClassLoader.
	 */
	public void resume() {
		Thread.currentThread().setContextClassLoader(threadClassLoader);
	}
}
