package unnamed;

/**
 * Receives progress from a ContentLoader. SyncScreen uses onItem to store each imported feed and
 * onTaskFinished to show its list.
 */
public interface TaskListener {
	/**
	 * 
	 * @param task
	 */
	boolean onItem(ContentLoader task);
	
	/**
	 * 
	 * @param task
	 */
	void onTaskStarted(ContentLoader task);
	
	/**
	 * 
	 * @param task
	 */
	void onTaskFinished(ContentLoader task);
}
