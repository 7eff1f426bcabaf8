/*
 * Shows the logo, loaded from the classpath next to this class, in a frame that pack sizes to the
 * image and that cannot be resized.
 */
package controller.gui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutWindow extends JFrame {
	
	public AboutWindow(JFrame parent) {
		setTitle("RotorDisplay by Jane Doe");
		getContentPane().setLayout(new BorderLayout());
		
		URL rd_image = this.getClass().getResource("images/logo.jpg");
		JLabel logo = new JLabel(new ImageIcon(rd_image));
		getContentPane().add(logo, BorderLayout.CENTER);
		
		pack();
		setResizable(false);
	}
}
