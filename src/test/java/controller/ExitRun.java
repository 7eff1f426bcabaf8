package controller;

import controller.gui.MainWindow;

import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Runs the program in a JVM of its own for ProgramTest: prints the bounds, tab and tool bar
 * orientation it started with,
 * moves the window, and exits through the Exit button. With "once", Settings > Window saves the
 * bounds before a second move. With "log", it prints whether the window shows and the log.
 */
class ExitRun {
	public static void main(String[] args) throws Exception {
		Main.main(args);
		MainWindow w = (MainWindow) Window.getWindows()[0];
		if (args[0].equals("log")) {
			Program.edt(() -> System.out.println((w.isShowing() ? "showing " : "") + Program.log()));
			System.exit(0);
		}
		// A move while the window system still maps the window can get lost.
		Thread.sleep(1000);
		Program.edt(() -> {
			System.out.println(w.getBounds() + " tab "
					+ Program.find(JTabbedPane.class, x -> true).getSelectedIndex() + " tool bar "
					+ Program.find(JToolBar.class, x -> true).getOrientation());
			w.setBounds(60, 70, 500, 400);
		});
		moved(w, 60);
		if (args[0].equals("once")) {
			Program.click("Window");
			Program.answerDialog(null, "save current");
			Thread.sleep(500);
			Program.edt(() -> w.setBounds(90, 100, 450, 350));
			moved(w, 90);
		}
		Program.click("Exit");
		Thread.sleep(20000);
		System.exit(3);
	}

	/** The window system moves the window a little later. */
	private static void moved(Window w, int x) throws Exception {
		for (int i = 0; i < 100 && w.getX() != x; i++)
			Thread.sleep(50);
	}
}
