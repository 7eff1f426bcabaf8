/*
 * Checks what the program puts on the serial port: images opened from a file and sent, text drawn
 * and sent, engine power from the slider and wheel, choosing and closing the port, and the Comm
 * API install. Each test first sets COM back to the virtual port and discards earlier bytes. It
 * then compares what the display's end of the port receives through Program.received.
 */
package controller;

import static controller.Program.*;
import static org.junit.Assert.*;

import controller.gui.PowerSlider;
import controller.gui.StatusBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SerialTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Before
	public void usePort() throws Exception {
		edt(() -> model.setProperty("COM", PORT));
		received(0);
	}

	/** A picture of one row with the grey levels 0, 1, 2 and 3 from left to right. */
	static File levelsImage() throws Exception {
		BufferedImage img = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			img.setRGB(x, 0, 0x555555 * x);
		File file = new File("levels.bmp");
		ImageIO.write(img, "bmp", file);
		return file;
	}

	@Test
	public void openedImageIsShownAndSentShifted() throws Exception {
		selectTab(Model.TAB_INDEX_IMAGE);
		click("Open");
		chooseFile(levelsImage());
		JButton send = find(JButton.class, x -> "Send Image".equals(x.getActionCommand()));
		for (int i = 0; i < 100 && !send.isEnabled(); i++)
			Thread.sleep(50);
		assertTrue(send.isEnabled());
		// The preview is a disabled button whose icon is the image at its own size, 4 by 1.
		assertEquals(4, find(JButton.class, x -> !x.isEnabled() && x.getIcon() != null
				&& x.getIcon().getIconHeight() == 1).getIcon().getIconWidth());
		// Two shift steps make two images, the plain one and one shifted by a column, hence two b
		// commands and the count in the log. The finally block puts back one step for the other
		// tests.
		edt(() -> model.setProperty("ShiftSteps", "2"));
		try {
			// Writes OK from the display's end of the port before the send starts.
			answer("OK");
			clearLog();
			click("Send Image");
			// 2 bits a pixel, the first pixel lowest: 11 10 01 00, then shifted left by a column.
			assertArrayEquals(new byte[] { 'b', (byte) 0xE4, 'b', 0x39 }, received(4));
			assertTrue(logged("Sending of 2 image(s)"));
		} finally {
			edt(() -> model.setProperty("ShiftSteps", "1"));
		}
	}

	@Test
	public void openedFileThatIsNoImageIsLogged() throws Exception {
		File file = new File("text.bmp");
		Files.write(file.toPath(), "no image".getBytes());
		selectTab(Model.TAB_INDEX_IMAGE);
		clearLog();
		click("Open");
		chooseFile(file);
		assertTrue(logged("Couldn't open image \"" + file.getAbsolutePath() + "\"."));
	}

	@Test
	public void sendWithoutValidPortSendsNothing() throws Exception {
		edt(() -> model.setProperty("COM", "/dev/none"));
		clearLog();
		click("Send Text");
		// /dev/none is no port, so the send fails with both messages and nothing comes out.
		assertTrue(logged("Couldn't write image data!"));
		assertTrue(log().contains("No valid Com-Port at \"/dev/none\"!"));
		assertEquals(0, received(0).length);
	}

	@Test
	public void textFieldIsDrawnAndSent() throws Exception {
		JTextField field = model.getEnterTextField();
		edt(() -> field.setText("AB"));
		click("Send Text");
		// Waits for 901 bytes: the b command and 900 image bytes.
		byte[] data = received(901);
		// 200 x 18 pixels at 2 bits each; the white letters on black make some bits non-zero.
		assertEquals(901, data.length);
		assertEquals('b', data[0]);
		int lit = 0;
		for (int i = 1; i < data.length; i++)
			lit += data[i] != 0 ? 1 : 0;
		// Some bytes, but far from all, carry lit pixels.
		assertTrue(lit > 10 && lit < 400);
	}

	@Test
	public void sliderAndWheelSendEnginePower() throws Exception {
		PowerSlider slider = find(PowerSlider.class, x -> true);
		// Either choice differs from the current value, so the slider changes and sends the level
		// as one digit. Adding one to it still gives a single digit.
		int level = slider.getValue() < 5 ? 7 : 2;
		edt(() -> slider.setValue(level));
		assertEquals("" + level, new String(received(1)));
		// A wheel rotation of -1 raises the level by one, whatever the scroll amount of 3.
		edt(() -> slider.dispatchEvent(new MouseWheelEvent(slider, MouseWheelEvent.MOUSE_WHEEL, 0, 0,
				5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
		assertEquals("" + (level + 1), new String(received(1)));
	}

	@Test
	public void comPortIsChosenShownAndClosed() throws Exception {
		edt(() -> model.setProperty("COM", "/dev/none"));
		click("COM-Port");
		answerDialog(PORT, "OK");
		StatusBar status = find(StatusBar.class, x -> true);
		JLabel port = (JLabel) status.getComponent(0), online = (JLabel) status.getComponent(1);
		JButton close = find(JButton.class, x -> "Close Port".equals(x.getActionCommand()));
		for (int i = 0; i < 100 && !PORT.equals(port.getText()); i++)
			Thread.sleep(50);
		assertEquals(PORT, model.getProperty("COM"));
		assertEquals(PORT, port.getText());
		// Sending power opens the chosen port, which the status bar shows as Online, with the
		// Close Port button enabled.
		edt(() -> model.setEnginePower(1));
		assertEquals("1", new String(received(1)));
		assertEquals("Online true", online.getText() + " " + close.isEnabled());
		click("Close Port");
		Thread.sleep(300);
		assertEquals("Offline false", online.getText() + " " + close.isEnabled());
		// A new port closes the open one.
		edt(() -> model.setEnginePower(1));
		edt(() -> model.setProperty("COM", "/dev/none"));
		assertEquals("Offline /dev/none", online.getText() + " " + port.getText());
	}

	@Test
	public void installCommApiCopiesTheDriverFiles() throws Exception {
		File lib = Files.createTempDirectory("lib").toFile();
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "lib").mkdir();
		String libraryPath = System.getProperty("java.library.path");
		String javaHome = System.getProperty("java.home");
		// The install copies into java.library.path and java.home/lib, which here point at empty
		// temporary folders; the finally block restores both.
		System.setProperty("java.library.path", lib.getPath());
		System.setProperty("java.home", home.getPath());
		try {
			// No button starts it: the input controller gets the command as the model would hand it on.
			ActionListener ic = find(JButton.class, x -> "Exit".equals(x.getActionCommand()))
					.getActionListeners()[0];
			clearLog();
			// Runs later because the command opens a dialog that answerDialog must answer.
			SwingUtilities.invokeLater(() -> ic.actionPerformed(new ActionEvent(window, 0, "Install Comm-API")));
			answerDialog(null, "OK");
			assertTrue(logged("Comm-API has been successfully installed."));
		} finally {
			System.setProperty("java.library.path", libraryPath);
			System.setProperty("java.home", javaHome);
		}
		assertTrue(new File(lib, "rxtxSerial.dll").isFile());
		assertTrue(new File(lib, "rxtxParallel.dll").isFile());
		assertTrue(new File(home, "lib/javax.comm.properties").isFile());
	}
}
