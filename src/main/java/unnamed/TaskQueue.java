/*
 * First-in first-out blocking queue: push appends and wakes one waiting taker, and the object's
 * monitor guards the vector.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue {
  
  Vector tasks = new Vector();
  
  
  TaskQueue() {}
  
  public final synchronized void push(Runnable task) {
    tasks.addElement(task);
    notify();
  }
  
  public final synchronized Runnable take() {
    while (tasks.isEmpty()) {
      try {
        // Interrupts are swallowed, so take returns only once a task exists.
        wait();
      }
      catch (InterruptedException ie) {
        // Keep waiting
      }
    }
    
    Runnable task = (Runnable) tasks.elementAt(0);
    tasks.removeElementAt(0);
    return task;
  }
}
