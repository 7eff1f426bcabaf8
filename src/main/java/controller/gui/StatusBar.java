package controller.gui;

import controller.Model;
import controller.SerialConnection;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * It contains different status areas, that say e.g. if
 * we are connected to the device.
 */
public class StatusBar extends JPanel implements Observer {

	private Model model;
	private SerialConnection connection;
	private JLabel connStatus;
	private JLabel comPort;
	private JLabel toolTip;

	/** Creates status bar from model */
	public StatusBar(Model model) {
		this.model = model;
		model.addObserver(this);
		
		connection = model.getConnection();
		connection.addObserver(this);
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 1, 0);
		setLayout(layout);
		
		add(comPort=createLabel());
		
		add(connStatus=createLabel());
		
		toolTip=new JLabel();
		toolTip.setForeground(Color.GRAY);
		add(toolTip);
		
		// Fills the labels once, since updates only arrive on later changes.
		getInfos();
	}


	/** Sets Text-Labels to data of Model and Connection */
	private void getInfos() {
		comPort.setText(model.getProperty("COM"));
		connStatus.setText(connection.isOnline() ? SerialConnection.ONLINE : SerialConnection.OFFLINE);
	}


	private JLabel createLabel() {
		JLabel label = new JLabel();
		label.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		return label;
	}


	/** Updates status bar, if model or connection change */
	public void update(Observable observable, Object msg) {
		if(observable == connection) {
			// Connection notifications carry the status text itself, so msg must be a String.
			connStatus.setText((String)msg);
		}
		else {
			// This compares references, so only the PROPERTIES_CHANGE constant itself refreshes the
			// labels.
			if(msg == Model.PROPERTIES_CHANGE)
				getInfos();
		}
	}


	/** Sets tooltip to tt */
	public void setToolTip(String tt) {
		// The leading space keeps the text clear of the preceding label.
		toolTip.setText(" " + tt);
	}
}
