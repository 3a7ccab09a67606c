/*
 * Static entry points that look up resources by id: images, raw bytes, type codes and streams are
 * all served by one shared PackReader, while animations go to AnimData. loadParts builds gob sets
 * by reading a count, filling each Gob from ten shorts, then handing the same stream, just past
 * the image id, to Gob.loadImages.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images, bytes, animations and gob sets from the resource packs through one PackReader.
 */
public class Resources
{
    private static final PackReader reader = new PackReader();

    public static Image getImage(int aResourceId)
    {
        return loadImage(aResourceId, null);
    }

    public static Image loadImage(int aResourceId, byte[] auxBuffer)
    {
        return reader.loadImage(aResourceId, auxBuffer);
    }

    public static byte[] getBytes(int aResourceId)
    {
        return reader.readResource(aResourceId);
    }

    public static byte getType(int aResourceId)
    {
        return reader.typeOf(aResourceId);
    }

    public static DataInputStream openStream(int aResourceId)
    {
        return reader.openStream(aResourceId);
    }

    public static AnimData loadAnimation(int aResourceId)
    {
        return AnimData.loadAnim(aResourceId);
    }

    /**
     * A gob set: char count, count times ten shorts in Gob.setData's order, then the char id of the image.
     */
    public static Gob[] loadParts(int aResourceId)
    {
        Gob[] lGobs = null;

        try
        {
            DataInputStream lIs = openStream(aResourceId);
            // readChar is unsigned, so the count ranges from 0 to 65535.
            lGobs = new Gob[lIs.readChar()];
            // This ten-short buffer is refilled for each gob and passed to setData each time.
            short[] lData = new short[10];

            for (int i = 0; i < lGobs.length; i++)
            {
                for (int j = 0; j < lData.length; j++)
                    lData[j] = lIs.readShort();

                lGobs[i] = new Gob();
                lGobs[i].setData(lData);
            }

            Gob.loadImages(lGobs, lIs.readChar(), null, lIs);
        }
        catch (Exception ex)
        {
            // After any failure lGobs is returned as it stands: null if the count was never read,
            // otherwise an array whose unfilled slots are null.
            GameCanvas.reportError(ex, "Loading gob set" + PackReader.describe(aResourceId));
        }

        return lGobs;
    }
}
