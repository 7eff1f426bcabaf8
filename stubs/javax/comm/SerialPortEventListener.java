/*
 * Stand-in for the Java Communications API (javax.comm): the listener that SerialConnection
 * implements.
 */
package javax.comm;

public interface SerialPortEventListener {

	public void serialEvent(SerialPortEvent event);
}
