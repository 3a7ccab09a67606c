/*
 * Holds one frame's box (offset and size from the first four entries of a data array) and a tile
 * number, and draws by passing that tile to the owning bank's paintFrame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Represents a Frame of animation within an AnimData
 */

public class FrameData extends Layer {

    private final AnimData bank;
    private final short tile;
    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;

    FrameData(AnimData bank, int tile, int[] data) {
    	this.bank = bank;
    	this.tile = (short) tile;
    	offsetX = (short) data[0];
    	offsetY = (short) data[1];
    	width = (short) data[2];
    	height = (short) data[3];
    }

    /**
     * With flip bit 2 set, the box is mirrored about the anchor: offsetX -4 and width 10 give
     * -(-4+10) = -6, so it spans -6..4 instead of -4..6.
     */
    public int getOffsetX(int flip) {
        if ((flip & 2) == 0) {
            return offsetX;
        } else {
            return -(offsetX + width);
        }
    }

    public int getOffsetY(int flip) {
        if ((flip & 1) == 0) {
            return offsetY;
        } else {
            return -(offsetY + height);
        }
    }

    public int getWidth(int flip) {
        return width;
    }

    public int getHeight(int flip) {
        return height;
    }

    public void drawAt(Graphics g, int x, int y, int flip) {
    	bank.paintFrame(g, tile, x, y, flip);
    }
}
