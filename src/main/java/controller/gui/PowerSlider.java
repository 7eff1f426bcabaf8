/*
 * Vertical slider from 0 to 9 that matches the range setEnginePower accepts; its change and
 * mouse-wheel events go to the InputController.
 */
package controller.gui;

import controller.InputController;
import controller.Model;

import javax.swing.JSlider;

public class PowerSlider extends JSlider {

	private static final int POWER_MIN = 0;
	private static final int POWER_MAX = 9;
	private static final int POWER_INIT = 0;

	public PowerSlider(Model model, InputController ic) {
		super();
		setOrientation(JSlider.VERTICAL);
		setMaximum(POWER_MAX);
		setMinimum(POWER_MIN);
		setValue(POWER_INIT);
		setName("Engine Power");
		setSnapToTicks(true);
		// A major spacing equal to the maximum puts labels only at 0 and 9, with a minor tick at
		// every step.
		setMajorTickSpacing(POWER_MAX);
		setMinorTickSpacing(1);
		setPaintTicks(true);
		setPaintLabels(true);
		
		addChangeListener(ic);
		addMouseWheelListener(ic);
	}
}
