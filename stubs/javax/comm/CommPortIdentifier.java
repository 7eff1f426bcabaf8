/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. Only the
 * members that SerialConnection calls are here; the ports are found and opened by jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private com.fazecast.jSerialComm.SerialPort port;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	/** Every port that jSerialComm finds, as a serial port named by its system path. */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			ids.add(new CommPortIdentifier(port));
		return ids.elements();
	}

	public String getName() {
		return port.getSystemPortPath();
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/** jSerialComm tries once and does not wait, so the timeout is not used. */
	public SerialPort open(String appName, int timeout) throws PortInUseException {
		if (!port.openPort())
			throw new PortInUseException();
		return new SerialPort(port);
	}
}
