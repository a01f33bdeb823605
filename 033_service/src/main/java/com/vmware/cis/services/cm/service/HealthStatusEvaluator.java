/*
 * Tracks the process-wide health status as two sets of active problems, red and yellow. Whenever a
 * set gains a new key or loses one, it recomputes the status and pushes it to
 * HealthStatusEndPoint. Callers report directory connection failures and successes (red) and
 * per-URI health request failures and successes (yellow). updateHealthStatusRequestUris drops
 * yellow events for URIs that are no longer tracked. All public methods synchronize on the single
 * instance, so the maps are touched only under that lock, and the endpoint is also updated while
 * the lock is held.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.cm.common.endpoint.HealthStatusEndPoint;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HealthStatusEvaluator {

	private static final Log _log = LogFactory
			.getLog(HealthStatusEvaluator.class);

	// Health status events code
	private enum EventId {
		VMDIR_CONNECTION, HEALTH_STATUS,
	}

	// Key identifying a health status event
	private static class HealthEventKey {
		final EventId _eventId;
		final Object _instanceId;

		HealthEventKey(EventId eventId, Object instanceId) {
			_eventId = eventId;
			_instanceId = instanceId;
		}

		/**
		 * Keys are equal when the event id and the instance match, and two null instances count as
		 * equal. The directory event always uses null, so at most one such event exists.
		 */
		@Override
		public boolean equals(Object other) {
			return other != null
					&& getClass().equals(other.getClass())
					&& _eventId == ((HealthEventKey) other)._eventId
					&& (_instanceId == null ? ((HealthEventKey) other)._instanceId == null
							: _instanceId
									.equals(((HealthEventKey) other)._instanceId));
		}

		@Override
		public int hashCode() {
			return _eventId.hashCode()
					+ (_instanceId != null ? _instanceId.hashCode() : 0);
		}
	}

	private static class HealthEvent {
		final HealthEventKey _key;
		final LocalizableMessage _msg;

		HealthEvent(HealthEventKey key, LocalizableMessage msg) {
			_key = key;
			_msg = msg;
		}
	}

	// Singleton object
	public static synchronized HealthStatusEvaluator getInstance() {
		if (_instance == null) {
			_instance = new HealthStatusEvaluator();
		}
		return _instance;
	}

	private HashMap<HealthEventKey, HealthEvent> _redEvents = new HashMap<HealthEventKey, HealthEvent>();
	private HashMap<HealthEventKey, HealthEvent> _yellowEvents = new HashMap<HealthEventKey, HealthEvent>();

	private HealthStatusEvaluator() {
	}

	// Failed to connect to directory server: Red Event:
	public synchronized void onVmdirConnectionFailed() {
		LocalizableMessage msg = createLocalizableMessage(
				"cis.health.error.vmdirConnectionFailed",
				"Failed to connect to directory server");
		addEvent(_redEvents, EventId.VMDIR_CONNECTION, null, msg);
	}

	// Connected to directory server: Clear Red Event:
	public synchronized void onVmdirConnectionSucceeded() {
		removeEvent(_redEvents, EventId.VMDIR_CONNECTION, null);
	}

	// Failed to request health status: Yellow
	public synchronized void onHealthStatusRequestFailed(URI destUri) {
		LocalizableMessage msg = createLocalizableMessage(
				"cm.health.error.healthStatusRequestFailed",
				"Failed to request health status from URI {0}",
				destUri.toString());
		addEvent(_yellowEvents, EventId.HEALTH_STATUS, destUri, msg);
	}

	// Request to health status succeeded: Clear Yellow Event
	public synchronized void onHealthStatusRequestSucceeded(URI destUri) {
		removeEvent(_yellowEvents, EventId.HEALTH_STATUS, destUri);
	}

	public synchronized void updateHealthStatusRequestUris(List<URI> destUris) {
		refreshEventSet(_yellowEvents, EventId.HEALTH_STATUS, new ArrayList<Object>(
				destUris));
	}

	/**
	 * put returns the previous value, so the status is recomputed only for a new key. Reporting a
	 * known problem again replaces its stored message without publishing it.
	 */
	private void addEvent(HashMap<HealthEventKey, HealthEvent> events,
			EventId eventId, Object instanceId, LocalizableMessage msg) {
		_log.info(String.format(
				"addEvent; eventId:%s, instanceId:%s, msg.key:%s", eventId,
				instanceId, msg.getKey()));
		HealthEventKey evtKey = new HealthEventKey(eventId, instanceId);
		if (events.put(evtKey, new HealthEvent(evtKey, msg)) == null) {
			// A new event was added:
			updateHealthStatus();
		}
	}

	/**
	 * Removing an unknown key, such as a success for a URI that never failed, changes nothing and
	 * publishes nothing.
	 */
	private void removeEvent(HashMap<HealthEventKey, HealthEvent> events,
			EventId eventId, Object instanceId) {
		if (_log.isDebugEnabled()) {
			_log.debug(String.format(
					"removeEvent; eventId:%s, instanceId:%s", eventId,
					instanceId));
		}
		HealthEventKey evtKey = new HealthEventKey(eventId, instanceId);
		if (events.remove(evtKey) != null) {
			// An event was removed:
			updateHealthStatus();
		}
	}

	/**
	 * Removes events of the given id whose instance is not in the list, comparing with equals; it
	 * never adds events. For example, yellow events for URIs A and B refreshed with [A] drop B and
	 * republish the status, while a refresh with [A, B, C] changes nothing.
	 */
	private void refreshEventSet(HashMap<HealthEventKey, HealthEvent> events,
			EventId eventId, List<Object> instanceIds) {
		if (_log.isDebugEnabled()) {
			_log.debug(String.format(
					"refreshEventSet; eventId:%s, instanceIds:%d", eventId,
					instanceIds.size()));
		}
		boolean eventRemoved = false;
		for (Iterator<HealthEvent> i = events.values().iterator(); i.hasNext();) {
			HealthEvent evt = i.next();
			if (evt._key._eventId == eventId) {
				if (!instanceIds.contains(evt._key._instanceId)) {
					// Instance no longer exists: Remove the event
					i.remove();
					eventRemoved = true;
				}
			}
		}
		if (eventRemoved) {
			updateHealthStatus();
		}
	}

	// Helper function for creating LocalizedMessage objects:
	private static LocalizableMessage createLocalizableMessage(String msgId,
			String defaultMsg, Object... argVals) {
		LocalizableMessage msg = new LocalizableMessageImpl();
		msg.setKey(msgId);
		msg.setMessage(defaultMsg);
		ArrayList<KeyAnyValue> args = new ArrayList<KeyAnyValue>();
		int ct = 0;
		for (Object argVal : argVals) {
			KeyAnyValueImpl kv = new KeyAnyValueImpl();
			kv.setKey(String.valueOf(ct++));
			kv.setValue(argVal);
			args.add(kv);
		}
		msg.setArg(args.toArray(new KeyAnyValue[args.size()]));
		return msg;
	}

	// Determine based on current events what should be the correct health
	// status:
	private void updateHealthStatus() {
		ArrayList<LocalizableMessage> msgs = new ArrayList<LocalizableMessage>();
		HealthStatus.Code code;
		if (!_redEvents.isEmpty()) {
			code = HealthStatus.Code.RED;
			for (HealthEvent evt : _redEvents.values()) {
				msgs.add(evt._msg);
			}
		} else if (!_yellowEvents.isEmpty()) {
			code = HealthStatus.Code.YELLOW;
			for (HealthEvent evt : _yellowEvents.values()) {
				msgs.add(evt._msg);
			}
		} else {
			code = HealthStatus.Code.GREEN;
		}

		_log.info(String.format("updateHealthStatus; code:%s, msgs:%d",
				code, msgs.size()));

		HealthStatusEndPoint.updateStatus(code,
				msgs.toArray(new LocalizableMessage[msgs.size()]));
	}

	private static HealthStatusEvaluator _instance;
}
