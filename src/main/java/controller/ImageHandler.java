package controller;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * <p>
 * Controller Class that handles the image and Huffman coding
 * </p>
 */
public class ImageHandler {
	private Model model;
	
	// Image properties
	private Image img; /* image */
	private byte[][] pixel; /* pixel of the image */
	private String[] decode; /* the decode strings for the huffman coding */
	private int bytesToSend; /* the number of bytes that will be sent esp. Huffmancoded */
	private byte decodeByte; /* the huffmandecode byte */
	
	float huffp; /* Contains the Huffman percentage */
	
	/**
	 * The grey range is split into quarters: 0, 64, 128, 192, with 255 as the inclusive top.
	 */
	private final int sp0 = 0;				/* Splits for the color scheme */
	private final int sp1 = 256 / 4 * 1;
	private final int sp2 = 256 / 4 * 2;
	private final int sp3 = 256 / 4 * 3;
	private final int sp4 = 255;
	
	/**
	 * These defaults only hold until setImage replaces them with the image size.
	 */
	private int w = 200; /* picture's width */
	private int h = 18; /* picture's height */
	
	public ImageHandler(Model model){
		this.model = model;
	}
	
	/**
	 * setImage
	 * Generates the image data from the image given
	 * @param img
	 */
	public void setImage(Image img){
		// nicht doppelte arbeit machen
		if(this.img == img) return;
		// The check above compares references only, so redrawing into the same image object does
		// not regenerate the data.
		this.img = img;
		w = img.getWidth(null);
		h = img.getHeight(null);
		model.log("Generating Image Data ... ",false,true);
		generateHuffmanCode();
		model.log("Done.",true,false);
	}
	
	/**
	 * getPixelData
	 * Returns the already created matrix
	 * @return byte[][]
	 */
	public byte[][] getPixelData(){
		if(pixel == null) model.log("Pixel data not generated yet.");
		return pixel;
	}
	
	/**
	 * getDecodeByte
	 * Returns decode byte, so that the other sides knows how to decode the given picture
	 * @return byte
	 */
	public byte getDecodeByte(){
		return decodeByte;
	}
	
	/**
	 * getCodingTable
	 * Returns the Huffman coding table (as strings)
	 * @return String[]
	 */
	public String[] getCodingTable(){
		return decode;
	}
	
	/**
	 * getImageData
	 * Generates the image data that is to be sent
	 * @param pixel - Matrix with image data pixels.
	 * @param decode - coding table
	 * @param bytesToSend - bytes to send
	 * @param shift - number of columns the image is shifted by (wraps around)
	 * @return byte[] image data to be sent
	 */
	public byte[] getImageData(byte[][] pixel, String[] decode, int bytesToSend, int shift){
		
		// bytesToSend must come from the same decode table and pixel counts, or the final size
		// check fails.
		byte[] out = new byte[bytesToSend];
		int oc = 0;
		String tbyte = "";
		
		for(int i = 0; i < pixel.length; i++){
			for(int j = 0; j < pixel[0].length; j++){
				// Java's % keeps the sign of a negative shift, so the loop below wraps it. With 5
				// columns and shift -7: -7 % 5 = -2, then 3.
				int cIndex = (i+shift) % pixel.length;
				while(cIndex < 0) cIndex += pixel.length;
				String t = decode[ pixel[ cIndex ][j] ];
				// Each new code is put in front, so earlier pixels sit in the low bits. Codes "01"
				// then "10" give "1001".
				tbyte = t + tbyte;
				// Afterwards divide string into a byte (saved in the bytes array)
				if(tbyte.length() > 8){
					out[oc++] = genByte(tbyte.substring(tbyte.length()-8));
					tbyte = tbyte.substring(0, tbyte.length()-8);
				}
			}
		}
		
		// Leftover bits are zero-padded on the high side: "101" becomes "00000101".
		if(tbyte.length() > 0){
			// Add some (resthäppchen) from 0*0*0*0* in front, for example 00101 -> 0000 0101
			out[oc++] = genByte( "00000000".substring(0, 8 - tbyte.length()) + tbyte );
		}
		
		// On a size mismatch, callers receive null rather than a partial array.
		if(oc != bytesToSend){
			model.log("Error while generating image data from huffman decoding table.");
			return null;
		}
		
		return out;
	}
	
	/**
	 * genByte
	 * Generates Bit string to bytes
	 * @param s String
	 * @return byte the string as a byte
	 */
	private byte genByte(String s){
		int ret = 0;
		for(int i = 0; i < 8; i++){
			// The first character becomes the highest bit. "10000001" gives 129, stored as byte
			// -127.
			ret += s.charAt(i) - '0';
			if(i != 7) ret <<= 1;
		}
		return (byte)ret;
	}
	
	/**
	 * generateHuffmanCode
	 * Generates the Huffman Table, decode table, decode byte, etc ...
	 *
	 */
	private void generateHuffmanCode(){
		// init
		pixel = new byte[w][h];
		// The table is indexed by grey level 0 to 3, not by frequency rank.
		decode = new String[4]; 	// decodetabelle (1*1), (0*1 1*0), (0*2 1*0), (0*0 1*3)
		int[] c = new int[4]; 		// anzahl der farben
		int[] pixels = new int[w * h];
	     
	    // getting the image data
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);
	    
		try {
	      pg.grabPixels();
	    } catch (InterruptedException e) {
	      System.err.println("interrupted waiting for pixels!");
	      // On interrupt or abort, pixel stays zero-filled, every decode entry stays null, and
	      // bytesToSend keeps its earlier value.
	      return;
	    }
	    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
	      System.err.println("image fetch aborted or errored");
	      return;
	    }
		
		// iterate through the image
		for (int i = 0; i < w; i++) {
	      for (int j = 0; j < h; j++) {
	    	// The grabbed array is row-major with scan width w, while pixel is stored as [x][y].
	    	pixel[i][j] = handlesinglepixel( pixels[j * w + i] );
	    	c[ pixel[ i ][ j ] ]++;
	      }
	    }
	    
		// anzahl der farben abspeichern
		boolean log = false;
		if(log) model.log("---------------------------------");
		if(log) model.log(pArr(c));
		
		// order by amount of colors
		// sort c[] and save the index in mindex[]
		int mindex[] = new int[]{0,1,2,3};
		int min = 0;
		for(int i = 0; i < c.length; i++){
			min = i;
			for(int j = i; j < c.length; j++){
				if(c[mindex[j]] < c[mindex[min]]) min = j;
			}
			int tt = mindex[i];
			mindex[i] = mindex[min];
			mindex[min] = tt;			
		}
		if(log) model.log("MinInd. " + pArr(mindex));
		
		// create decode and args
		boolean usehuffman = Integer.valueOf(model.getProperty("HuffmanCoding")) == 1;
		
		if(!usehuffman){
			decode[0] = "00";
			decode[1] = "01";
			decode[2] = "10";
			decode[3] = "11";		
			decodeByte = getHuffmanDecodeByte(2, 3, 1, 2, 0);
		}else{
			if(c[mindex[0] ] != 0){
				// If the two rarest levels together outnumber each of the two frequent ones, fixed
				// 2-bit codes cost no more than variable ones.
				if(c[mindex[0]] + c[mindex[1]] > c[mindex[2]] && c[mindex[0]] + c[mindex[1]] > c[mindex[3]]){
					decode[mindex[0]] = "00";
					decode[mindex[1]] = "10";
					decode[mindex[2]] = "01";
					decode[mindex[3]] = "11";
					decodeByte = getHuffmanDecodeByte(2, mindex[3], mindex[2], mindex[1], mindex[0]);
				}else{
					// Read right to left, as the receiver takes bits from the low end, these are
					// 1, 01, 001 and 000, a prefix-free set.
					decode[mindex[0]] = "000";
					decode[mindex[1]] = "100";
					decode[mindex[2]] = "10";
					decode[mindex[3]] = "1";
					decodeByte = getHuffmanDecodeByte(1, mindex[3], mindex[2], mindex[1], mindex[0]);
				}
			}else{
				if(c[mindex[1]] != 0){
					if(log) model.log("Color " + mindex[0] + " is missing in the image.");
					// A level with count 0 gets an empty code and adds no bits. The decode byte
					// gets 0 in its unused slot.
					decode[mindex[0]] = "";
					decode[mindex[1]] = "00";
					decode[mindex[2]] = "10";
					decode[mindex[3]] = "1";
					decodeByte = getHuffmanDecodeByte(3, mindex[3], mindex[2], mindex[1], 0);
				}else{
					if(log) model.log("Color " + mindex[0] + " is missing in the image.");
					if(log) model.log("Color " + mindex[1] + " is missing in the image.");
					decode[mindex[0]] = "";
					decode[mindex[1]] = "";
					decode[mindex[2]] = "0";
					decode[mindex[3]] = "1";
					decodeByte = getHuffmanDecodeByte(4, mindex[3], mindex[2], 0, 0);
				}
			}
		}
		
		// compute amount of bytes that needs to be sent
		bytesToSend = (int)Math.ceil(
				(c[0] * decode[0].length() + c[1] * decode[1].length() + c[2] * decode[2].length() + c[3] * decode[3].length()) / 8d
				);
		
		
		if(log){
			String s = "(reverse: ";
			for(int i = 0; i < decode.length; i++) s = s + i + "='" + decode[i] + "', ";
			s = s.substring(0, s.length() - 2) + ")";
			model.log(s);
			model.log("BytesToSend: " + bytesToSend);
		}
		
		// collect INfO
		// Debug Result
		int curbytes = 1000;
		int diff = curbytes - bytesToSend;
		if(log) model.log("Saving " + diff + " bytes ("+ (diff/(float)curbytes * 100) +"%)");
		
		
		if(log) model.log("DecodeByte = " + decodeByte);
		huffp = (1-diff/(float)curbytes);
		if(log) model.log("---------------------------------");
	}
	
	/**
	 * getHuffPercentage
	 * Returns the Huffmanpercentage
	 * @return float the float value
	 */
	public float getHuffPercentage(){
		return huffp;
	}
	
	/**
	 * pArr
	 * Return array as String
	 * @param arr int[] array to print
	 * @return String
	 */
	public String pArr(int[] arr){
		String s = "(";
		for(int i = 0; i < arr.length; i++) s = s + arr[i] + ", ";
		s = s.substring(0, s.length() - 2) + ")";
		return s;
	}
	
	/**
	 * createImage
	 * create an image with the given file name
	 * @param imagepath String
	 */
	public void createImage(String imagepath){
		try {
			BufferedImage image = ImageIO.read(new File(imagepath));
			if(image == null) throw new IOException("No image reader for this format.");
			setImage(image);
		} catch (IOException e) {
			model.log("Couldn't open image \"" + imagepath + "\".");
		}
	}
	
	/**
	 * createImage
	 * Creates image from JComponent
	 * @param comp JComponent to save as an image
	 */
	public void createImage(JComponent comp){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		BufferedImage bImage = gc.createCompatibleImage(
	        comp.getWidth(), comp.getHeight() );
		
		Graphics2D g  = bImage.createGraphics();
		comp.paint( g );
		g.dispose();
		setImage(bImage);
	}
	
	/**
	 * getData
	 * Returns the image data that is to be sent
	 * @return byte[]
	 */
	public byte[] getData(){
		return getData(0);
	}
	
	/**
	 * Get data of entire shifted stream
	 * @param shift
	 * @return byte[] the shifted image data
	 */
	public byte[] getData(int shift){
		return getImageData(pixel, decode, bytesToSend, shift);
	}

	/**
	 * getImageIcon
	 * @return ImageIcon The image as an ImageIcon
	 */
	public ImageIcon getImageIcon(){
		return new ImageIcon(img);
	}
	
	/**
	 * Handles a single pixel
	 * @param pixel
	 * @return byte the gray level of the pixel (0 - 3)
	 */
	public byte handlesinglepixel(int pixel){
		// The alpha byte is ignored.
		int red = (pixel >> 16) & 0xff;
		int green = (pixel >> 8) & 0xff;
		int blue = pixel & 0xff;
		
		// convert RGB to grayscale
		int v = 0;
		// Exact greys keep their value. Other colours use weights that sum to 1, so the result
		// stays within 0 to 255.
		if(red==green && green==blue){
			v = red;
		}else{
			v = (int)Math.round(0.3 * red + 0.59 * green + 0.11 * blue);
		}
		
		// color to pixel in state (0 - 3)
		if(sp1 > v && v >= sp0) return 0;
		if(sp2 > v && v >= sp1) return 1;
		if(sp3 > v && v >= sp2) return 2;
		if(sp4 >= v && v >= sp3) return 3;
		return 0;
	}

	/**
	 * Saves an image to the harddrive
	 * @param img
	 * @param filename
	 */
	public void saveImage(Image img, String filename){
	    BufferedImage bimg = null;
	    // These locals shadow the fields, so saving does not change the stored image size.
	    int w = img.getWidth( null );
	    int h = img.getHeight( null );

	    int [] pixels = new int [ w * h ];
	    PixelGrabber pg = new PixelGrabber( img, 0, 0, w, h, pixels, 0, w );
	    try {
	      pg.grabPixels();
	    } 
	    catch ( InterruptedException ie ) {
	      ie.printStackTrace();
	    }
	    
	    
	    bimg = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
	    bimg.setRGB( 0, 0, w, h, pixels, 0, w );


	    try ( FileOutputStream fos = new FileOutputStream( filename ) ) {
	        JPEGImageEncoder jpeg = JPEGCodec.createJPEGEncoder(fos);
	        jpeg.encode( bimg );
	    } catch ( Exception e ) {
	        model.log("Couldn't save image \"" + filename + "\".");
	    }
	}
	
	/**
	 * getHuffmanDecodeByte
	 * Calculates the byte that the receiver needs to decode the huffman coding
	 * @param first int the coding scheme (1 - 4)
	 * @param second int the most frequent color
	 * @param third int the second most frequent color
	 * @param fourth int the third most frequent color (0 if unused)
	 * @param fifth int the least frequent color (0 if unused)
	 * @return byte the byte code
	 */
	private byte getHuffmanDecodeByte(int first, int second, int third, int fourth, int fifth){
		// Fill order table
		byte dectable[][][][][] = new byte[4][][][][];
		for(int i = 0; i < 4; i++){
			dectable[i] = new byte[4][][][];
			for(int j = 0; j < 4; j++){
				dectable[i][j] = new byte[4][][];
				for(int k = 0; k < 4; k++){
					dectable[i][j][k] = new byte[4][];
					for(int l = 0; l < 4; l++){
						dectable[i][j][k][l] = new byte[4];
					}
				}
			}
		}
		
		// ## four colors, variable length coding ##
		dectable[0][0][1][2][3] = 1;
		dectable[0][0][1][3][2] = 2;
		dectable[0][0][2][1][3] = 3;
		dectable[0][0][2][3][1] = 4;
		dectable[0][0][3][1][2] = 5;
		dectable[0][0][3][2][1] = 6;
		dectable[0][1][0][2][3] = 7;
		dectable[0][1][0][3][2] = 8;
		dectable[0][1][2][0][3] = 9;
		dectable[0][1][2][3][0] = 10;
		dectable[0][1][3][0][2] = 11;
		dectable[0][1][3][2][0] = 12;
		dectable[0][2][0][1][3] = 13;
		dectable[0][2][0][3][1] = 14;
		dectable[0][2][1][0][3] = 15;
		dectable[0][2][1][3][0] = 16;
		dectable[0][2][3][0][1] = 17;
		dectable[0][2][3][1][0] = 18;
		dectable[0][3][0][1][2] = 19;
		dectable[0][3][0][2][1] = 20;
		dectable[0][3][1][0][2] = 21;
		dectable[0][3][1][2][0] = 22;
		dectable[0][3][2][0][1] = 23;
		dectable[0][3][2][1][0] = 24;
		// ## four colors, 2 bit coding ##
		dectable[1][0][1][2][3] = 25;
		dectable[1][0][1][3][2] = 26;
		dectable[1][0][2][1][3] = 27;
		dectable[1][0][2][3][1] = 28;
		dectable[1][0][3][1][2] = 29;
		dectable[1][0][3][2][1] = 30;
		dectable[1][1][0][2][3] = 31;
		dectable[1][1][0][3][2] = 32;
		dectable[1][1][2][0][3] = 33;
		dectable[1][1][2][3][0] = 34;
		dectable[1][1][3][0][2] = 35;
		dectable[1][1][3][2][0] = 36;
		dectable[1][2][0][1][3] = 37;
		dectable[1][2][0][3][1] = 38;
		dectable[1][2][1][0][3] = 39;
		dectable[1][2][1][3][0] = 40;
		dectable[1][2][3][0][1] = 41;
		dectable[1][2][3][1][0] = 42;
		dectable[1][3][0][1][2] = 43;
		dectable[1][3][0][2][1] = 44;
		dectable[1][3][1][0][2] = 45;
		dectable[1][3][1][2][0] = 46;
		dectable[1][3][2][0][1] = 47;
		dectable[1][3][2][1][0] = 48;
		
		// ## three colors ##
		dectable[2][0][1][2][0] = 49;
		dectable[2][0][1][3][0] = 50;
		dectable[2][0][2][1][0] = 51;
		dectable[2][0][2][3][0] = 52;
		dectable[2][0][3][1][0] = 53;
		dectable[2][0][3][2][0] = 54;
		dectable[2][1][0][2][0] = 55;
		dectable[2][1][0][3][0] = 56;
		dectable[2][1][2][0][0] = 57;
		dectable[2][1][2][3][0] = 58;
		dectable[2][1][3][0][0] = 59;
		dectable[2][1][3][2][0] = 60;
		dectable[2][2][0][1][0] = 61;
		dectable[2][2][0][3][0] = 62;
		dectable[2][2][1][0][0] = 63;
		dectable[2][2][1][3][0] = 64;
		dectable[2][2][3][0][0] = 65;
		dectable[2][2][3][1][0] = 66;
		dectable[2][3][0][1][0] = 67;
		dectable[2][3][0][2][0] = 68;
		dectable[2][3][1][0][0] = 69;
		dectable[2][3][1][2][0] = 70;
		dectable[2][3][2][0][0] = 71;
		dectable[2][3][2][1][0] = 72;
		
		// ## two colors ##
		dectable[3][0][1][0][0] = 73;
		dectable[3][0][2][0][0] = 74;
		dectable[3][0][3][0][0] = 75;
		dectable[3][1][0][0][0] = 76;
		dectable[3][1][2][0][0] = 77;
		dectable[3][1][3][0][0] = 78;
		dectable[3][2][0][0][0] = 79;
		dectable[3][2][1][0][0] = 80;
		dectable[3][2][3][0][0] = 81;
		dectable[3][3][0][0][0] = 82;
		dectable[3][3][1][0][0] = 83;
		dectable[3][3][2][0][0] = 84;
			
		// first must be 1 to 4 and the others 0 to 3, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		return dectable[first-1][second][third][fourth][fifth];
	}

	
	
}
