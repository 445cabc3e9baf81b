/*
 * Wraps one registered receiver inside a message name's listener list.
 */
package manage.message;

public class MessageHandlerObject {
	MessageReceiver mObject;
}
