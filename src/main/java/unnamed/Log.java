/*
 * Prints messages to System.out; info and debug prefix their level, while log prints the bare
 * message.
 */
package unnamed;

/**
 * Log lines, written to System.out.
 */
public final class Log {

  public static void info(String message) {
    System.out.println("[info] " + message);
  }

  public static void debug(String message) {
    System.out.println("[debug] " + message);
  }

  public static void log(String message) {
    System.out.println(message);
  }
}
