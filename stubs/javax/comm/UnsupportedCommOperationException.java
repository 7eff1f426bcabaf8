/*
 * Stand-in for the Java Communications API (javax.comm): thrown when the port refuses a setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
