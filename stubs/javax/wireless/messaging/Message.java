// Stand-in for the JSR-120 Wireless Messaging API, which the phone provides; only what the game calls.
package javax.wireless.messaging;

public interface Message {
}
