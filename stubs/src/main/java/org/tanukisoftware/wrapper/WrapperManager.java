// Stand-in for the service wrapper's JVM side org.tanukisoftware.wrapper.WrapperManager (outside code).
package org.tanukisoftware.wrapper;

/**
 * Runs a {@link WrapperListener} in this JVM, as the wrapper does when the JVM was not launched
 * by its native launcher: start calls the listener's start (the JVM exits with its code when that
 * is not null) and a shutdown hook calls its stop. There is no launcher to signal, so the signals only
 * note the request.
 */
public final class WrapperManager {
   public static final int WRAPPER_CTRL_LOGOFF_EVENT = 202;

   private static volatile WrapperListener _listener;
   private static volatile boolean _stopping;

   private WrapperManager() {
   }

   public static synchronized void start(WrapperListener listener, String[] args) {
      if (_listener != null) {
         throw new IllegalStateException("The wrapper has started a listener already");
      }
      _listener = listener;
      Integer code = listener.start(args);
      if (code != null) {
         _stopping = true;
         System.exit(code);
      }
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         if (!_stopping) {
            _stopping = true;
            listener.stop(0);
         }
      }, "wrapper-stop"));
   }

   /** Stops the listener and exits with the exit code its stop returns. */
   public static void stop(int exitCode) {
      WrapperListener listener = _listener;
      int code = exitCode;
      if (listener != null && !_stopping) {
         _stopping = true;
         code = listener.stop(exitCode);
      }
      System.exit(code);
   }

   /** Asks for this much more time to start (ms); nothing waits here. */
   public static void signalStarting(int waitHint) {
   }

   /** Asks for this much more time to stop (ms); nothing waits here. */
   public static void signalStopping(int waitHint) {
   }

   /** Whether the JVM runs as a system service: never here. */
   public static boolean isLaunchedAsService() {
      return false;
   }

   /** Whether the wrapper ignores user logoffs: it does not here. */
   public static boolean isIgnoreUserLogoffs() {
      return false;
   }
}
