import javax.microedition.lcdui.Graphics;

/**
 * This class is responsible for controlling an animated sprite defined by an AnimData
 */

public class Actor extends Layer {

	private AnimData bank;
	private FrameData frameCache;

// state

	/** Index of animation currently being played */
	private short index = -1; // -1 = undefined

	private char length; // frames in animation
	private char base; // first frame of animation
	private char subOffset; // position within frame
	private short frameIndex; // current frame
	private short lastIndex; // source frame (for flip transition)
	private short fracX, fracY; // accumulate fractional inter-frame offsets
	private byte loops; // loop counter (number of times still to loop)
	private byte priority; // priority of current definition
	/** Flip mask to apply to image */
	public byte flip; // BITMASK: 0x01=vertical, 0x02=horizontal 0x04=diagonal
	/** Layer order */
	public byte layer = -1;
	/** Position of sprite */
	public short posX, posY;
	/** Previous position of sprite */
	public short prevX, prevY;
	
	public Actor() {
	}

	public Actor(AnimData bank) {
		this.bank = bank;
	}

// animation interface

	/**
	 * Selects the specified animation and starts it playing.
	 * 
	 * @param index
	 *            animation index
	 */
	public void setIndex(int index) {
		this.index = (short) index;
		frameCache = null; // the frame belongs to the animation
		// Packed word: the low 10 bits are the frame count, the top 16 bits the first frame in
		// partData, and bits 10-15 a signed loop count.
		int info = bank.frameStarts[index];
		length = (char) (info & 0x3ff);
		base = (char) (info >>> 16);
		// Shifting left 16 then arithmetically right 26 keeps bits 10-15 sign-extended, giving
		// -32..31. A negative count never reaches zero, so that animation loops forever.
		loops = (byte) (((info << 16) >> 26)); // extract 6-bit signed value
		loadFrame(0);
		// Resetting after loadFrame discards the offset it stored, so the first advance moves the
		// position by frame 0's full offset.
		fracX = 0;
		fracY = 0;
	}
	
	/**
	 * Returns the currently selected animation index
	 * 
	 * @return the currently selected animation index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Jumps to the given frame of the current animation
	 * 
	 * @param frame
	 *            frame within the animation
	 */
	public void loadFrame(int frame) {
		int x, y;
		int data = bank.partData[base + frame];
		// partData packs the tile in bits 22-31, signed 10-bit x and y offsets in bits 12-21 and
		// 2-11, and an interpolation flag in bits 0-1. Each offset lies in -512..511.
		x = (data << 10) >> 22; // sign extended
		y = (data << 20) >> 22; // 10bit
		subOffset = 0;
		fracX = (short) x;
		fracY = (short) y;
		frameIndex = (short) frame;
		lastIndex = frameIndex;
		// Priority sits in bits 6-7 of partKinds; the low 6 bits index durations.
		priority = (byte) ((bank.partKinds[base + lastIndex] >> 6) & 3); // for
		// comparing
		// priorities
		// in future
		// transitions
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * Advances the current sprite animation
	 * 
	 * @param delta
	 *            number of milliseconds by which to advance the current
	 *            animation
	 * @return <code>false</code> if this sprite has been fully animated (ie
	 *         number of loops has been exhausted) - else <code>true</code>.
	 */
	public boolean advance(int delta) {
		// Finished: prevX/prevY are set equal to posX/posY, so no movement is reported.
		if (loops == 0) {
			prevX = posX;
			prevY = posY;
			return false; // all done
		}

		if (length == 0) {
			return false; // broken animation
		}

		delta += subOffset;

		int lastFrame = this.frameIndex;
		int duration;
		while (delta >= (duration = bank.durations[bank.partKinds[base + frameIndex] & 0x3f])) {
			delta -= duration;
			if (++frameIndex == length) { // to end of animation
				// Only a positive count is decremented. On the last pass the final frame is held,
				// with delta set to its full duration.
				if (loops > 0 && --loops == 0) {
					frameIndex--;
					delta = duration; // stay on last frame
					break;
				}
				frameIndex = 0;
				// Wrapping subtracts the last frame's offset, so the distance covered in one cycle
				// stays in posX/posY instead of snapping back.
				int s = bank.partData[base + length - 1]; // last loop-back position
				fracX -= (s << 10) >> 22; // sign extended
				fracY -= (s << 20) >> 22; // 10bit
			}
			// check for priority upgrade
			int newPri = (bank.partKinds[base + frameIndex] >> 6) & 3;
			// The displayed frame only moves to a frame of equal or higher priority. paint resets
			// priority to 0. Priority 3 stops here and keeps the rest of delta for the next call.
			if (priority <= newPri) {
				priority = (byte) newPri;
				lastFrame = frameIndex;
				if (newPri == 3)
					break;
			}
		}

		int s = bank.partData[base + frameIndex];
		int newFracX = (s << 10) >> 22; // sign extended
		int newFracY = (s << 20) >> 22; // 10bit
		int dx;
		int dy;

		// Interpolate only when the frame's flag bits are set and this is not the held last frame
		// of the final loop.
		if ((s & 3) > 0 && loops != 0 && !(frameIndex + 1 == length && loops == 1)) { // interpolate
			int nextFracX;
			int nextFracY;
			int frame;

			// On the last frame the target is frame 0 of the next cycle, which lies at this
			// frame's offset plus frame 0's.
			if (frameIndex + 1 == length) {
				nextFracX = newFracX;
				nextFracY = newFracY;
				frame = 0;
			} else {
				nextFracX = 0;
				nextFracY = 0;
				frame = frameIndex + 1;
			}

			s = bank.partData[base + frame];
			nextFracX += (s << 10) >> 22;
			nextFracY += (s << 20) >> 22;

			// Progress through the frame in 1/4096 units: 50 ms into a 200 ms frame gives 1024, a
			// quarter of the way.
			int x = (delta << 12) / duration;
			newFracX += (((nextFracX - newFracX) * x) >> 12);
			newFracY += (((nextFracY - newFracY) * x) >> 12);
		}

		dx = newFracX - fracX;
		dy = newFracY - fracY;

		subOffset = (char) delta;
		fracX = (short) newFracX;
		fracY = (short) newFracY;
		lastIndex = (short) lastFrame;
		
		prevX = posX;
		prevY = posY;
		
		// With bit 4 set, dy moves x and dx moves y; bits 1 and 2 then negate those channels.
		if (flip == 0) {
			posX += dx;
			posY += dy;
		} else if ((flip & 4) == 0) {
			posX += ((flip & 2) == 0 ? dx : -dx);
			posY += ((flip & 1) == 0 ? dy : -dy);
		} else {
			posX += ((flip & 1) == 0 ? dy : -dy); // note reversed x and y
			posY += ((flip & 2) == 0 ? dx : -dx); // channels for moves
		}
		
		if (loops != 0)
			return true;
		return false;
	}
	
	public void paint(Graphics g) {
		// Nothing is drawn until setIndex has selected an animation with frames.
		if (bank == null || length==0) {
			return;
		}
		int s = bank.partData[base + lastIndex];
		int frameNum = s >>> 22;

		bank.paintFrame(g, frameNum, posX, posY, flip);
		
		priority = 0; // animation has been "used" in display so reset for next one

	}
	
	public void setX(int x){
		posX=(short) x;
	}
	
	public void setY(int y){
		posY=(short) y;
	}
	
	public void drawAt(Graphics g, int i, int j, int flipin) {
		posX+=i;
		posY+=j;
		// XOR applied twice restores flip, and the position is restored the same way after
		// painting.
		flip^=flipin;
		paint(g);
		posX-=i;
		posY-=j;
		flip^=flipin;
	}
	
	/**
	 * Returns the Frame associated with this Actor
	 * 
	 * @return the Frame associated with this Actor
	 */
	public FrameData getFrameData() {
		// setIndex clears this cache, so the frame is looked up again for each new animation.
		if (frameCache == null) {
			frameCache = bank.mirroredFrame(index);
		}
		return frameCache;
	}

	/**
	 * Returns the width of the indicated frame in pixels
	 */
	public int getFrameWidth(int index){
		return getFrameData().getWidth(index);
	}
	
	/**
	 * Returns the height of the indicated frame in pixels
	 */
	public int getFrameHeight(int index){
		return getFrameData().getHeight(index);
	}

	/**
	 * Returns the frame tile ID of the currently selected frame
	 * 
	 * @return the frame tile ID of the currently selected frame
	 */
	public int getFrameTile() {
		// Uses lastIndex, the frame chosen by priority, which can differ from frameIndex.
		return bank.partData[base + lastIndex] >>> 22;
	}

	public FrameData getFrame() {
		return bank.getFrame(getFrameTile());
	}
}
