/*
 * Stand-in for the Java Communications API (javax.comm): thrown when a port can't be opened.
 */
package javax.comm;

public class PortInUseException extends Exception {
}
