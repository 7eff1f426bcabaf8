/*
 * Checks the running program from the outside, in two ways. Most tests drive the shared instance
 * that Program.start brings up on the virtual port, finding its parts by type and action command.
 * The settings tests instead start ExitRun in a separate JVM from a temporary folder with a
 * settings.ini of its own, since exiting ends the JVM. Tests in the shared instance leave their
 * changes, such as the selected tab or the look and feel, in place for the tests after them.
 */
package controller;

import static controller.Program.*;
import static org.junit.Assert.*;

import controller.gui.AboutWindow;
import controller.gui.LogArea;
import controller.gui.PowerSlider;
import controller.gui.StatusBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Test
	public void startShowsTheMainWindow() throws Exception {
		assertTrue(window.isShowing());
		JMenuBar menus = window.getJMenuBar();
		assertEquals("File Settings About", menus.getMenu(0).getText() + " "
				+ menus.getMenu(1).getText() + " " + menus.getMenu(2).getText());
		JToolBar toolBar = find(JToolBar.class, x -> true);
		// The cast needs every tool bar component to be a button, and each icon must be 24 pixels
		// wide.
		assertEquals(9, toolBar.getComponentCount());
		for (int i = 0; i < 9; i++)
			assertEquals(24, ((AbstractButton) toolBar.getComponent(i)).getIcon().getIconWidth());
		JTabbedPane tabs = find(JTabbedPane.class, x -> true);
		assertEquals("Send Image Send Text Scripting", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1)
				+ " " + tabs.getTitleAt(2));
		assertNotNull(find(PowerSlider.class, x -> true));
		assertNotNull(find(LogArea.class, x -> true));
		StatusBar status = find(StatusBar.class, x -> true);
		// The port name comes from the settings.ini that Program.start wrote. The online label may
		// read either way, since other tests open and close the port.
		assertEquals(PORT, ((JLabel) status.getComponent(0)).getText());
		assertTrue(((JLabel) status.getComponent(1)).getText().matches("Online|Offline"));
	}

	@Test
	public void tabsEnableNewOpenAndSave() throws Exception {
		JMenu file = window.getJMenuBar().getMenu(0);
		// Each string gives New, Open and Save in that order: the image tab enables only Open, the
		// text tab none, and the scripting tab all three. The first three File menu items must
		// agree with the tool bar.
		String[] expected = { "false true false", "false false false", "true true true" };
		for (int tab = 0; tab < 3; tab++) {
			selectTab(tab);
			assertEquals(expected[tab], enabled("New") + " " + enabled("Open") + " " + enabled("Save"));
			assertEquals(expected[tab], file.getItem(0).isEnabled() + " " + file.getItem(1).isEnabled()
					+ " " + file.getItem(2).isEnabled());
		}
	}

	private static boolean enabled(String command) {
		return find(AbstractButton.class, x -> command.equals(x.getActionCommand())).isEnabled();
	}

	@Test
	public void settingsAreReadAtStartAndWrittenOnExit() throws Exception {
		Properties every = runAndExit("every");
		// In "every" mode ExitRun moved the window to 60, 70, 500 by 400 before Exit, so the file
		// holds those bounds. Tab 2 and tool bar orientation 0 come back unchanged from the file
		// that run wrote.
		assertEquals("60 70 500 400 yes 2 0", bounds(every) + " " + every.getProperty("MainWindowSaveState")
				+ " " + every.getProperty("TabIndex") + " " + every.getProperty("ToolBarOrientation"));
		Properties once = runAndExit("once");
		// Settings > Window saved the first move and set the state to no, so the second move to
		// 90, 100 is not written on exit.
		assertEquals("60 70 500 400 no", bounds(once) + " " + once.getProperty("MainWindowSaveState"));
	}

	private static String bounds(Properties p) {
		return p.getProperty("MainWindowX") + " " + p.getProperty("MainWindowY") + " "
				+ p.getProperty("MainWindowWidth") + " " + p.getProperty("MainWindowHeight");
	}

	/** Starts the program from a settings file in a folder of its own and exits it there. */
	private static Properties runAndExit(String mode) throws Exception {
		File dir = Files.createTempDirectory("exit").toFile();
		File ini = new File(dir, "settings.ini");
		String out = run(dir, mode, "javax.swing.plaf.metal.MetalLookAndFeel");
		// These are the values run wrote into settings.ini, so they show that the settings were
		// read at start; the child's output serves as the failure message.
		assertTrue(out, out.startsWith("java.awt.Rectangle[x=30,y=40,width=520,height=480] tab 2 tool bar 0"));
		Properties settings = new Properties();
		try (FileReader r = new FileReader(ini)) {
			settings.load(r);
		}
		return settings;
	}

	/** Runs ExitRun in dir from a settings.ini with that look and feel; returns what it printed. */
	private static String run(File dir, String mode, String lookAndFeel) throws Exception {
		try (FileWriter w = new FileWriter(new File(dir, "settings.ini"))) {
			// The child gets /dev/none as its port, not the virtual port that the shared instance
			// holds.
			w.write("MainWindowX=30\nMainWindowY=40\nMainWindowWidth=520\nMainWindowHeight=480\n"
					+ "TabIndex=2\nToolBarOrientation=0\nCOM=/dev/none\nLookAndFeel=" + lookAndFeel + "\n");
		}
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "controller.ExitRun", mode).directory(dir)
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// Outside "log" mode, ExitRun exits with 3 if the Exit button hasn't ended the JVM within
		// 20 seconds, so 0 means the program's own exit ran.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@Test
	public void unknownLookAndFeelIsLoggedAndStartGoesOn() throws Exception {
		String out = run(Files.createTempDirectory("laf").toFile(), "log",
				"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		// In "log" mode ExitRun prints "showing " when the window shows, then the log, where the
		// class that could not be found must appear.
		assertTrue(out, out.startsWith("showing "));
		assertTrue(out, out.contains("Exception occurred: java.lang.ClassNotFoundException: "
				+ "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
	}

	@Test
	public void lookAndFeelIsSwitchedAndKept() throws Exception {
		click("L&F");
		answerDialog("Nimbus", "OK");
		assertTrue(logged("Setting Nimbus Look&Feel ..."));
		// Gives the switch time to finish after the log line shows.
		Thread.sleep(500);
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// The model keeps the chosen class name under LookAndFeel.
		assertEquals(UIManager.getLookAndFeel().getClass().getName(), model.getProperty("LookAndFeel"));
	}

	@Test
	public void aboutShowsTheLogo() throws Exception {
		click("About");
		AboutWindow about = showing(AboutWindow.class);
		assertEquals(200, ((JLabel) about.getContentPane().getComponent(0)).getIcon().getIconWidth());
		about.dispose();
	}

	@Test
	public void saveImageWritesAJpegFile() throws Exception {
		File file = new File("saved.jpg");
		model.saveImage(new BufferedImage(30, 12, BufferedImage.TYPE_INT_RGB), file.getPath());
		BufferedImage read = ImageIO.read(file);
		assertEquals("30x12", read.getWidth() + "x" + read.getHeight());
		clearLog();
		// The folder "missing" is not there, so writing fails, and saveImage must log it rather
		// than end the test with an exception.
		model.saveImage(read, new File("missing", "saved.jpg").getPath());
		assertTrue(logged("Couldn't save image"));
	}
}
