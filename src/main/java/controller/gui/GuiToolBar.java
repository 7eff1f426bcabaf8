/*
 * Builds the tool bar. Its buttons send the same action commands as the menu items to the shared
 * InputController and have normal, disabled and hover icons. It observes the serial connection, so
 * Close Port is enabled only while online, and the model, so New, Open and Save follow the tab.
 * setStatusbar must be called before the mouse enters a button, because the hover handlers write
 * the tooltip to the status bar.
 */
package controller.gui;

import controller.InputController;
import controller.Model;
import controller.SerialConnection;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class GuiToolBar extends JToolBar implements Observer {

	private static final String newImage = "icons/new_document24";
	private static final String openImage = "icons/open_document24";
	private static final String saveImage = "icons/save24";
	private static final String exitImage = "icons/stop24";
	private static final String settingsImage = "icons/properties_doc24";
	private static final String viewImage = "icons/favorites24";
	private static final String windowImage = "icons/views24";
	private static final String aboutImage = "icons/mail24";
	private static final String closeImage = "icons/delete_x24";
	private static final String type = ".gif";
	private static final String disabled = "_d";
	private static final String hot = "_h";

	private ActionListener ic;
	private SerialConnection connection;
	private Model model;
	private JButton cp;
	private JButton newButton;
	private JButton openButton;
	private JButton saveButton;
	private StatusBar sb;

	public GuiToolBar(Model model, InputController ic) {
		this.ic = ic;
		this.model = model;
		connection = model.getConnection();
		connection.addObserver(this);
		model.addObserver(this);

		add(this.genButton(exitImage, "Exit"));
		newButton = this.genButton(newImage, "New");
		add(newButton);
		openButton = this.genButton(openImage, "Open");
		add(openButton);
		saveButton = this.genButton(saveImage, "Save");
		add(saveButton);
		add(this.genButton(settingsImage, "COM-Port"));
		add(this.genButton(viewImage, "L&F"));
		add(this.genButton(windowImage, "Window"));
		add(this.genButton(aboutImage, "About"));
		cp = this.genButton(closeImage, "Close Port");
		// Starts disabled; only an ONLINE message from the connection enables it.
		cp.setEnabled(false);
		add(cp);

		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				// When the ancestor that changed is a JToolBar, its orientation is stored under
				// ToolBarOrientation, which MainWindow reads at start-up to pick the NORTH or WEST
				// edge.
				if (e.getAncestor() instanceof JToolBar) {
					JToolBar tb = (JToolBar) e.getAncestor();
					model.setProperty("ToolBarOrientation", "" + tb.getOrientation());
				}
			}

			public void ancestorRemoved(AncestorEvent e) {
			}

			public void ancestorMoved(AncestorEvent e) {
			}
		});
	}

	/**
	 * Loads three GIFs from this class's package by suffix: for "icons/save24" it reads
	 * save24.gif, save24_d.gif for the disabled state and save24_h.gif for hover.
	 */
	private JButton genButton(String image, String ac) {
		ImageIcon image_n = new ImageIcon(getClass().getResource(
				image + type));
		ImageIcon image_d = new ImageIcon(getClass().getResource(
				image + disabled + type));
		ImageIcon image_h = new ImageIcon(getClass().getResource(
				image + hot + type));

		final JButton button = new JButton();
		button.setIcon(image_n);
		button.setDisabledIcon(image_d);
		button.setToolTipText(ac);
		// The action command equals the tooltip, for example "Close Port", so it matches the menu
		// item text and one listener serves both.
		button.setActionCommand(ac);
		button.addActionListener(ic);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent event) {
				button.setIcon(image_h);
				sb.setToolTip(button.getToolTipText());
			}

			@Override
			public void mouseExited(MouseEvent event) {
				button.setIcon(image_n);
				sb.setToolTip("");
			}

		});
		return button;
	}

	@Override
	public void update(Observable observable, Object msg) {
		if (observable == connection) {
			if (msg == SerialConnection.ONLINE) {
				cp.setEnabled(true);
				cp.repaint();
			}
			if (msg == SerialConnection.OFFLINE) {
				cp.setEnabled(false);
				cp.repaint();
			}
		} else if (observable == model) {
			if (msg == Model.PROPERTIES_CHANGE) {
				// Same tab rule as GuiMenuBar.update; a non-numeric TabIndex throws
				// NumberFormatException.
				int tabindex = Integer.parseInt(model.getProperty("TabIndex"));
					
				if (tabindex == Model.TAB_INDEX_SCRIPT) {
					saveButton.setEnabled(true);
					newButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
					newButton.setEnabled(false);
				}
				if (tabindex == Model.TAB_INDEX_TEXT) {
					openButton.setEnabled(false);
				} else {
					openButton.setEnabled(true);
				}
			}
		}
	}

	public void setStatusbar(StatusBar sb) {
		this.sb = sb;
	}
}
