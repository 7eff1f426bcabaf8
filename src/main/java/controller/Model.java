/*
 * Holds application state and settings and performs what the controller requests: loading and
 * rendering images, sending them over the serial connection, logging, and starting or stopping
 * scripts. Settings come from settings.ini through SettingsHandler, merged with built-in defaults,
 * and are written back only in exitApp. As an Observable it announces changes by passing one of
 * its string constants to notifyObservers. GUI pieces (log area, script panel, slider, text field,
 * main window) are injected through setters after construction and must be set before the methods
 * that use them, notably log.
 */
package controller;

import controller.gui.LogArea;
import controller.gui.MainWindow;
import controller.gui.PowerSlider;
import controller.gui.ScriptPanel;
import controller.script.RDScript;

import java.awt.Image;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class Model extends Observable
{
	/**
	 * Arguments passed to notifyObservers; observers compare against these values.
	 */
	public final static String IMAGE_CHANGE = "Image Change";
	public final static String IMAGE_VALID = "Image Valid";
	public final static String IMAGE_INVALID = "Image Invalid";
	public final static String PROPERTIES_CHANGE = "Prop Change";
	public final static String STATUS_CHANGE = "Status Change";
	public final static String EXIT = "Exit";
	/**
	 * Tab positions in the main window, compared with the TabIndex property.
	 */
	public final static int TAB_INDEX_IMAGE = 0;
	public final static int TAB_INDEX_TEXT = 1;
	public final static int TAB_INDEX_SCRIPT = 2;
	/**
	 * Path of the last loaded image; createImage() with no argument reuses it.
	 */
	private String imagepath = null;
	private Properties settings = null;
	private SettingsHandler sh = null;
	private String IniFile = "settings.ini";
	private ImageHandler imgh;
	private SerialConnection connection;
	private MainWindow gui;
	private LogArea log;
	private ScriptPanel sp;
	private RDScript parser;
	private PowerSlider ps;
	private JTextField enterTextField;
	
	/**
	 * Builds a new Properties on each call; getProperty also uses it as a per-key fallback.
	 */
	private Properties getDefaultSettings()
	{
		Properties p = new Properties();
		p.setProperty("COM", "COM1");
		p.setProperty("LastDir", ".");
		p.setProperty("MainWindowX", "-1");
		p.setProperty("MainWindowY", "-1");
		p.setProperty("MainWindowWidth", "600");
		p.setProperty("MainWindowHeight", "600");
		p.setProperty("MainWindowSaveState", "yes");
		p.setProperty("LookAndFeel", UIManager.getSystemLookAndFeelClassName());
		p.setProperty("ToolBarOrientation", "1");
		p.setProperty("Xon/Xoff","1");
		p.setProperty("ConnectionSpeed", "115200");
		p.setProperty("ShiftSteps", "1");
		p.setProperty("ShiftWidth", "1");
		p.setProperty("OutBufferSize", "5");
		p.setProperty("log", "0");
		p.setProperty("Huffman", "0");
		p.setProperty("Direction", "left");
		p.setProperty("AckTimeout", "100");
		p.setProperty("HuffmanCoding", "0");
		p.setProperty("TabIndex", "0");
		return p;
	}
	
	public Model()
	{
		sh = new SettingsHandler(IniFile);
		// Settings are loaded before ImageHandler and SerialConnection receive this model.
		settings = sh.getSettings(getDefaultSettings());
		imgh = new ImageHandler(this);
		connection = new SerialConnection(this);
	}
	
	public void saveImage(Image img, String filename)
	{
		imgh.saveImage(img, filename);
	}
	
	public void setLog(LogArea log)
	{
		this.log = log;
	}

	public void installCommApi()
	{
		// Only Windows gets the automatic installer; other systems just get a log message.
		String os = System.getProperty("os.name");
		if (os.toLowerCase().indexOf("windows") == -1)
		{
			log("Please install the Comm-API.");
			return;
		}
		if (JOptionPane.showConfirmDialog(null, "Would you like to install the Comm-API?", "No Comm-API found ...", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			log("Installing Comm-API ...");
			CommInstaller ci = new CommInstaller(this);
			ci.installCommApi(this.gui);
			// After installing, the app asks for a restart and exits, which also writes the
			// settings.
			JOptionPane.showMessageDialog(gui, "Please restart the application.");
			exitApp();
		}
	}
	
	public void log(String s)
	{
		log(s, true, true);
	}
	
	public void log(String s, boolean lf, boolean printTime)
	{
		GregorianCalendar cal = new GregorianCalendar();
		int ihour = cal.get(Calendar.HOUR_OF_DAY);
		int imin  = cal.get(Calendar.MINUTE);
		int isec  = cal.get(Calendar.SECOND);
		// Zero-pads to two digits: 7 gives "0" + "7" = "07", 12 gives "" + "12".
		String hour = "00".substring(String.valueOf(ihour).length()) + ihour;
		String min = "00".substring(String.valueOf(imin).length()) + imin;
		String sec = "00".substring(String.valueOf(isec).length()) + isec;
		// Requires setLog to have been called first.
		if (printTime) log.append(hour + ":" + min + ":" + sec + " ", false);
		log.append(s, lf);
	}

	public void exitApp()
	{
		log("Terminating ...");
		// Observers receive EXIT before the settings are saved and the JVM stops.
		setChanged();
		notifyObservers(EXIT);
		sh.writeProperties(settings);
		System.exit(0);
	}

	public void setGui(MainWindow gui) {
		this.gui = gui;
	}

	public String getProperty(String key)
	{
		String res = settings.getProperty(key);
		// A missing key falls back to its built-in default, which is then stored and broadcast so
		// later reads find it in settings directly.
		if (res == null)
		{
			res = getDefaultSettings().getProperty(key);
			if (res == null) System.out.println("Property " + key + " wasn't found!");
			setProperty(key, res);
		}
		return res;
	}
	
	public void setProperty(String key, String value)
	{
		settings.setProperty(key, value);
		// Every call, even with an unchanged value, marks the model changed and notifies observers
		// with PROPERTIES_CHANGE.
		setChanged();
		notifyObservers(PROPERTIES_CHANGE);
	}
	
	public void createImage(final JComponent comp)
	{
		imgh.createImage(comp);
	}
	
	public void createImage()
	{
		createImage(imagepath);
	}
	
	public void createImage(String imagepath)
	{
		this.imagepath = imagepath;
		imgh.createImage(imagepath);
		// setChanged is repeated because notifyObservers clears the changed flag; without it the
		// IMAGE_VALID notification would not be delivered.
		setChanged();
		notifyObservers(IMAGE_CHANGE);
		setChanged();
		notifyObservers(IMAGE_VALID);
	}

	public String getImagePath() {
		return imagepath;
	}

    public static String toBinaryByte(byte b) {
        String s = "";
        // Masking makes the byte unsigned: -1 becomes 255 giving "11111111", 5 gives "101" padded
        // to "00000101", and 0 skips the loop, giving "00000000".
        int m = 0xff & b;
        while (m != 0) {
        	  s = (m % 2) + s;
        	  m /= 2;
        }
        return "00000000".substring(s.length()) + s;
    }
    
	public ImageIcon getImageIcon() {
		return imgh.getImageIcon();
	}

	public Object[] getPortList()
	{
		return connection.getPortList();
	}
	
	public void sendImage()
	{
		sendImage(0);
	}
	
	public void sendImage(int colStart)
	{
		if (connection.openPortAndListen())
		{
			int times = Integer.parseInt(this.getProperty("ShiftSteps"));
			int width = Integer.parseInt(this.getProperty("ShiftWidth"));
			log("Starting to send ...");
			long dur_send = System.currentTimeMillis();
			// Direction "left" shifts columns forward; any other value shifts them backward.
			int factor = (getProperty("Direction").equals("left"))?1:-1;
			// Sends ShiftSteps frames, each offset by ShiftWidth columns: with 3 steps, width 2
			// and colStart 0, "left" sends offsets 0, 2, 4 and other directions 0, -2, -4; the
			// defaults 1 and 1 send a single frame at colStart.
			for (int i = 0; i < width * times; i += width)
				connection.writeImageData(imgh.getData(factor * i + colStart));
			dur_send = System.currentTimeMillis() - dur_send;
			// Rates come from the total wall-clock time of all writes together.
			log("Sending of " + times + " image(s) took " + dur_send + " msec (" + (float)times / dur_send * 1000f + " fps).");
			log("On average " + (float)dur_send/times + " msec/image.");
		}
		else
			log("Couldn't write image data!");
	}
	
	public void closeConnection() {
		connection.closePort();
	}
	
	public SerialConnection getConnection()
	{
		return connection;
	}

	public void setEnginePower(int value)
	{
		connection.setEnginePower(value);
	}

	public void setCoilEnabled(boolean state) {
		connection.setCoilEnabled(state);
	}

	public void playScript()
	{
		// The parser is built from the panel text only when none exists, so playing after a pause
		// resumes the same script; stopScript clears it so the next play rereads the text.
		if (parser == null)
		{
			String text = sp.getText();
			parser = RDScript.init(this, text);
		}
		parser.startThread();
	}
	
	public void pauseScript()
	{
		parser.suspendThread();
	}
	
	public void stopScript()
	{
		if (parser != null)
			parser.stopThread();
		// Resets the panel's running state even when no script was active.
		setScriptRunning(false);
		parser = null;
	}

	public void setParser(RDScript parser) {
		this.parser = parser;
	}

	public void setScriptRunning(boolean state) {
		sp.setRunning(state);
	}

	public void setScriptPanel(ScriptPanel sp) {
		this.sp = sp;
	}
	
	public ScriptPanel getScriptPanel()
	{
		return sp;
	}

	public void setPowerSlider(PowerSlider ps)
	{
		this.ps = ps;
	}

	public PowerSlider getPowerSlider() {
		return ps;
	}

	public void setEnterTextField(JTextField enterTextField) {
		this.enterTextField = enterTextField;
	}
	
	public JTextField getEnterTextField()
	{
		return enterTextField;
	}
}
