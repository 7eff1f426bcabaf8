/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. It passes the
 * calls that SerialConnection makes on to an open jSerialComm port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;
	public static final int FLOWCONTROL_XONXOFF_OUT = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;

	private com.fazecast.jSerialComm.SerialPort port;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException();
	}

	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		if (!port.setFlowControl(flowcontrol))
			throw new UnsupportedCommOperationException();
	}

	/** jSerialComm sets no driver buffer size, and the Comm API lets a driver ignore this hint. */
	public void setOutputBufferSize(int size) {
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void close() {
		port.closePort();
	}
}
