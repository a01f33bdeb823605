// Stand-in for the service wrapper's application callback org.tanukisoftware.wrapper.WrapperListener (outside code).
package org.tanukisoftware.wrapper;

/** The application the wrapper starts and stops. */
public interface WrapperListener {
   /** @return null when started, else the exit code */
   Integer start(String[] args);

   /** @return the exit code to exit with */
   int stop(int exitCode);

   /** A system control event (e.g. {@link WrapperManager#WRAPPER_CTRL_LOGOFF_EVENT}). */
   void controlEvent(int event);
}
