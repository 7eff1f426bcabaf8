/*
 * Builds the main frame. The look and feel is set first, the window bounds and start tab come from
 * model properties, and then the image tab, text tab, scripting tab, tool bar, power slider,
 * status bar and log area are added in a vertical split. Several components are handed to the
 * model, and the frame observes the model to show a new image, enable sending once the image is
 * valid, and save its bounds on exit when MainWindowSaveState is "yes".
 */
package controller.gui;

import controller.InputController;
import controller.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class MainWindow extends JFrame implements Observer {

	private Container pane;
	private final Model model;
	private JButton wrapper;
	private JPanel bodyPane;
	private JButton sendImageButton;
	private JButton sendTextButton;
	private JTextField enterTextField;

	public JTextField getEnterTextField() {
		return enterTextField;
	}

	public void update(Observable observable, Object msg) {
		if (msg == Model.IMAGE_CHANGE) {
			wrapper.setIcon(model.getImageIcon());
			// The wrapper button is always disabled, so without a disabled icon Swing would draw
			// the image greyed out.
			wrapper.setDisabledIcon(model.getImageIcon());
		} else {
			if (msg == Model.IMAGE_VALID) {
				sendImageButton.setEnabled(true);
			}
			// EXIT is matched with equals here, while the other messages are matched by reference.
			if (msg.equals(Model.EXIT)) {
				if (model.getProperty("MainWindowSaveState").equals("yes")) {
					this.saveMainWindowState();
				}
			}
		}
	}

	public void saveMainWindowState() {
		model.setProperty("MainWindowX", String.valueOf(this.getX()));
		model.setProperty("MainWindowY", String.valueOf(this.getY()));
		model.setProperty("MainWindowWidth", String.valueOf(this.getWidth()));
		model.setProperty("MainWindowHeight", String.valueOf(this.getHeight()));
	}

	public MainWindow(Model model, final InputController ic) {

		// customize GUI
		Exception lookAndFeelException = null;
		try {
			// Set before any component is created so that every component uses this look and feel.
			// An unknown class name is only logged, once the log area below exists.
			UIManager.setLookAndFeel(model.getProperty("LookAndFeel"));
		} catch (Exception e) {
			lookAndFeelException = e;
		}

		this.model = model;
		model.addObserver(this);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				model.exitApp();
			}
		});
		setTitle("RotorDisplay Control");

		int x = Integer.valueOf(model.getProperty("MainWindowX")).intValue();
		int y = Integer.valueOf(model.getProperty("MainWindowY")).intValue();
		int w = Integer.valueOf(model.getProperty("MainWindowWidth")).intValue();
		int h = Integer.valueOf(model.getProperty("MainWindowHeight")).intValue();
		
		// -1 for both X and Y means no saved position: with width 800 and height 600 the frame is
		// sized 800x600 and then centred on the screen.
		if (x == -1 && y == -1) {
			setBounds(0, 0, w, h);
			setLocationRelativeTo(null);
		} else {
			setBounds(x, y, w, h);
		}

		setJMenuBar(new GuiMenuBar(model, ic));

		// Start GUI

		pane = getContentPane();
		setDefaultLookAndFeelDecorated(true);

		pane.setLayout(new BorderLayout());
		bodyPane = new JPanel(new BorderLayout());

		JPanel sendImagePanel = new JPanel(new BorderLayout());
		wrapper = new JButton();
		wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wrapper.setFocusable(false);
		wrapper.setEnabled(false);
		sendImagePanel.add(wrapper, BorderLayout.CENTER);

		sendImageButton = new JButton("Send Image to RotorDisplay");
		sendImageButton.setActionCommand("Send Image");
		sendImageButton.setEnabled(false);
		sendImageButton.addActionListener(ic);
		sendImagePanel.add(sendImageButton, BorderLayout.SOUTH);

		JPanel sendTextPanel = new JPanel(new BorderLayout());
		enterTextField = new JTextField("RotorDisplay");
		enterTextField.setBorder(BorderFactory.createEtchedBorder());
		enterTextField.setActionCommand("Send Text");
		// Preferred, minimum and maximum are all 200x18, and FlowLayout keeps that preferred size,
		// so the field does not stretch across the panel.
		enterTextField.setPreferredSize(new Dimension(200, 18));
		enterTextField.setMinimumSize(new Dimension(200, 18));
		enterTextField.setMaximumSize(new Dimension(200, 18));
		enterTextField.setForeground(Color.WHITE);
		enterTextField.setBackground(Color.BLACK);
		enterTextField.setOpaque(true);
		// Pressing Enter in the field and clicking the button both send "Send Text", so the
		// listener treats them alike.
		enterTextField.addActionListener(ic);
		JPanel flowContainer = new JPanel(new FlowLayout());
		flowContainer.add(enterTextField);
		sendTextPanel.add(flowContainer, BorderLayout.CENTER);

		sendTextButton = new JButton("Send Text to RotorDisplay");
		sendTextButton.setActionCommand("Send Text");
		sendTextButton.addActionListener(ic);
		sendTextPanel.add(sendTextButton, BorderLayout.SOUTH);

		model.setEnterTextField(enterTextField);

		ScriptPanel sp = new ScriptPanel(model, ic);
		model.setScriptPanel(sp);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addMouseListener(ic);
		tabbedPane.add(sendImagePanel, "Send Image");
		tabbedPane.add(sendTextPanel, "Send Text");
		tabbedPane.add(sp, "Scripting");
		// TabIndex indexes the tabs in the order added: image, text, scripting.
		tabbedPane.setSelectedIndex(Integer.parseInt(model.getProperty("TabIndex")));
		bodyPane.add(tabbedPane, BorderLayout.CENTER);

		String orientation = "";
		int or = Integer.valueOf(model.getProperty("ToolBarOrientation")).intValue();
		// Any orientation other than HORIZONTAL docks the tool bar on the west edge.
		if (or == JToolBar.HORIZONTAL) {
			orientation = BorderLayout.NORTH;
		} else {
			orientation = BorderLayout.WEST;
		}
		GuiToolBar tb = new GuiToolBar(model, ic);
		tb.setOrientation(or);
		bodyPane.add(tb, orientation);

		PowerSlider ps = new PowerSlider(model, ic);
		model.setPowerSlider(ps);
		bodyPane.add(ps, BorderLayout.EAST);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		StatusBar sb = new StatusBar(model);
		tb.setStatusbar(sb);
		bottomPanel.add(sb, BorderLayout.SOUTH);
		LogArea log = new LogArea(this.getBackground());
		model.setLog(log);
		if (lookAndFeelException != null)
			model.log("Exception occurred: " + lookAndFeelException);
		bottomPanel.add(log, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				bodyPane, bottomPanel);
		splitPane.setOneTouchExpandable(true);
		// Gives the upper body 60% of the saved height: a height of 600 puts the divider at 360
		// pixels.
		splitPane.setDividerLocation(h * 6 / 10);
		
		pane.add(splitPane, BorderLayout.CENTER);

		// Writes the start tab back unchanged. GuiMenuBar and GuiToolBar set New, Open and Save
		// only on PROPERTIES_CHANGE, so nothing before this line has applied them for the start
		// tab.
		model.setProperty("TabIndex", model.getProperty("TabIndex"));
	}
}
