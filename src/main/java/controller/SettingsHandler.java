/*
 * Loads and saves the application's settings as a Properties file at a fixed path.
 */
package controller;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

public class SettingsHandler {

	private static final String header = "INI-File of the RotorDisplay Controller Application";

	private String filename;

	public SettingsHandler(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns def only when the file is missing; def is not merged into a loaded file. On other
	 * read errors it prints the error and returns whatever was loaded.
	 */
	public Properties getSettings(Properties def) {
		Properties settings = null;
		try (FileInputStream in = new FileInputStream(filename)) {
			settings = new Properties();
			settings.load(in);
		} catch (FileNotFoundException e) {
			settings = def;
		} catch (Exception e) {
			System.err.println(e);
		}
		return settings;
	}

	public void writeProperties(Properties p) {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			// Overwrites the whole file and writes the header as a comment line.
			p.store(out, header);
		} catch (Exception e) {
			System.err.println(e);
		}
	}

}
