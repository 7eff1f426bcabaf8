/*
 * Builds the File, Settings and About menus. Every item sends its action to one shared listener,
 * and it observes the model so it can enable or disable New, Open and Save to suit the current
 * tab.
 */
package controller.gui;

import controller.Model;

import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GuiMenuBar extends JMenuBar implements Observer {

	private Model model;
	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;

	public GuiMenuBar(Model model, ActionListener listener) {
		this.model = model;
		model.addObserver(this);
		JMenu menu = new JMenu("File");

		// A JMenuItem's action command defaults to its text, so the listener tells items apart by
		// labels such as "New" or "Close Port". The tool bar buttons use the same strings.
		newItem = new JMenuItem("New");
		newItem.addActionListener(listener);
		menu.add(newItem);
		openItem = new JMenuItem("Open");
		openItem.addActionListener(listener);
		menu.add(openItem);
		saveItem = new JMenuItem("Save");
		saveItem.addActionListener(listener);
		menu.add(saveItem);

		JMenuItem item = new JMenuItem("Exit");
		item.addActionListener(listener);
		menu.add(item);
		this.add(menu);

		menu = new JMenu("Settings");

		item = new JMenuItem("COM-Port");
		item.addActionListener(listener);
		menu.add(item);

		item = new JMenuItem("Window");
		item.addActionListener(listener);
		menu.add(item);

		item = new JMenuItem("L&F");
		item.addActionListener(listener);
		menu.add(item);

		item = new JMenuItem("Close Port");
		item.addActionListener(listener);
		menu.add(item);
		this.add(menu);

		menu = new JMenu("About");
		item = new JMenuItem("RotorDisplay");
		// Overrides the label-based command so this item matches the tool bar's "About" button.
		item.setActionCommand("About");
		item.addActionListener(listener);
		menu.add(item);
		this.add(menu);
	}

	@Override
	public void update(Observable observable, Object msg) {
		// "TabIndex" decides which items are enabled. New and Save are enabled only on the script
		// tab, and Open on every tab except the text tab. A non-numeric value throws
		// NumberFormatException. GuiToolBar applies the same rule to its buttons.
		if (msg == Model.PROPERTIES_CHANGE) {
			int tabindex = Integer.parseInt(model.getProperty("TabIndex"));
				
			if (tabindex == Model.TAB_INDEX_SCRIPT) {
				saveItem.setEnabled(true);
				newItem.setEnabled(true);
			} else {
				saveItem.setEnabled(false);
				newItem.setEnabled(false);
			}
			if (tabindex == Model.TAB_INDEX_TEXT) {
				openItem.setEnabled(false);
			} else {
				openItem.setEnabled(true);
			}
		}
	}
}
