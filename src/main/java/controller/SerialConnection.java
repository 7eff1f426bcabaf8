/*
 * Owns the one serial link to the display. It lists the serial ports, opens the one named by the
 * COM property with settings taken from the model, and writes one-byte commands or an image block
 * to it. Command methods open the port lazily through openPortAndListen when offline, and
 * closePort resets that state. It observes the model so it can close the port when COM changes or
 * the application exits. Its own observers get the ONLINE or OFFLINE constant, which GuiToolBar
 * compares by reference.
 */
package controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class SerialConnection extends Observable implements Observer,
		Runnable, SerialPortEventListener {

	public static final String ONLINE = "Online";
	public static final String OFFLINE = "Offline";

	/**
	 * Serial ports keyed and sorted by name; built by generatePortlist on first use and then
	 * reused.
	 */
	private Map<String, CommPortIdentifier> portList;
	/**
	 * Identifier from the last lookup; closePort reads its name for the log line.
	 */
	private CommPortIdentifier portId;
	private String comPort;
	private InputStream inputStream;
	private OutputStream outputStream;
	private SerialPort serialPort;
	private Model model;
	/**
	 * True between a successful openPortAndListen and the next closePort; the command methods
	 * check it before writing.
	 */
	private boolean online = false;

	public SerialConnection(Model model) {
		this.model = model;
		this.comPort = model.getProperty("COM");
		model.addObserver(this);
	}

	public boolean isOnline() {
		return this.online;
	}

	public void setOnline(boolean status) {
		this.online = status;
		// setChanged runs every time, so observers get a message even when the status does not
		// change.
		setChanged();
		if (status)
			notifyObservers(ONLINE);
		else
			notifyObservers(OFFLINE);
	}

	@Override
	public void update(Observable observable, Object msg) {
		// Messages are compared by reference, so only the model's own constants match.
		if (msg == Model.PROPERTIES_CHANGE) {
			// Only a changed COM value closes the port; the new name is used on the next lazy
			// open, because getPortId reads comPort at that point.
			if (!comPort.equals(model.getProperty("COM"))) {
				comPort = model.getProperty("COM");
				this.closePort();
			}
		}
		if (msg == Model.EXIT)
			this.closePort();
	}

	private CommPortIdentifier getPortId() {
		portList = this.generatePortlist();
		portId = portList.get(comPort);
		// A COM name with no matching serial port gives null after logging; openSerialPort passes
		// that null on.
		if (portId == null)
			model.log("No valid Com-Port at \"" + comPort + "\"!");

		return portId;
	}

	private Map<String, CommPortIdentifier> generatePortlist() {

		// An empty map is cached too, so the no-ports message and installCommApi run only on the
		// first build.
		if (portList != null)
			return portList;

		SortedMap<String, CommPortIdentifier> pList = new TreeMap<String, CommPortIdentifier>();

		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> en = CommPortIdentifier
				.getPortIdentifiers();
		while (en.hasMoreElements()) {
			CommPortIdentifier portId = en.nextElement();
			// Ports of any other type are skipped.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				pList.put(portId.getName(), portId);
		}
		if (pList.size() == 0) {
			model.log("No Com-Ports found!");
			model.installCommApi();
		}
		return pList;
	}

	public Object[] getPortList() {
		portList = this.generatePortlist();
		return portList.keySet().toArray();
	}

	public SerialPort openSerialPort(CommPortIdentifier portId) {
		try {
			if (portId == null)
				return null;
			model.log("Opening Serial Port on \"" + portId.getName() + "\" ...");
			// The string is the owner name javax.comm records for the port; open waits up to 2000
			// ms for another owner to release it.
			return (SerialPort) portId.open("RotorDisplay Controller", 2000);
		} catch (PortInUseException e) {
			model.log("Serial Port \"" + portId.getName() + "\" in use!");
		}
		return null;
	}

	public void setSerialPortParams() {
		try {
			// A non-numeric ConnectionSpeed throws NumberFormatException, which this method does
			// not catch.
			int speed = Integer.valueOf(model.getProperty("ConnectionSpeed"));
			model.log("Setting Serial Port Parameters ...");
			model.log(speed + " Bit, 8 Databit, 1 Stopbit, No Parity.");
			// Framing is fixed at 8N1 and only the speed comes from the settings: ConnectionSpeed
			// 9600 gives 9600 baud, 8 data bits, 1 stop bit, no parity.
			serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			if (model.getProperty("Xon/Xoff").equals("1")) {
				model.log("XON/XOFF flow control on output.");
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_OUT);
			}
			int bufsize = Integer.valueOf(model.getProperty("OutBufferSize"));
			serialPort.setOutputBufferSize(bufsize);
			model.log("Set OutputBufferSize to " + bufsize + ".");
			model.log("Done.");
		} catch (UnsupportedCommOperationException e) {
			model.log("Setting of Serial Port Parameters failed!");
		}
	}

	public void setEnginePower(int value) {
		if (!online) {
			if (!openPortAndListen()) {
				return;
			}
		}
		// The range check runs after the lazy open, so an out-of-range value can still open the
		// port.
		if (value < 0 || value > 9) {
			model.log("Engine power out of range (" + value + ").");
			return;
		}

		try {
			// Sends the level as its ASCII digit: 7 + '0' is 55, the byte '7'.
			outputStream.write(value + '0');
		} catch (IOException e) {
			model.log("Failed to set engine power to level " + value + ".");
		}
	}

	public void setCoilEnabled(boolean state) {
		if (!online) {
			if (!openPortAndListen()) {
				return;
			}
		}
		try {
			if (state) {
				outputStream.write('c');
				model.log("enable coil: command 'c' ?");
			} else {
				outputStream.write('o');
				model.log("enable coil: command 'o' ?");
			}
		} catch (IOException e) {
			model.log("Failed to " + (state ? "enable" : "disable") + " coil.");
		}

	}

	public void writeImageData(byte[] data) {
		// A non-numeric "log" property throws NumberFormatException before anything is sent.
		boolean log = Integer.valueOf(model.getProperty("log")).intValue() == 1;
		long duration = System.currentTimeMillis();
		if (log)
			model.log("Sending image data ...");

		// send begin transmit command 'b' and the data, then await ok
		try {
			// Unlike the other commands this does not open the port, so openPortAndListen must
			// have succeeded first.
			outputStream.write('b');

			long dur_send = System.currentTimeMillis();
			outputStream.write(data);
			dur_send = System.currentTimeMillis() - dur_send;
			if (log)
				model.log("Sending took " + dur_send + " msec.");

			long dur_resp = System.currentTimeMillis();
			boolean recv_ok = false;
			int timeout = Integer.valueOf(model.getProperty("AckTimeout"))
					.intValue();
			// Polls without sleeping until one read contains OK or AckTimeout milliseconds pass;
			// with AckTimeout 500 it gives up after about half a second. A Failed reply is only
			// logged and does not end the wait.
			while (!recv_ok
					&& (System.currentTimeMillis() - dur_resp) < timeout) {
				StringBuffer s = new StringBuffer();
				while (inputStream.available() > 0) {
					char recv = (char) inputStream.read();
					s.append(recv);
				}
				if (s.indexOf("OK") != -1) {
					recv_ok = true;
					if (log)
						model.log("Received OK after sending.");
				}
				if (s.indexOf("Failed") != -1) {
					if (log)
						model.log("Received Failed after sending.");
				}
			}
			dur_resp = System.currentTimeMillis() - dur_resp;
			if (log)
				model.log("Response took " + dur_resp + " msec.");

		} catch (IOException e) {
			model.log("Exception occured: " + e.getMessage());
		}

		if (log)
			model.log("Done.");
		duration = System.currentTimeMillis() - duration;
		if (log)
			model.log("sending and receiving took overall " + duration
					+ " msec.");
	}

	public void closePort() {
		// The port is closed only when online, but OFFLINE is sent in either case.
		if (online) {
			model.log("Closing COM-Port on \"" + portId.getName() + "\" ...");
			serialPort.close();
		}
		this.setOnline(false);
	}

	public void sendBla() {
		try {
			PrintStream ps = new PrintStream(outputStream);
			ps.print("BLA");
			char c = (char) inputStream.read();
			System.out.println(c);
		} catch (IOException e) {
		}
	}

	public boolean openPortAndListen() {
		if (online)
			return true;

		// Lookup, open, streams and parameters all come before setOnline(true), so observers see
		// ONLINE only once the port is configured.
		serialPort = this.openSerialPort(this.getPortId());
		if (serialPort == null)
			return false;

		try {
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		} catch (IOException e) {
			model.log("Failed to get In- and Output-Streams from Serial Port!");
		}

		this.setSerialPortParams();
		this.setOnline(true);
		return true;
	}

	public void run() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
		}
	}

	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.BI:
		case SerialPortEvent.OE:
		case SerialPortEvent.FE:
		case SerialPortEvent.PE:
		case SerialPortEvent.CD:
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			break;
		case SerialPortEvent.DATA_AVAILABLE:
			// drain the incoming data
			byte[] readBuffer = new byte[1];
			try {
				while (inputStream.available() > 0) {
					// Incoming bytes are read one at a time and discarded.
					inputStream.read(readBuffer);
				}
			} catch (IOException e) {
				model.log(e.getMessage());
			}
			break;
		}
	}
}
