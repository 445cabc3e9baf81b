/*
 * Callback that the manager invokes for each message sent to a name it listens to.
 */
package manage.message;

public interface MessageReceiver {
	void messageReceived(Object sender, String message, Object param);
}
