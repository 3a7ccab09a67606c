/*
 * Breaks a string into lines no wider than a pixel limit, measuring characters through the
 * CharFont, and stores each line as a start and end index into the text. setText must run before
 * the other calls, because they read the font, the line ranges and the widest-line width it leaves
 * behind. draw renders each range one line height below the previous one, optionally centred
 * against the widest line.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps a text in a CharFont and draws its lines one under another.
 */
public class TextRenderer
{
    private CharFont font;
    private String text = "";
    /**
     * Entry i of lineStarts and lineEnds holds the start and exclusive end index of line i; both
     * grow together in addLine.
     */
    private int[] lineStarts = new int[16];
    private int[] lineEnds = new int[16];
    private int lineCount;
    /**
     * Pixel width of the widest stored line, used as the block width when centring.
     */
    private int textWidth;

    public TextRenderer(Game aGame)
    {
    }

    public void setText(CharFont aFont, String aText, int aMaxWidth)
    {
        font = aFont;
        text = aText;
        lineCount = 0;
        textWidth = 0;

        int lLength = aText.length();
        int lStart = 0;

        while (lStart < lLength)
        {
            // Skipping spaces first means no line starts with a space, and because lEnd always
            // stops at a word's end, none ends with one either.
            while (lStart < lLength && aText.charAt(lStart) == ' ')
                lStart++;

            if (lStart == lLength)
                break;

            // Take words while the line still fits; a single long word stands alone
            int lEnd = nextWordEnd(lStart);
            // Interior spaces count toward the width: with ten-pixel characters and a limit of 50,
            // "ab cd" takes "ab" (20), then tests 0 to 5 (50), which fits, so one line holds both
            // words.
            while (lEnd < lLength && widthOf(lStart, nextWordEnd(lEnd)) <= aMaxWidth)
                lEnd = nextWordEnd(lEnd);

            addLine(lStart, lEnd);
            lStart = lEnd;
        }
    }

    /**
     * Returns text.length() when only spaces remain after aFrom.
     */
    private int nextWordEnd(int aFrom)
    {
        int i = aFrom;

        while (i < text.length() && text.charAt(i) == ' ')
            i++;
        while (i < text.length() && text.charAt(i) != ' ')
            i++;

        return i;
    }

    private int widthOf(int aStart, int anEnd)
    {
        int lWidth = 0;

        for (int i = aStart; i < anEnd; i++)
            lWidth += font.charWidth(text.charAt(i));

        return lWidth;
    }

    private void addLine(int aStart, int anEnd)
    {
        if (lineCount == lineStarts.length)
        {
            // Doubling keeps growth rare: 16 lines become 32, then 64.
            int[] lStarts = new int[lineCount * 2];
            int[] lEnds = new int[lineCount * 2];
            System.arraycopy(lineStarts, 0, lStarts, 0, lineCount);
            System.arraycopy(lineEnds, 0, lEnds, 0, lineCount);
            lineStarts = lStarts;
            lineEnds = lEnds;
        }

        lineStarts[lineCount] = aStart;
        lineEnds[lineCount++] = anEnd;
        textWidth = Math.max(textWidth, widthOf(aStart, anEnd));
    }

    public int getTextWidth()
    {
        return textWidth;
    }

    public int getLineHeight()
    {
        return font.getHeight();
    }

    public int getLineCount()
    {
        return lineCount;
    }

    /** Draws the lines from x,y down; with HCENTER each line is centred in the block's width */
    public void draw(Graphics g, int x, int y, int anAnchor)
    {
        for (int i = 0; i < lineCount; i++)
        {
            int lX = x;

            if ((anAnchor & Graphics.HCENTER) != 0)
                lX += (textWidth - widthOf(lineStarts[i], lineEnds[i])) / 2;

            font.drawText(g, text, lineStarts[i], lineEnds[i] - lineStarts[i], lX, y + i * getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
