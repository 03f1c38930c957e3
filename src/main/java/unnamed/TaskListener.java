package unnamed;

public interface TaskListener {
	/**
	 * 
	 * @param task
	 */
	boolean onTaskDone(FeedParser2 task);
	
	/**
	 * 
	 * @param task
	 */
	void onTaskProgress(FeedParser2 task);
	
	/**
	 * 
	 * @param task
	 */
	void onTaskCancelled(FeedParser2 task);
}
