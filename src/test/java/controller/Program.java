package controller;

import controller.gui.LogArea;
import controller.gui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The program as Main starts it, once for all tests, on a virtual serial port made with socat.
 * The display's end of that port is read into a buffer.
 */
class Program {
	static final String PORT = "/dev/ttyUSB9";
	static final String DISPLAY = new File("display").getAbsolutePath();
	static MainWindow window;
	static Model model;
	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	static synchronized void start() throws Exception {
		if (window != null)
			return;
		new File(PORT).delete();
		new File(DISPLAY).delete();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT,
				"pty,raw,echo=0,link=" + DISPLAY).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		while (!new File(PORT).exists() || !new File(DISPLAY).exists())
			Thread.sleep(50);
		Thread reader = new Thread(() -> {
			try (FileInputStream in = new FileInputStream(DISPLAY)) {
				for (int b; (b = in.read()) != -1;)
					synchronized (received) {
						received.write(b);
					}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		try (FileWriter w = new FileWriter("settings.ini")) {
			w.write("COM=" + PORT + "\nLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel\n");
		}
		Main.main(new String[0]);
		window = (MainWindow) Window.getWindows()[0];
		Field f = MainWindow.class.getDeclaredField("model");
		f.setAccessible(true);
		model = (Model) f.get(window);
	}

	/** Waits until the display has received n bytes, then returns and forgets what came. */
	static byte[] received(int n) throws Exception {
		for (int i = 0; i < 100 && received.size() < n; i++)
			Thread.sleep(50);
		Thread.sleep(200);
		synchronized (received) {
			byte[] b = received.toByteArray();
			received.reset();
			return b;
		}
	}

	static void answer(String s) throws Exception {
		try (FileOutputStream out = new FileOutputStream(DISPLAY)) {
			out.write(s.getBytes());
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Class<T> type, Predicate<T> p) {
		for (Window w : Window.getWindows()) {
			T t = find(w, type, p);
			if (t != null && w.isShowing())
				return t;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test((T) c))
			return (T) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type, p);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Clicks the button with that action command; it may open a dialog, so it doesn't wait. */
	static void click(String command) {
		AbstractButton b = find(AbstractButton.class, x -> command.equals(x.getActionCommand()));
		SwingUtilities.invokeLater(b::doClick);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits until a window of that type shows. */
	static <T extends Window> T showing(Class<T> type) throws Exception {
		T window = null;
		for (int i = 0; i < 100 && window == null; i++) {
			Thread.sleep(50);
			window = find(type, x -> x.isShowing());
		}
		return window;
	}

	/** Waits for a dialog, picks the choice in its list where one is given, and presses button. */
	static void answerDialog(Object choice, String button) throws Exception {
		JDialog dialog = showing(JDialog.class);
		edt(() -> {
			if (choice != null)
				find(dialog, JComboBox.class, x -> true).setSelectedItem(choice);
			find(dialog, AbstractButton.class, x -> button.equals(x.getText())).doClick();
		});
	}

	/** Waits for the file dialog and picks the file in it, as a person would. */
	static void chooseFile(File file) throws Exception {
		FileDialog dialog = showing(FileDialog.class);
		dialog.setDirectory(file.getAbsoluteFile().getParent() + File.separator);
		dialog.setFile(file.getName());
		SwingUtilities.invokeLater(() -> dialog.setVisible(false));
	}

	static void selectTab(int index) throws Exception {
		edt(() -> {
			JTabbedPane tp = find(JTabbedPane.class, x -> true);
			tp.setSelectedIndex(index);
			tp.dispatchEvent(new MouseEvent(tp, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
	}

	private static JTextArea logText() {
		return (JTextArea) find(LogArea.class, x -> true).getViewport().getView();
	}

	static String log() {
		return logText().getText();
	}

	static void clearLog() throws Exception {
		edt(() -> logText().setText(""));
	}

	/** Waits until the log holds the text. */
	static boolean logged(String text) throws Exception {
		for (int i = 0; i < 100 && !log().contains(text); i++)
			Thread.sleep(50);
		return log().contains(text);
	}
}
