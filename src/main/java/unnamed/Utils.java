/*
 * Static helpers: a 50 ms sleep used between steps of the enqueued tasks, Date conversion with -1
 * standing for null, an in-place sort of feeds by lowercased title, and wrapping of any Throwable
 * in WrappedException.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Small helpers shared across the application.
 */
public final class Utils {

  /** Orders two objects; negative when the first sorts before the second. */
  private interface ItemComparator {
    int compare(Object lhs, Object rhs);
  }

  /**
   * Interruption and other failures are ignored, so the call may return early but never throws.
   */
  public static void pause() {
    try {
      Thread.sleep(50);
    } catch (Throwable t) {
    }
  }

  /**
   * -1 stands for null, so a Date of exactly -1 ms comes back as null from millisToDate.
   */
  public static long dateToMillis(Date date) {
    if (date == null) {
      return -1L;
    }
    return date.getTime();
  }

  public static Date millisToDate(long time) {
    if (time == -1L) {
      return null;
    }
    return new Date(time);
  }

  /**
   * Sorts in place with quadratic comparisons and does not keep equal items in order: [b1, b2, a]
   * becomes [a, b2, b1]. An empty or one-item vector is left as it is.
   */
  private static void selectionSort(Vector array, ItemComparator c) {
    int smallest;
    Object temp;
    for (int i = 0; i < array.size() - 1; i++) {
      smallest = i;
      for (int j = (i + 1); j < array.size(); j++) {
        if (c.compare(array.elementAt(j), array.elementAt(smallest)) < 0) {
          smallest = j;
        }
      }
      temp = array.elementAt(i);
      array.setElementAt(array.elementAt(smallest), i);
      array.setElementAt(temp, smallest);
    }
  }

  /**
   * Every element must be a Feed with a non-null title; titles are compared lowercased, so "apple"
   * sorts before "Banana".
   */
  public static void sortByName(final Vector vector) {
    selectionSort(vector, new ItemComparator() {
      public int compare(Object lhs, Object rhs) {
        return ((Feed) lhs).title.toLowerCase().compareTo(((Feed) rhs).title.toLowerCase());
      }
    });
  }

  /**
   * A WrappedException is returned as is, so rethrowing never wraps it twice.
   */
  public static WrappedException toRuntime(Throwable t) {
    if (t instanceof WrappedException) {
      return (WrappedException) t;
    }
    return new WrappedException(t);
  }
}
