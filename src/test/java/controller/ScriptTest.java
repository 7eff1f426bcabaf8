/*
 * Drives the Scripting tab: it puts text into the tab's text pane, presses Play, and checks the
 * bytes that reach the display's end of the virtual port, the log and the Play button's label.
 * Before each test the port is set back to the virtual one, the tab is selected and earlier bytes
 * are discarded, so each test sees only its own output.
 */
package controller;

import static controller.Program.*;
import static org.junit.Assert.*;

import controller.gui.PowerSlider;
import controller.gui.ScriptPanel;
import controller.script.RDScript;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
	private static JTextPane script;
	/**
	 * Its label reads Pause while a script runs and Play again once the script has ended, which is
	 * what awaitPlay waits for.
	 */
	private static JButton play;

	@BeforeClass
	public static void startProgram() throws Exception {
		start();
		script = find(JTextPane.class, x -> true);
		play = find(JButton.class, x -> x.getText().matches("Play|Pause"));
	}

	@Before
	public void scriptingTab() throws Exception {
		edt(() -> model.setProperty("COM", PORT));
		selectTab(Model.TAB_INDEX_SCRIPT);
		received(0);
	}

	private static void run(String text) throws Exception {
		edt(() -> script.setText(text));
		click("Play");
	}

	private static void awaitPlay() throws Exception {
		for (int i = 0; i < 100 && !play.getText().equals("Play"); i++)
			Thread.sleep(50);
		assertEquals("Play", play.getText());
	}

	@Test
	public void playRunsTheScript() throws Exception {
		PowerSlider slider = find(PowerSlider.class, x -> true);
		edt(() -> slider.setValue(0));
		received(0);
		run("engine 3 coil on send text \"AB\" exit");
		// Engine 3, coil on and send text each send one command byte (3, c and b), and the text
		// image adds 900 bytes: 200 by 18 pixels at 2 bits each.
		byte[] data = received(903);
		assertEquals("3cb 903", new String(data, 0, 3) + " " + data.length);
		awaitPlay();
		assertEquals(3, slider.getValue());
		assertEquals("AB", model.getEnterTextField().getText());
	}

	@Test
	public void pauseHoldsAndStopEnds() throws Exception {
		run("loop on engine 1 wait 100 msec engine 2 wait 100 msec");
		assertTrue(received(4).length >= 4);
		click("Pause");
		// A byte may still be on its way after Pause, so it is discarded. The next 400 ms must
		// then bring nothing, where a running loop would send about four bytes.
		Thread.sleep(300);
		received(0);
		Thread.sleep(400);
		assertEquals(0, received(0).length);
		click("Play");
		assertTrue(received(2).length >= 2);
		click("Stop");
		awaitPlay();
		received(0);
		Thread.sleep(400);
		assertEquals(0, received(0).length);
	}

	@Test
	public void syntaxErrorIsLoggedAndNothingRuns() throws Exception {
		clearLog();
		run("engine 4\nwait sec");
		assertTrue(logged("line 2, column 6"));
		awaitPlay();
		run("engine 4\nengine x 5");
		assertTrue(logged("Lexical error at line 2, column 8"));
		awaitPlay();
		assertEquals(0, received(0).length);
		// The next Play reads the mended text.
		run("coil on coil off");
		// Coil on sends c, and coil off sends o.
		assertEquals("co", new String(received(2)));
	}

	@Test
	public void sendImageAndCommentsAndWaits() throws Exception {
		File image = SerialTest.levelsImage();
		long start = System.currentTimeMillis();
		run("// send\n/** the */ send image \"" + image.getAbsolutePath() + "\" /* picture */\n"
				+ "wait 1 sec coil off");
		assertArrayEquals(new byte[] { 'b', (byte) 0xE4, 'o' }, received(3));
		// The o arrives only after the 1 second wait, and all three kinds of comment are skipped.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		awaitPlay();
	}

	@Test
	public void sampleScriptParses() throws Exception {
		clearLog();
		// Feeds the text that a new ScriptPanel starts with to RDScript.init.
		RDScript.init(model, new ScriptPanel(model, null).getText());
		assertFalse(log().contains("Syntax error"));
	}

	@Test
	public void newOpenAndSave() throws Exception {
		File file = new File("script.txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("engine 5\n");
		}
		click("New");
		Thread.sleep(200);
		assertEquals("", script.getText());
		click("Open");
		chooseFile(file);
		for (int i = 0; i < 100 && script.getText().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("engine 5\n", script.getText());
		edt(() -> script.setText("engine 6\n"));
		// Save on a file opened before writes back to it without a dialog; after New, Save asks
		// for a file.
		click("Save");
		Thread.sleep(300);
		assertEquals("engine 6\n", Files.readString(file.toPath()));
		click("New");
		edt(() -> script.setText("exit\n"));
		click("Save");
		File saved = new File("saved.txt");
		chooseFile(saved);
		for (int i = 0; i < 100 && !saved.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		assertEquals("exit\n", Files.readString(saved.toPath()));
	}
}
