import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single sprite frame cut from an image that is shared by a whole array of Gobs.<p/>
 * The image is attached to the array with Gob.loadImages(), and each instance gets its values from Gob.setData().
 */
public class Gob extends Layer {
	/**The x offset of the frame when drawn */
	public short offsetX;
	/**The y offset of the frame when drawn */
	public short offsetY;
	/**The width of the frame */
	public short width;
	/**The height of the frame */
	public short height;
	public short hitX;
	public short hitY;
	/** Low 15 bits of the packed frame word */
	public short frameNo;
	public short duration;
	/** Top bit of the packed frame word */
	public byte flipBit;
	/**The x position of the frame within the image. */
	short srcX;
	/**The y position of the frame within the image. */
	short srcY;
	/** The image that this frame uses */
	Image image;

	/** Creates a new instance of sprite. */
	Gob() {

	}
	
	/**
	 * Throws if the source rectangle leaves the image; currentOperation stays set when that
	 * happens.
	 */
	public void drawAt(Graphics graphics, int px, int py, int flipmask){
		GameCanvas.currentOperation="Gob.paint()";
		int imgw=image.getWidth();
		int imgh=image.getHeight();
	    int x1=srcX,x2=srcX+width-1;
	    int y1=srcY,y2=srcY+height-1;
	    if(x1<0 || x1>=imgw || x2<0 || x2>=imgw || y1<0 || y1>=imgh || y2<0 || y2>=imgh){
	    	String error="Invalid gob.paint() region detected at pos:"+x1+","+y1+" of size:"+width+"x"+height+" using image:"+image;
	    	System.err.println(error);
	        throw new RuntimeException(error);
	    }
		// A flipped axis reflects the frame about the anchor, as in FrameData.
		px+=(flipmask&2)==0?offsetX:-(offsetX+width);
		py+=(flipmask&1)==0?offsetY:-(offsetY+height);
	    // flipmask is passed straight through as the drawRegion transform.
	    if(width>0 && height>0) graphics.drawRegion(image,srcX,srcY,width,height,flipmask,px,py,20);
	    GameCanvas.currentOperation=null;
	}
	
	/**
	 * Loads the image and shares it with every instance of the array.
	 * @param gobs
	 * @param key
	 * @param fallback
	 * @param dis
	 */
	static void loadImages(Gob[] gobs,int key,byte[] fallback,DataInputStream dis){
		// One Image is shared by every Gob, so all elements must be non-null. dis is not read.
		Image image=Resources.loadImage(key,fallback);
		for(int n=0;n<gobs.length;n++){
			gobs[n].image=image;
		}
	}

	/**
	 * Sets the core attributes of a Gob
	 * @param data
	 */
	void setData(short[] data){
		offsetX=data[0];
		offsetY=data[1];
		srcX=data[2];
		srcY=data[3];
		width=data[4];
		height=data[5];
		hitX=data[6];
		hitY=data[7];	
		// data[8] holds the frame number in bits 0-14 and flipBit in bit 15: 0x8005 gives frame 5,
		// flipBit 1. data needs at least ten entries.
		frameNo=(short)(data[8]&0x7FFF);
		duration=data[9];
		// A negative short widens with sign bits, so >>>15 alone would give 0x1FFFF; the mask
		// keeps one bit.
		flipBit=(byte)((data[8]>>>15)&1);
	}

}
