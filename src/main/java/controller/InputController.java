/*
 * Routes Swing events from buttons, menus, the tab pane and the power slider to the Model. Action
 * and click events are looked up by their action-command string in a table of Command objects,
 * each calling into the model and using the main window as dialog parent. The table is built when
 * the instance is created, but its commands read the model and frame fields only when run, so
 * setModel and setFrame must be called before any event arrives. Clicks on the tab pane record the
 * selected tab in the TabIndex property, which later decides what Open loads. Slider changes and
 * wheel scrolling end up in the model's engine power setting.
 */
package controller;

import controller.gui.AboutWindow;
import controller.gui.MainWindow;
import controller.gui.PowerSlider;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InputController extends MouseAdapter implements ActionListener, ChangeListener, MouseWheelListener
{
	/**
	 * Unit of work stored in the command table; each implementation reads the enclosing
	 * controller's model and frame at the moment it executes.
	 */
	public static interface Command
	{
		public void execute();
	}
	private Model model;
	private MainWindow frame;
	/**
	 * Built during field initialisation, before setModel and setFrame run; keys must equal the GUI
	 * components' action-command strings exactly, including case.
	 */
	private Map<String, Command> commands = initCommandTable();
	private AboutWindow about;
	private Map<String, Command> initCommandTable()
	{
		Map<String, Command> tab = new HashMap<String, Command>();
		// Renders the image again from the model's last stored path, then pushes it over the
		// serial connection.
		tab.put("Send Image", new Command() {
			public void execute() 
			{
				model.log("Sending Image to RotorDisplay ...");
				model.createImage();
				model.sendImage();
			}
		});
		tab.put("Send Text", new Command() {
			public void execute()
			{
				model.log("Sending Text to RotorDisplay ...");
				model.log("Creating Image from Text.");
				// Renders the text field component itself into an image instead of loading a file;
				// the model records no path for this.
				model.createImage(frame.getEnterTextField());
				model.sendImage();
			}
		});
		tab.put("New", new Command(){
			public void execute()
			{
				model.getScriptPanel().clearFileAndText();
			}
		});
		tab.put("Open", new Command() {
			public void execute()
			{
				// The tab last recorded by mouseClicked picks the dialog; the text tab or any
				// other index leaves fd null and the command does nothing.
				int tabindex = Integer.parseInt(model.getProperty("TabIndex"));
				FileDialog fd = null;
				if (tabindex == Model.TAB_INDEX_IMAGE)
					fd = new FileDialog(frame, "Open Image");
				if (tabindex == Model.TAB_INDEX_SCRIPT)
					fd = new FileDialog(frame, "Open Script");
				if (fd == null) return;
				fd.setDirectory(model.getProperty("LastDir"));
				fd.setLocationRelativeTo(frame);
				// Accepts any name containing the extension anywhere, not only at the end, so
				// "a.bmp.bak" also passes the image filter.
				fd.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						String filter = "";
						if (tabindex == Model.TAB_INDEX_IMAGE) filter = ".bmp";
						if (tabindex == Model.TAB_INDEX_SCRIPT) filter = ".txt";
						if (filename.indexOf(filter) != -1) 
							return true;
						return false;
					}
				});
				// FileDialog is modal, so this blocks until the user picks a file or cancels;
				// getFile returns null on cancel.
				fd.setVisible(true);
				if (fd.getFile() != null) 
				{
					// Remembered so the next Open or Save dialog starts in the same folder.
					model.setProperty("LastDir", fd.getDirectory());
					if (tabindex == Model.TAB_INDEX_IMAGE)
					{
						String filepath = fd.getDirectory() + fd.getFile();
						model.log("Setting \"" + fd.getFile() + "\" as the new Image.");
						model.createImage(filepath);
					}
					if (tabindex == Model.TAB_INDEX_SCRIPT)
					{
						String filepath = fd.getDirectory() + fd.getFile();
						model.getScriptPanel().setFile(filepath);
					}
				}
			}
		});
		tab.put("Save", new Command(){
			public void execute()
			{
				// A script already bound to a file is written in place; only an unsaved script
				// prompts for a location.
				if (model.getScriptPanel().fileOpened())
					model.getScriptPanel().saveFile();
				else
				{
					FileDialog fd = new FileDialog(frame, "Save Script");
					fd.setMode(FileDialog.SAVE);
					fd.setDirectory(model.getProperty("LastDir"));
					fd.setLocationRelativeTo(frame);
					fd.setVisible(true);
					if (fd.getFile() != null) 
					{
						model.setProperty("LastDir", fd.getDirectory());
						String filepath = fd.getDirectory() + fd.getFile();
						model.getScriptPanel().saveFile(filepath);
					}
				}
			}
		});
		tab.put("Exit", new Command() {
			public void execute() {
				model.exitApp();
			}
		});
		tab.put("COM-Port", new Command() {
			public void execute() {
				// Preselects the current port; the choice is only stored in the COM property here,
				// no port is opened.
				String selectedElement = model.getProperty("COM");
				String s = (String) JOptionPane.showInputDialog(frame, 
						"", "Select COM-Port",
						JOptionPane.PLAIN_MESSAGE, null, model.getPortList(), 
						selectedElement);
				if ((s != null) && (s.length() > 0)) {
					model.log("Setting \"" + s + "\" as the new COM-Port.");
					model.setProperty("COM", s);
				}
			}
		});
		tab.put("Window", new Command()
				{
			public void execute()
			{
				Object[] options = { "save every time", "save current",	"cancel" };
				int i = 0;
				// Preselects the option matching the current mode: index 0 for "yes", 1 for "no".
				if (model.getProperty("MainWindowSaveState").equals("no")) i = 1;
				int n = JOptionPane.showOptionDialog(frame,
						"Save window position and size every time\nthe window is closed or save current bounds?",
						"Window State",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE, 
						null, options, options[i]);
				// n is 0 or 1 for the first two buttons; "cancel" (2) or closing the dialog (-1)
				// changes nothing.
				if (n == 0) {
					model.setProperty("MainWindowSaveState", "yes");
					model.log("Saving Window State every time.");
				}
				if (n == 1) 
				{
					model.setProperty("MainWindowSaveState", "no");
					model.log("Saving Window State.");
					frame.saveMainWindowState();
				}
			}
				});
		tab.put("About", new Command() {
			public void execute() {
				// Created on first use and reused on later calls.
				if (about == null) about = new AboutWindow(frame);
				about.setLocationRelativeTo(frame);
				about.setVisible(true);
			}
		});
		tab.put("L&F", new Command() {
			public void execute() {
				Map<String, String> lfs = new HashMap<String, String>();
				UIManager.LookAndFeelInfo[] arr = UIManager.getInstalledLookAndFeels();
				for (int i = 0; i < arr.length; i++) 
					lfs.put(arr[i].getName(), arr[i].getClassName());
				String selectedElement = UIManager.getLookAndFeel().getName();
				// On a Mac the active name may carry an " Aqua" suffix; stripping it lets the
				// preselected value equal one of the installed names used as keys.
				if (selectedElement.indexOf("Mac") != -1)
					selectedElement = selectedElement.replaceAll(" Aqua", ""); 
				String s = (String) JOptionPane.showInputDialog(frame, "", "Select L&F", 
						JOptionPane.PLAIN_MESSAGE, null, lfs.keySet().toArray(),
						selectedElement);
				if ((s != null) && (s.length() > 0)) 
				{
					try {
						model.log("Setting " + s + " Look&Feel ...");
						UIManager.setLookAndFeel(lfs.get(s));
						SwingUtilities.updateComponentTreeUI(frame);
						// The property is stored only after setLookAndFeel succeeded; a failure is
						// logged and leaves the previous setting.
						model.setProperty("LookAndFeel", lfs.get(s));
					} catch (Exception e) {
						model.log("Exception occurred: " + e);
					}
				}
			}
		});
		tab.put("Close Port", new Command()
		{
			public void execute()
			{
				model.closeConnection();
			}
		});
		tab.put("Install Comm-API", new Command()
		{
			public void execute()
			{
				CommInstaller ci = new CommInstaller(model);
				ci.installCommApi(frame);
			}
		});
		tab.put("Stop", new Command()
		{
			public void execute()
			{
				model.stopScript();
			}
		});
		return tab;
	}
	public void setModel(Model model) {
		this.model = model;
	}
	public void setFrame(MainWindow frame) {
		this.frame = frame;
	}
	private void execCommand(String ac)
	{
		// Unknown action commands are logged rather than thrown.
		Command c = commands.get(ac);
		if (c != null)
			c.execute();
		else
			model.log("Command not implemented yet.");
	}
	public void mouseClicked(MouseEvent e)
	{
		if (e.getComponent() instanceof JButton)
		{
			JButton button = (JButton)e.getComponent();
			// The isEnabled check keeps a greyed-out button from running its command on click.
			if (button.isEnabled()) 
				execCommand(button.getActionCommand());
			return;
		}
		if (e.getComponent() instanceof JTabbedPane)
		{
			JTabbedPane tp = (JTabbedPane)e.getComponent();
			// This stored index is what Open reads to choose between image and script files.
			model.setProperty("TabIndex", String.valueOf(tp.getSelectedIndex()));
			return;
		}
	}
	public void actionPerformed(ActionEvent e)
	{
		execCommand(e.getActionCommand());
	}
	public void stateChanged(ChangeEvent e) 
	{
		// Every ChangeEvent source registered with this controller must be a PowerSlider, or the
		// cast throws ClassCastException.
		PowerSlider ps = (PowerSlider)e.getSource();
        // Power is sent only once the user stops dragging, so a drag sends one final value instead
        // of every intermediate one.
        if (!ps.getValueIsAdjusting()) {
            int value = ps.getValue();
            model.setEnginePower(value);
        }
	}
	public void mouseWheelMoved(MouseWheelEvent e) 
	{
		if (e.getComponent() instanceof PowerSlider)
		{
			PowerSlider ps = (PowerSlider)e.getComponent();
			// Integer division by 3: a notch reporting 3 units moves the value by 1 (scrolling
			// down lowers it, up raises it), while 1 or 2 units change nothing.
			int newval = ps.getValue() - e.getUnitsToScroll() / 3;
			ps.setValue(newval);
		}
	}
}
