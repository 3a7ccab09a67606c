/*
 * Holds a table of strings read from one byte block: a 16-bit count, then for each string a 16-bit
 * length and its bytes. The constructor packs all text bytes into one array and stores each start
 * offset plus a closing end offset, so a string's length is the gap to the next offset. getString
 * and getText decode a string when asked through decodeInto, which copies leading ASCII bytes as
 * they are and decodes one-, two- and three-byte UTF-8 sequences after that.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class Labels
{
    private int textCount;
    private int[] textOffsets;
    private char[] textChars;
    private byte[] textBytes;
    private static StringBuffer scratch;
    
    public Labels (int aResourceId)
    {
        this(Resources.getBytes(aResourceId));
    }
           
    public Labels (byte[] aData)
    {
        this(new DataInputStream(new ByteArrayInputStream(aData)), aData.length);
    }
   
    public Labels (DataInputStream aStream, int aSize)
    {
        try
        {        
            // The count is read unsigned and increased by one to size the offset table with a
            // closing entry, then decreased again before the loop.
            textCount = aStream.readChar() + 1;
            
            // Blocks up to 65535 bytes store offsets in a char array, since each offset then fits
            // in 16 bits; larger blocks use ints.
            if (aSize <= 65535)
                textChars = new char[textCount];
            else 
                textOffsets = new int[textCount];
        
            // The header is 2 bytes for the count plus 2 per string, which equals textCount << 1
            // with the extra entry: a 30-byte block of 3 strings leaves 30 - 8 = 22 text bytes.
            textBytes = new byte[aSize - (textCount << 1)];
        
            textCount--;
        
            int lOffset = 0;
            int i;
            for (i = 0; i < textCount; i++)
            {
                if (textChars != null)
                    textChars[i] = (char) lOffset;
                else 
                    textOffsets[i] = lOffset;

                short lTextLen = aStream.readShort();

                // An empty string reads nothing and leaves the next offset equal to its own.
                if (lTextLen > 0)
                    aStream.readFully(textBytes, lOffset, lTextLen);

                lOffset += lTextLen;
            }
            
            // The closing entry marks the end of the last string.
            if (textChars != null)
                 textChars[i] = (char) lOffset;
            else
                 textOffsets[i] = lOffset;
        }
        catch (Exception ex)
        {
            // Failures are reported rather than thrown, so the tables may be left partly filled.
            GameCanvas.reportError(ex, "new Labels()");            
        }
    }
    
    public String getString (int aTextId)
    {
        int lLen = lengthOf (aTextId);
        
        StringBuffer s;
        
        // Strings up to 128 chars reuse one static buffer that getText clears first; the returned
        // String is not changed by later reuse.
        if (lLen <= 128)
        {
            if (scratch == null)
                scratch = new StringBuffer();
                        
            s = scratch;
        }
        else
            s = new StringBuffer(lLen);
        
        return getText (aTextId, s).toString();        
    }
    
    public StringBuffer getText (int aTextId, StringBuffer aText)
    {
        aText.setLength(0);        
        return getText (aTextId, aText, 0);        
    }
    
    /**
     * aTextOffset is the insert position, so decoded text can go inside existing buffer content.
     */
    public StringBuffer getText (int aTextId, StringBuffer aText, int aTextOffset)
    {
        int lOffset = offsetOf (aTextId);
        int lLen = lengthOf (aTextId);
        
        try
        {
            decodeInto(textBytes, lOffset, lLen, aText, aTextOffset);
        }            
        catch (Exception ex)
        {
            GameCanvas.reportError(ex, "Labels.getText textId:" + aTextId);
        }
        return aText;        
    }

    private int offsetOf (int aLabelIndex)
    {
        if (textChars != null)
            return  (int) textChars[aLabelIndex];
        else
            return  textOffsets[aLabelIndex];
    }

    private int lengthOf (int aLabelIndex)
    {
        int lResult;        
        
        if (textChars != null)
        {
            // The last string's length uses the closing entry as its end.
            lResult = textChars[aLabelIndex+1] - textChars[aLabelIndex];

            if (textChars[0] != 0)
                lResult -= 2;
        }
        else
        {
            lResult = textOffsets[aLabelIndex+1] - textOffsets[aLabelIndex];

            if (textOffsets[0] != 0)
                lResult -= 2;
        }
        
        return lResult;
    }
    
    public static void decodeInto(byte[] aData, int anOffset, int aLen, 
                                  StringBuffer aStringBuffer, int anInsertIndex)  
    {
        int lIdx = 0;
        int lChar;
        
        // Leading bytes up to 127 are inserted directly, so a pure ASCII string never reaches the
        // switch.
        while (lIdx < aLen && (0xFF & aData[anOffset + lIdx]) <= 127) 
            aStringBuffer.insert(anInsertIndex++, (char)(0xFF & aData[anOffset + lIdx++]));

        while (lIdx < aLen)
        {
            int lNextByte;
            int lLastByte;
            
            // Convert UTF8 to char
            
            switch ((lChar = 0xFF & aData[anOffset + lIdx++]) >> 4) 
            {
                // Cases are the top four bits of the lead byte: 0 to 7 keep the byte as a char, 12
                // and 13 join 5 + 6 bits from two bytes, 14 joins 4 + 6 + 6 bits from three,
                // anything else becomes char 0; e.g. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;
                case 12: 
                case 13: 
                    lNextByte = 0xFF & aData[anOffset + lIdx++];
                    lChar = (char)(((lChar & 0x1F) << 6) | ((lNextByte & 0x3F) << 0));
                    break;
                case 14:
                    lNextByte = 0xFF & aData[anOffset + lIdx++];
                    lLastByte = 0xFF & aData[anOffset + lIdx++];
                    lChar = (char)(((lChar & 0x0F) << 12) | ((lNextByte & 0x3F) << 6) | ((lLastByte & 0x3F) << 0));
                    break;
                default:
                    lChar = 0;
                    break;
            }
            
            // The insert index advances with each char, keeping decoded text in order.
            aStringBuffer.insert(anInsertIndex++, (char)lChar);
        }
    }
}
