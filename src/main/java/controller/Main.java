package controller;

import controller.gui.MainWindow;

/**
 * Starts the program: creates the model, the input controller and the main window and joins them.
 */
public class Main
{
	public static void main(String[] args)
	{
		Model model = new Model();
		InputController ic = new InputController();
		ic.setModel(model);
		MainWindow frame = new MainWindow(model, ic);
		ic.setFrame(frame);
		model.setGui(frame);
		frame.setVisible(true);
	}
}
