/*
 * Read-only, scrolling monospaced text area that the model uses as its log output.
 */
package controller.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class LogArea extends JScrollPane {
	
	private JTextArea text = new JTextArea(10,20);
	
	public LogArea(Color col) {
		super();
		text.setEditable(false);
		text.setFont(new Font("Monospaced", Font.PLAIN, 11));
		setViewportView(text);
		setBackground(col);
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	}
	
	public void append(String s, boolean lf) {
		text.append(s);
		if (lf)
			text.append("\n");
		// Moving the caret to the end makes the scroll pane follow the newest text.
		text.setCaretPosition(text.getText().length());
	}
	
}
