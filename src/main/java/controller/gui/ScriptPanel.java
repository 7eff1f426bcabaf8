/*
 * Holds an editable monospaced script in a scrolling text pane with Play/Pause and Stop buttons
 * below it, and loads or saves that text from a file. The play button toggles a local running flag
 * and calls the model's playScript or pauseScript, while Stop goes straight to the input
 * controller as an action listener. setRunning lets outside code bring the flag and button label
 * back in step. The remembered file is set by setFile or saveFile(String), cleared by
 * clearFileAndText, and saveFile() only writes once it is set.
 */
package controller.gui;

import controller.InputController;
import controller.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Panel to show a script and to play, pause and stop it.
 */
public class ScriptPanel extends JPanel {

	private Model model;
	private InputController ic;
	private JTextPane text;
	private JButton playButton;
	private JPanel buttonPane;
	/**
	 * Mirrors whether a script is playing; it starts false, so the first click shows Pause and
	 * calls playScript.
	 */
	private boolean running=false;
	/**
	 * Target of saveFile(); null means no script file is associated, which fileOpened reports.
	 */
	private File f;

	public ScriptPanel(Model model, InputController ic) {
		this.model = model;
		this.ic = ic;
		
		setLayout(new BorderLayout());
		
		text = new JTextPane();
		text.setFont(new Font("Monospaced", Font.PLAIN, 14));
		JScrollPane scrollpane = new JScrollPane(text);
		add(scrollpane, BorderLayout.CENTER);
		
		buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 0));
		// The assignment stores the same button that createPlayPauseButton already put in the
		// field; setRunning later relabels it.
		buttonPane.add(playButton=createPlayPauseButton("Play"));
		// Stop has no handler of its own; its clicks reach the input controller with the default
		// action command, which is the label "Stop".
		buttonPane.add(createStopButton("Stop"));
		add(buttonPane, BorderLayout.SOUTH);
		
		text.setText(
			"// Sample Script\n" +
			"loop on\n" +
			"send text \"R\"\t\twait 1 sec engine 1\n" +
			"send text \" o\"\t\twait 1 sec engine 2\n" +
			"send text \"  t\"\t\twait 1 sec engine 3\n" +
			"send text \"   o\"\t\twait 1 sec engine 4\n" +
			"send text \"    r\"\t\twait 1 sec engine 5\n" +
			"send text \"     D\"\twait 1 sec engine 6\n" +
			"send text \"      i\"\twait 1 sec engine 5\n" +
			"send text \"       s\"\twait 1 sec engine 4\n" +
			"send text \"        p\"\twait 1 sec engine 3\n" +
			"send text \"         l\"\twait 1 sec engine 2\n" +
			"send text \"          a\"\twait 1 sec engine 1\n" +
			"send text \"           y\"\twait 500 msec\n" +
			"send text \"\"\t\twait 500 msec\n" +
			"send text \"RotorDisplay\"\twait 1 sec\n" +
			"engine 0\n" + 
			"wait 2 sec\n");
	}


	private JButton createStopButton(String label) {
		JButton button = new JButton(label);
		button.addActionListener(ic);
		return button;
	}


	private JButton createPlayPauseButton(String label) {
		playButton = new JButton(label);
		
		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggle first and then relabel, so the label and action command show the opposite
				// of the state just entered.
				running=!running;
				playButton.setText(running ? "Pause" : "Play");
				playButton.setActionCommand(playButton.getText());
				if(running) {
					model.playScript();
				}
				else {
					model.pauseScript();
				}
			}
		});
		
		return playButton;
	}
	
	public String getText() {
		return text.getText();
	}
	
	public void clearFileAndText() {
		text.setText("");
		f=null;
	}
	
	public void setRunning(boolean running) {
		this.running=running;
		playButton.setText(running ? "Pause" : "Play");
		playButton.setActionCommand(playButton.getText());
	}


	public void setFile(String filepath) {
		// The path is kept even if reading fails below, so a later saveFile() writes to this new
		// path.
		f=new File(filepath);
		model.log("Opening Script \"" + f.getAbsolutePath() + "\".");
		try (BufferedReader bufreader=new BufferedReader(new FileReader(f))) {
			StringBuffer sbuf=new StringBuffer();
			// Each line gets a trailing newline, so a file without a final newline gains one when
			// shown.
			while(bufreader.ready()) {
				sbuf.append(bufreader.readLine() + "\n");
			}
			text.setText(sbuf.toString());
		}
		catch(FileNotFoundException e) {
			model.log("Script \"" + f.getAbsolutePath() + "\" not found.");
		} catch (IOException e) {
			model.log("" + e);
		}
	}


	public void saveFile(String filepath) {
		f=new File(filepath);
		saveFile();
	}


	/** Saves file or logs error */
	public void saveFile() {
		// Covers saveFile() being called before any file was opened or saved, or after
		// clearFileAndText.
		if(f==null) {
			model.log("No Script opened.");
			return;
		}
		model.log("Saving Script to \"" + f.getAbsolutePath() + "\".");
		try (BufferedWriter bufwriter=new BufferedWriter(new FileWriter(f))) {
			bufwriter.write(text.getText());
		} catch (IOException e) {
			model.log("" + e);
		}
	}


	public boolean fileOpened() {
		if(f!=null) return true;
		else return false;
	}
}
