/*
 * Runs queued tasks one after another on a worker thread, all instances sharing one static queue.
 * Any throwable from a task is caught so the loop never ends: pending tasks are discarded, a
 * WrappedException is replaced by its non-null cause, and an error alert is shown over the main
 * list.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStoreFullException;

public final class TaskRunner extends Thread {
  
  private static TaskQueue queue = new TaskQueue();
  private FeedSpirit feedSpirit;
  
  
  public TaskRunner(FeedSpirit feedSpirit) {
    this.feedSpirit = feedSpirit;
  }
  
  
  public static void enqueue(Runnable task) {
    queue.push(task);
  }
  
  public final void run() {
  tasks:
    while (true) {
      try {
        // Collects garbage before each wait for the next task.
        System.gc();
        Runnable task = queue.take();
        task.run();
      }
      catch (Throwable t) {
        try {
          t.printStackTrace();
          // Tasks queued behind the failing one are dropped; tasks enqueued afterwards still run.
          queue.tasks.removeAllElements();
          
          // Unwrap exceptions
          if (t instanceof WrappedException) {
            Throwable cause = ((WrappedException) t).cause;
            if (cause != null) t = cause;
          }
          
          // Alert dialog
          String title = null, message = null;
          if (t instanceof RecordStoreFullException) {
            // This flag turns later FeedStore saves into no-ops.
            Settings.storageFull = true;
            title = "Storage is full!";
            message = "Please clear the offline cache to vacate more storage space.";
          }
          else {
            title = "Generic Error!";
            message = t.getMessage();
          }
          
          Alert alert = new Alert(title, message, Settings.alertIcon,
              AlertType.ERROR);
          // The alert stays until the user dismisses it, after which the main list is shown.
          alert.setTimeout(Alert.FOREVER);
          feedSpirit.display.setCurrent(alert, feedSpirit.getMainScreen().list);
          continue tasks;
        }
        catch (Throwable t2) {
          t2.printStackTrace();
          continue tasks;
        }
      }
    }
  }
}
