/*
 * Routes named messages to registered receivers through one lazily created shared manager, whose
 * map links each message name to a list of holders that each wrap one receiver. listenToMessage
 * first removes any earlier registration of the receiver under that name, so registering again
 * moves it to the end of the list instead of adding a second entry. sendMessage calls every
 * receiver for the name in list order, on the calling thread, while holding the map's lock.
 * Removal deletes a name's list once it is empty.
 */
package manage.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manage.Utility;

public class MessageHandlerManager {
	/**
	 * Built on the first sharedManager call; clearInstance resets it, so the next call creates a
	 * fresh, empty manager.
	 */
	private static MessageHandlerManager instance = null;
	/**
	 * Every method locks on this map object while it reads or changes the lists.
	 */
	private Map<String, List<MessageHandlerObject>> messageAddresses = new HashMap<String, List<MessageHandlerObject>>();

	public static MessageHandlerManager sharedManager() {
		if (instance == null) {
			instance = new MessageHandlerManager();
		}
		return instance;
	}

	public static void clearInstance() {
		if (instance != null) {
			instance.messageAddresses.clear();
			instance.messageAddresses = null;
		}
		instance = null;
	}

	public void listenToMessage(String messageName, MessageReceiver receiver) {

		synchronized (messageAddresses) {

			// Removing first keeps at most one entry per receiver under a name.
			sharedManager().removeListenerToMessage(messageName, receiver);

			MessageHandlerObject obj = new MessageHandlerObject();
			obj.mObject = receiver;

			if (messageAddresses.get(messageName) == null) {
				List<MessageHandlerObject> r = new ArrayList<MessageHandlerObject>();
				r.add(obj);
				messageAddresses.put(messageName, r);
			} else if (!messageAddresses.get(messageName).contains(obj)) {
				messageAddresses.get(messageName).add(obj);
			}
		}
	}

	public void sendMessage(String messageName, Object param, Object sender) {

		synchronized (messageAddresses) {

			List<MessageHandlerObject> arrayReceiver = messageAddresses.get(messageName);

			if (arrayReceiver != null) {
				// A copy, so a receiver that adds or removes listeners on this thread neither
				// triggers ConcurrentModificationException nor shifts the receivers still to call.
				arrayReceiver = new ArrayList<MessageHandlerObject>(arrayReceiver);
				// Java monitors are reentrant, so a receiver that calls back into the manager on
				// this thread does not block, while other threads wait until every receiver
				// returns.
				for (int i = 0; i < arrayReceiver.size(); i++) {
					MessageHandlerObject cur = arrayReceiver.get(i);
					if (cur != null) {
						cur.mObject.messageReceived(sender, messageName, param);
					}
				}
			}
		}
	}

	public void removeListener(MessageReceiver receiver) {

		synchronized (messageAddresses) {

			// The keys are copied because removeListenerToMessage can delete a name from the map,
			// which would break iteration over the live key set.
			ArrayList<String> t = new ArrayList<String>();
			t.addAll(messageAddresses.keySet());

			for (String key : t) {
				Utility.Log("Removed " + receiver + " - " + key);
				removeListenerToMessage(key, receiver);
			}
		}
	}

	public void removeListenerToMessage(String messageName,
										MessageReceiver receiver) {

		synchronized (messageAddresses) {

			List<MessageHandlerObject> items = messageAddresses.get(messageName);
			if (items == null) {
				return;
			}

			// Receivers are matched with equals, and only the first match is removed; the break
			// also stops the loop before removal shifts the indexes.
			for (int x = 0; x < items.size(); x++) {
				MessageHandlerObject obj = items.get(x);

				if (obj.mObject.equals(receiver)) {
					messageAddresses.get(messageName).remove(x);
					if (messageAddresses.get(messageName).size() == 0) {
						messageAddresses.remove(messageName);
					}
					break;
				}
			}
		}
	}
}
