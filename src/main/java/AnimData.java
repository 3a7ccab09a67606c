/*
 * Loads a version-3 animation resource into bit-packed arrays, then uses them to build cached
 * frame bounds and to draw frames. loadAnim reads the whole stream in a fixed field order through
 * the static readers. setParts must then supply the Gob parts before getFrame, the bounds methods
 * or paintFrame use them. Frames exist at two levels: getFrame builds frames from Gob pieces
 * listed by frameSpans and pieceFlags, and mirroredFrame builds composite frames from partData
 * entries that each point at a getFrame result. Both caches fill lazily and share one static
 * scratch array for bounds.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AnimData {

    int animId;

    Gob[] parts;

    /**
     * Per frame: the start into partData in the top 16 bits, the part count in the low 10 bits as
     * read by getFramePartCount, and six more bits at 10..15 added by loadAnim.
     */
    int[] frameStarts;

    int[] frameTags;

    /**
     * Low byte of each part's packed value; partData holds the rest of that value in its low bits.
     */
    byte[] partKinds;

    /**
     * One packed int per composite-frame entry: the top 10 bits index a getFrame frame, and bits
     * 12..21 and 2..11 hold signed dx and dy.
     */
    int[] partData;

    /**
     * Running start of each span's run in pieceX and pieceY, kept as a char.
     */
    char[] spanStarts;

    /**
     * Per span: the start into pieceFlags in the top 16 bits, the piece count in the low 8 bits as
     * read by paintFrame, and the span size ORed in from bit 8.
     */
    int[] frameSpans;

    /**
     * Per piece: the Gob index in the top 10 bits, signed dx at bits 12..21, signed dy at bits
     * 2..11, and the 2-bit flip flags in bits 0..1.
     */
    int[] pieceFlags;

    /**
     * Three fields per entry: a signed value in the top 11 bits, a signed 11-bit value at bits
     * 10..20, and a packed int ORed into the low bits.
     */
    int[] pieceX;

    /**
     * Two fields per entry: the first packed value shifted left by 6, ORed with the second; as a
     * char, only the low 16 bits remain.
     */
    char[] pieceY;

    char[] durations;

    /**
     * Cache indexed like frameSpans, filled by getFrame.
     */
    private FrameData[] frameCache;

    /**
     * Cache indexed like frameStarts, filled by mirroredFrame.
     */
    private FrameData[] mirroredFrameCache;

    /**
     * Shared by every instance; each cache fill writes it just before passing it to the FrameData
     * constructor.
     */
    private static int[] scratchBounds = new int[4];

    /**
     * Used only during loadAnim. Every reader pulls from this one static stream, so loads cannot
     * overlap; it is cleared afterwards.
     */
    private static DataInputStream animStream;

    AnimData() {
    }

    /**
     * Builds the composite frame for frameIndex once, using getFrameBounds with no mirroring, and
     * caches it; the FrameData receives the negated index, so index 5 becomes -5.
     */
    FrameData mirroredFrame(int frameIndex) {
        if (mirroredFrameCache == null) {
            mirroredFrameCache = new FrameData[getFrameCount()];
        }
        FrameData frame = mirroredFrameCache[frameIndex];
        if (frame == null) {
            getFrameBounds(frameIndex, 0, scratchBounds);
            frame = new FrameData(this, -frameIndex, scratchBounds);
            mirroredFrameCache[frameIndex] = frame;
        }
        return frame;
    }

    /**
     * Returns the cached piece-level frame, building it on first use from getFrameBoundsMirrored
     * with mirror 0; getFrameBounds calls this for each part it references.
     */
    public FrameData getFrame(int frameIndex) {
        if (frameCache == null) {
            frameCache = new FrameData[getSequenceCount()];
        }
        FrameData frame = frameCache[frameIndex];
        if (frame == null) {
            getFrameBoundsMirrored(frameIndex, 0, scratchBounds);
            frame = new FrameData(this, frameIndex, scratchBounds);
            frameCache[frameIndex] = frame;
        }
        return frame;
    }

    /**
     * Writes x, y, width and height of the box around every part of a composite frame. Each
     * referenced getFrame frame sits at its own offset plus the entry's dx and dy. The writes come
     * after the loop, so nested getFrame calls that reuse scratchBounds cannot disturb the result.
     * With zero parts, x and y stay at Integer.MAX_VALUE and the size is 0.
     */
    public void getFrameBounds(int frameIndex, int mirror, int[] bounds) {
        int partCount = getFramePartCount(frameIndex);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int startIndex = frameStarts[frameIndex] >>> 16;
        for (int pieceIndex = 0; pieceIndex < partCount; pieceIndex++) {
            // Packed entry: part index in the top 10 bits, then signed 10-bit dx and dy
            int packed = partData[startIndex + pieceIndex];
            int partIndex = packed >>> 22;
            // Shifting left and then arithmetic-right sign-extends a 10-bit field, so bits 12..21
            // holding 1023 give -1.
            int dx = packed << 10 >> 22;
            int dy = packed << 20 >> 22;
            FrameData frame = getFrame(partIndex);
            int baseX = frame.getOffsetX(mirror);
            int baseY = frame.getOffsetY(mirror);
            int x;
            int y;
            // With mirror set, the entry offset goes through mirrorX and mirrorY with zero size,
            // so flag 2 alone turns dx 7 into -7.
            if (mirror != 0) {
                x = baseX + mirrorX(dx, dy, 0, 0, mirror);
                y = baseY + mirrorY(dx, dy, 0, 0, mirror);
            } else {
                x = baseX + dx;
                y = baseY + dy;
            }
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x + frame.getWidth(mirror));
            maxY = Math.max(maxY, y + frame.getHeight(mirror));
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
        bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }

    /**
     * Bounding box of a piece-level frame. Each piece is a Gob placed at the Gob's own offset plus
     * the piece's dx and dy, then flipped by its flags XOR mirror. Flag 2 reflects across x = 0,
     * so a Gob at x 3 with width 10 ends up covering -13 to -3; flag 1 does the same for y.
     */
    public void getFrameBoundsMirrored(int frameIndex, int mirror, int[] bounds) {
        int span = frameSpans[frameIndex];
        int start = span >>> 16;
        int end = start + (span & 255);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        while (start < end) {
            int piece = pieceFlags[start++];
            // XOR lets the caller's mirror cancel a piece's own flip: piece flag 2 with mirror 2
            // gives 0.
            int flags = (piece & 3) ^ mirror;
            Gob part = parts[piece >>> 22];
            int x = part.offsetX + (piece << 10 >> 22);
            int y = part.offsetY + (piece << 20 >> 22);
            if ((flags & 2) != 0) {
                x = -(x + part.width);
            }
            if ((flags & 1) != 0) {
                y = -(y + part.height);
            }
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x + part.width);
            maxY = Math.max(maxY, y + part.height);
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
        bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
    }

    public int getFrameCount() {
        return frameStarts.length;
    }

    public int getSequenceCount() {
        return frameSpans.length;
    }

    public int getFramePartCount(int frameIndex) {
        return frameStarts[frameIndex] & 1023;
    }

    /**
     * Draws every piece of a span at x, y with the piece flags XOR mirror. Each shared Gob gets
     * its original offsets back once its piece is drawn, so other frames using it see no change.
     */
    public void paintFrame(Graphics graphics, int frameIndex, int x, int y, int mirror) {
        int span = frameSpans[frameIndex];
        int start = span >>> 16;
        int end = start + (span & 255);
        while (start < end) {
            int piece = pieceFlags[start++];
            int dx = piece << 10 >> 22;
            int dy = piece << 20 >> 22;
            Gob part = parts[piece >>> 22];
            // Shift the part temporarily by the piece offset while drawing it
            part.offsetX += dx;
            part.offsetY += dy;
            part.drawAt(graphics, x, y, (piece & 3) ^ mirror);
            part.offsetX -= dx;
            part.offsetY -= dy;
        }
    }

    public void setParts(Gob[] parts) {
        this.parts = parts;
    }

    /**
     * Reads, in order: the version byte, frame table, part values and fields, span table, flip
     * flags and piece fields, span sizes, pieceX, pieceY and durations. Every reader advances the
     * same stream, so this order must match the file. A wrong version is reported but reading goes
     * on. Any exception, including one for trailing bytes, is reported, and the partly filled
     * object is still returned.
     */
    static AnimData loadAnim(int animId) {
        AnimData anim = new AnimData();
        int i;
        try {
            animStream = Resources.openStream(animId);
            anim.animId = animId;
            int version = animStream.readByte();
            if (version != 3) {
                GameCanvas.reportError(null, "Attempted to load incompatible anim (rscID=" + animId + ")");
            }
            i = animStream.readChar();
            anim.frameStarts = new int[i];
            anim.frameTags = new int[i];
            int partTotal = readOffsets(anim.frameStarts);
            // Six more bits per frame go into bits 10..15, above the 10-bit count.
            for (int f = 0; f < i; f++) {
                anim.frameStarts[f] |= (readSignedInt() & 63) << 10;
            }
            anim.partKinds = new byte[partTotal];
            anim.partData = new int[partTotal];
            // Each packed value splits in two: the low byte goes to partKinds and the rest,
            // shifted down, goes to partData's low bits, so 300 gives kind 44 and data 1.
            for (int p = 0; p < partTotal; p++) {
                int b;
                anim.partKinds[p] = (byte) (b = readPackedInt());
                anim.partData[p] = b >> 8;
            }
            readPackedBits(anim.partData);
            char spanCount = animStream.readChar();
            anim.spanStarts = new char[spanCount];
            anim.frameSpans = new int[spanCount];
            int pieceTotal = readOffsets(anim.frameSpans);
            anim.pieceFlags = new int[pieceTotal];
            // Flip flags are stored four 2-bit values per byte
            for (int pieceFlag = 0, bit = 0; pieceFlag < pieceTotal; pieceFlag++) {
                // bit counts down 6, 4, 2, 0, so the first piece takes the top two bits: a byte of
                // 228 (binary 11100100) yields 3, 2, 1, 0.
                if (bit == 0) {
                    bit = 8;
                    i = readPackedInt();
                }
                bit -= 2;
                anim.pieceFlags[pieceFlag] = 3 & i >> bit;
            }
            readPackedBits(anim.pieceFlags);
            int span = 0;
            // Span sizes are ORed into frameSpans from bit 8, and their running sum gives each
            // span's start and the total length of pieceX and pieceY.
            for (int spanIndex = 0; spanIndex < spanCount; spanIndex++) {
                int spanSize = readPackedInt();
                anim.frameSpans[spanIndex] |= spanSize << 8;
                anim.spanStarts[spanIndex] = (char) span;
                span += spanSize;
            }
            anim.pieceX = new int[span];
            anim.pieceY = new char[span];
            int index = 0;
            // pieceX is built in three whole-array passes, highest field first, matching the
            // file's field-major layout.
            while (index < span) {
                anim.pieceX[index++] = readSignedInt() << 21;
            }
            index = 0;
            while (index < span) {
                anim.pieceX[index++] |= readSignedInt() << 21 >>> 11;
            }
            index = 0;
            while (index < span) {
                anim.pieceX[index++] |= readPackedInt();
            }
            index = 0;
            while (index < span) {
                anim.pieceY[index++] = (char) (readPackedInt() << 6);
            }
            index = 0;
            while (index < span) {
                anim.pieceY[index++] |= (char) readPackedInt();
            }
            char durationCount = animStream.readChar();
            anim.durations = new char[durationCount];
            for (int durationIndex = 0; durationIndex < durationCount; durationIndex++) {
                anim.durations[durationIndex] = (char) readPackedInt();
            }
            // Leftover bytes mean the layout did not match; throwing sends this to the catch
            // below.
            if (animStream.available() > 0) {
                throw new Exception("Whoops, the anim file was longer than we expected in reading ANIM_VERSION 3");
            }
        } catch (Exception ex) {
            GameCanvas.reportError(ex, "Anim data probably corrupted; was reading ANIM_VERSION 3");
        }
        // Cleared even after a failure, so the static field does not keep the stream.
        animStream = null;
        return anim;
    }

    // A byte value of 255 escapes to a following 16-bit value
    private static int readPackedInt() throws IOException {
        // Values 0..254 fit in one byte; at end of stream read returns -1, which is passed on
        // unchanged.
        int read = animStream.read();
        if (read == 255) {
            return animStream.readChar();
        }
        return read;
    }

    // A byte value of -128 escapes to a following signed 16-bit value
    private static int readSignedInt() throws IOException {
        // Values -127..127 fit in one byte.
        byte readByte = animStream.readByte();
        if (readByte == -128) {
            return animStream.readShort();
        }
        return readByte;
    }

    /**
     * Fills each slot with the running total of earlier values in the top 16 bits and its own
     * value in the low bits, then returns the grand total: values 2 and 3 give (0<<16)|2 and
     * (2<<16)|3 and return 5.
     */
    private static int readOffsets(int[] offsets) throws IOException {
        int sum = 0;
        int index = 0;
        while (index < offsets.length) {
            int value = readPackedInt();
            offsets[index++] = (sum << 16) | value;
            sum += value;
        }
        return sum;
    }

    /**
     * ORs three fields into every element in three separate passes: a 10-bit index into bits
     * 22..31, then a signed 10-bit value into bits 12..21, then another into bits 2..11. Bits
     * already in the array are kept.
     */
    private static void readPackedBits(int[] values) throws IOException {
        int length = values.length;
        for (int index = 0; index < length; index++) {
            values[index] |= readPackedInt() << 22;
        }
        for (int index = 0; index < length; index++) {
            values[index] |= (readSignedInt() << 22) >>> 10;
        }
        for (int index = 0; index < length; index++) {
            values[index] |= (readSignedInt() << 22) >>> 20;
        }
    }

    /**
     * Returns the x after a transform. With flag 4 the axes swap, so the result comes from y,
     * flipped by flag 1; otherwise it is x, flipped by flag 2. A flip maps a span of size s at p
     * to -(p + s), so x 3 with width 10 gives -13.
     */
    public static int mirrorX(int x, int y, int width, int height, int flags) {
        int result;
        if ((flags & 4) != 0) {
            result = (flags & 1) == 0 ? y : -(y + height);
        } else {
            result = (flags & 2) == 0 ? x : -(x + width);
        }
        return result;
    }

    /**
     * Companion of mirrorX: with flag 4 the result comes from x flipped by flag 2, otherwise from
     * y flipped by flag 1, so mirrorY(2, 7, 4, 0, 6) returns -6.
     */
    public static int mirrorY(int x, int y, int width, int height, int flags) {
        int result;
        if ((flags & 4) != 0) {
            result = (flags & 2) == 0 ? x : -(x + width);
        } else {
            result = (flags & 1) == 0 ? y : -(y + height);
        }
        return result;
    }
}
