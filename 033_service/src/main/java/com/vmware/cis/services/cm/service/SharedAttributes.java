/*
 * Holds the component manager service and host ids, read once from a SelfRegistration, and a
 * registry of Runnable callbacks keyed by event name. Callers register with addListener and fire
 * with notifyListeners. Both share the listener map, which is read or changed only under this
 * object's monitor. The callbacks themselves run outside that monitor, on the thread that calls
 * notifyListeners.
 */
package com.vmware.cis.services.cm.service;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SharedAttributes {
  private static final Log _log = LogFactory.getLog(SharedAttributes.class);

  /**
   * Shared event name for application stop; any string can serve as an event key.
   */
  public static final String EVENT_APP_STOP = "application.stop";

  private final String _cmServiceId;
  private final String _cmHostId;
  /**
   * Maps an event name to its listeners in registration order; a listener added twice runs twice.
   */
  private final HashMap<String, ArrayList<Runnable>> _appEventListeners;

  public SharedAttributes(SelfRegistration selfReg) {
    _cmServiceId = selfReg.getCmServiceId();
    _cmHostId = selfReg.getCmHostId();
    _appEventListeners = new HashMap<>();
  }

  public String getCmServiceId() {
    return _cmServiceId;
  }

  public String getCmHostId() {
    return _cmHostId;
  }

  public synchronized void addListener(String event, Runnable listener) {
    if (!_appEventListeners.containsKey(event)) {
      if (_log.isDebugEnabled()) {
        _log.debug("addListener: Adding event " + event);
      }
      _appEventListeners.put(event, new ArrayList<Runnable>());
    }

    if (_log.isDebugEnabled()) {
      _log.debug("addListener: Adding listener for " + event);
    }
    _appEventListeners.get(event).add(listener);
  }

  public void notifyListeners(String event) {
    if(_log.isDebugEnabled()) {
      _log.debug("addListener: Notifying listeners for " + event);
    }
    // Iterates a snapshot, so a listener may call addListener without a
    // ConcurrentModificationException, but listeners added during the loop run only on the next
    // notify. An exception thrown by one listener stops the rest.
    for (Runnable l : getListeners(event)) {
      l.run();
    }
    if(_log.isDebugEnabled()) {
      _log.debug("addListener: Done notifying listeners for " + event);
    }
  }

  /**
   * An unknown event yields an empty array, so notifying an event with no listeners does nothing.
   */
  private synchronized Runnable[] getListeners(String event) {
    ArrayList<Runnable> listeners = _appEventListeners.get(event);
    return (listeners != null) ? listeners.toArray(new Runnable[listeners.size()]) : new Runnable[0];
  }
}
