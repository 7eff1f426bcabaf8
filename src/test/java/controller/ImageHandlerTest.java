package controller;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the image data sent to the display rests on. */
public class ImageHandlerTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		Program.start();
	}

	@AfterClass
	public static void plainCoding() {
		Program.model.setProperty("HuffmanCoding", "0");
	}

	/** Packs one row of pixels with the given grey levels (0 to 3). */
	private static byte[] pack(boolean huffman, int shift, int... levels) {
		Program.model.setProperty("HuffmanCoding", huffman ? "1" : "0");
		BufferedImage img = new BufferedImage(levels.length, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < levels.length; x++)
			img.setRGB(x, 0, 0x555555 * levels[x]);
		ImageHandler handler = new ImageHandler(Program.model);
		handler.setImage(img);
		return handler.getData(shift);
	}

	@Test
	public void greyLevelsSplitTheRangeInQuarters() {
		ImageHandler handler = new ImageHandler(Program.model);
		int[] rgb = { 0x3f3f3f, 0x404040, 0x7f7f7f, 0x808080, 0xbfbfbf, 0xc0c0c0, 0xffffff, 0xff0000, 0x00ff00 };
		String levels = "";
		for (int c : rgb)
			levels += handler.handlesinglepixel(c);
		// Pure red weighs 0.3 * 255 = 77, pure green 0.59 * 255 = 150.
		assertEquals("011223312", levels);
	}

	@Test
	public void huffmanCodesFollowTheLevelCounts() {
		// Four levels, each once: fixed codes 00, 10, 01 and 11 by rarity.
		assertArrayEquals(new byte[] { (byte) 0xd8 }, pack(true, 0, 0, 1, 2, 3));
		// One level outnumbers the other three together: codes 1, 10, 100 and 000.
		assertArrayEquals(new byte[] { 0x41, 0x1f }, pack(true, 0, 0, 1, 2, 3, 0, 0, 0, 0));
		// Three levels: the missing one gets no bits.
		assertArrayEquals(new byte[] { 0x38 }, pack(true, 0, 1, 2, 3, 3));
		// Two levels: one bit a pixel.
		assertArrayEquals(new byte[] { 0x16 }, pack(true, 0, 0, 3, 3, 0, 3));
		// Without Huffman coding every pixel takes two bits.
		assertArrayEquals(new byte[] { (byte) 0xe4 }, pack(false, 0, 0, 1, 2, 3));
	}

	@Test
	public void shiftWrapsAroundTheColumns() {
		assertArrayEquals(new byte[] { (byte) 0x93 }, pack(false, -5, 0, 1, 2, 3));
		assertArrayEquals(new byte[] { 0x39 }, pack(false, 5, 0, 1, 2, 3));
	}
}
