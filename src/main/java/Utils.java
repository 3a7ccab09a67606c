/*
 * Static helpers: a garbage-collection request, an xor patch over byte data, and building an image
 * or data stream from a slice of a byte array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Utils
{
    public static void collectGarbage()
    {
        System.gc();
    }

    /** Xors aux over the data from offset on; nothing when aux is null */
    public static void applyPatch(byte[] aData, int anOffset, byte[] aux)
    {
        if (aux == null)
            return;

        // aData needs at least aux.length bytes from anOffset on, otherwise an
        // ArrayIndexOutOfBoundsException is thrown partway through.
        for (int i = 0; i < aux.length; i++)
            aData[anOffset + i] ^= aux[i];
    }

    public static Image createImage(byte[] aData, int anOffset, int aLength)
    {
        return Image.createImage(aData, anOffset, aLength);
    }

    public static DataInputStream openStream(byte[] aData, int anOffset, int aLength)
    {
        return new DataInputStream(new ByteArrayInputStream(aData, anOffset, aLength));
    }
}
