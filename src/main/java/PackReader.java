/*
 * Loads resource packs from the application's resources and serves single resources out of them. A
 * resource id carries the pack number from bit 10 up and the index inside the pack in its low 10
 * bits; each accessor first calls activate, which loads the pack when that number is nonzero and
 * differs from activePack. A pack starts with a version and size-width byte, a resource count,
 * each resource's size and one type byte per resource, then, in memory mode, one data block with
 * all resources back to back, so an offset is the sum of the sizes before it. activePack is static
 * and shared, while the tables belong to the instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PackReader
{    
   /**
    * -1 means no pack; load sets 0 while parsing, and activate stores the pack number only after a
    * load that left sizes in place.
    */
   protected static int activePack = -1;        

   private static final int RESOURCE_PACK_VERSION = 4;
   private static final int MAX_RESOURCES = 1023;
   private static final int MAX_RESOURCE_SIZE = 8388608;
   private static final int MAX_PACK_SIZE = 67108864;

   /**
    * useMemory makes load read the data block; inMemory makes readers take resources from it.
    * openPack sets both.
    */
   protected boolean useMemory;
   protected boolean inMemory;
   protected int[] sizes ;
   protected byte[] data ;
   protected byte[] types ;
        private static final String PCK_EXTENSION = "rp";   
        private static StringBuffer nameBuffer = new StringBuffer(8);
	
    /**
     * Utils.applyPatch runs over the resource bytes at its offset both before and after the image
     * is created, with the same auxBuffer.
     */
    public Image loadImage (int aResourceId, byte[] auxBuffer)
    {
        activate(aResourceId);
        aResourceId &= 0x3FF;
        Image lImage = null;
                
        byte[] lData = bytesOf(aResourceId);
        int lOffset = offsetOf(aResourceId);
        
        Utils.applyPatch(lData, lOffset, auxBuffer);
        lImage = Utils.createImage(lData, lOffset, sizes[aResourceId]);
        
        Utils.applyPatch(lData, lOffset, auxBuffer);        
        return lImage;                
    }
        
    /**
     * Returns a new array of exactly the resource's size, copied from the in-memory block or read
     * from the pack's part file.
     */
    public byte[] readResource(int aResourceId)
  {        
            activate(aResourceId);
            
            aResourceId &= 0x3FF;
            
            Utils.collectGarbage();
            byte[] lData = new byte[sizes[aResourceId]];
            
            if (inMemory)
                System.arraycopy(data, offsetOf(aResourceId), lData, 0, lData.length);
            else
                readInto (aResourceId, lData);
            
            return lData;
  }

 /**
  * The part file path comes from the active pack and the resource index; any read failure becomes
  * a RuntimeException, and the stream is closed either way.
  */
 protected void readInto (int aResourceId, byte[] aBytes)
  {
      DataInputStream is = openFile(path(activePack, aResourceId));
      
      try
      {
          is.readFully(aBytes, 0, aBytes.length);
      }
      catch (Exception ex)
      {
          throw new RuntimeException(ex.toString());
      }
      finally
      {
          try { is.close(); } catch (Exception _ex) {}
      }
  }

            /**
             * The stream covers only this resource's slice of the bytes from bytesOf.
             */
            public DataInputStream openStream (int aResourceId)
        {
            activate(aResourceId);
            
            aResourceId &= 0x3FF;
            
            return Utils.openStream(bytesOf(aResourceId), offsetOf(aResourceId), sizes[aResourceId]);
        }    
            
    /**
     * Sums the sizes of all earlier resources: with sizes {10, 20, 5}, index 2 gives 20 + 10 = 30.
     * Outside memory mode it is 0, since bytesOf then returns an array holding just that resource.
     */
    public int offsetOf(int aResourceId) 
    {
        activate(aResourceId);
        
        int lOffset = 0;
            
        aResourceId &= 0x3FF;
            
        if (inMemory)
        {
            while (--aResourceId >= 0)
                lOffset += sizes[aResourceId]; 
        }
        
        return lOffset;
    }

/**
 * Both checks report but do not stop, so the types array is indexed afterwards anyway.
 */
public byte typeOf(int aId)        
    {
        activate(aId);
   
        aId &= 0x3FF;
        
        if (activePack < 0)        
            GameCanvas.reportError(null, "There is no active resource pack");
        
        if (types.length <= aId)
            GameCanvas.reportError(null, "Resources.getType id:" + aId + " > the number of available resources");
        
        return types[aId];
    }
 
 	/**
 	 * Ids below 1024 have no pack bits, so the active pack is added: activePack 2 and id 5 give
 	 * 2053, shown as pack 2, file 5. Pack 0 shows only the id.
 	 */
 	public static String describe(int resourceId)
	{
            if (activePack != -1 && resourceId < 1024)
                resourceId |= (activePack << 10); 
            
            int lPackId = resourceId >> 10;
            
            String lDescription =  " resourceId:" + resourceId; 
                
            if (lPackId != 0)
                lDescription += " (pack:" + lPackId + ", file:" + (resourceId & 0x3FF) + ")";
            
            return lDescription;
	}

    /**
     * In memory mode this is the whole shared block, so callers must add offsetOf; otherwise it is
     * a fresh array starting at the resource.
     */
    public byte[] bytesOf(int aId) 
    {
        activate(aId);
        
        if (inMemory)
            return data;        
        
        return readResource(aId);
    }
        
       /**
        * Takes a full resource id: shifting by 10 leaves the pack number, and pack 0 keeps
        * whatever pack is loaded.
        */
       public void activate(int aPackId)
    {
        aPackId >>= 10;
        
        if (aPackId != 0 && aPackId != activePack)
        {
            // The old pack is cleared before the new one is read, so two packs are not held at
            // once.
            clear();            
                                        
            if (aPackId > 0)
            {                                
                try
                {
                    Utils.collectGarbage();
                    DataInputStream lIs = openPack(aPackId);
                                        
                    if (lIs != null)
                    {
                        load(lIs);
                        lIs.close();     
                    }
                                          
                    lIs = null;

                    Utils.collectGarbage();
                    Utils.collectGarbage();
                }
                catch (Exception ex)
                {            
                    GameCanvas.reportError(ex, "Activating resource pack RP" + aPackId + "." + PCK_EXTENSION);
                }
                
                // only a pack that loaded is active, so a failed one is tried again
                if (sizes != null)
                    activePack = aPackId;
            }
        }
    }
    
        void onReset() {}
        
    public boolean load(DataInputStream aDataInputStream)
    {         
        clear();   
        
        // Set to 0 during parsing; clear sets -1 again on failure.
        activePack = 0;
        
        boolean lSuccess = true;
        
        try
        {
            int i;
            
            int b = aDataInputStream.read();
            
            if (b < 0)
                throw new java.lang.Exception("End of resource pack stream reached on first byte");
            
            // The high nibble is the version, with 0 read as 3, and only 4 passes. The low bit
            // picks the size width: 0x41 gives version 4 and (1 + 1) << 1 = 4 bytes per size, 0x40
            // gives 2.
            int lVersion = (b >> 4);
            
            if (lVersion == 0)
                lVersion = 3;

            if (lVersion != RESOURCE_PACK_VERSION)
            {
                String lMessage = "" + lVersion;
                
                if (lVersion == 3)
                    lMessage = "1, 2 or 3";
                
                throw new java.lang.Exception("Decoding a resource pack of version:" + lMessage + " with build decoder of RESOURCE_PACK_VERSION:" + RESOURCE_PACK_VERSION);
            }
            
            int lSizeBytes = (1 + (b & 1)) << 1;            
            // The count is unsigned 16-bit and is limited to 1023, which fits the 10-bit index in
            // a resource id.
            char lCount = aDataInputStream.readChar();
            
            if (lCount < 0 || lCount > MAX_RESOURCES)
                throw new java.lang.Exception("Pack has an invalid number of resources:" + (int) lCount);
            
            byte[] lBytes = new byte[lSizeBytes * lCount];
            aDataInputStream.readFully(lBytes);            
            
            sizes = new int[lCount];
            
            int lPackSize = 0;            
            int lByteOffset = 0;
            
            for (i = 0; i < lCount; i ++) 
            {                 
                // Sizes are big-endian: two bytes 0x01 0x2C give (1 << 8) | 0x2C = 300.
                for (int j = lSizeBytes - 1; j >= 0; j--)
                     sizes[i] |= ((0xFF & (int)lBytes[lByteOffset++]) << (j << 3));
                
                 lPackSize += sizes[i];
                 
                 // Each size is capped at 8 MiB and the running total at 64 MiB.
                 if (sizes[i] < 0 || sizes[i] > MAX_RESOURCE_SIZE)
                     throw new java.lang.Exception("Pack resource size:" + sizes[i] + " is negative or exceeds maximum size of " + MAX_RESOURCE_SIZE);
                     
                 if (lPackSize < 0 || lPackSize > MAX_PACK_SIZE)
                     throw new java.lang.Exception("Pack size:" + lPackSize + " is negative" + " or exceeds maximum size of " + MAX_PACK_SIZE);
            }

            types = new byte[lCount];
            aDataInputStream.readFully(types);
            
            // check for unsupported types, eg jng

            for (i = 0; i < lCount; i ++)
            {
                if (types[i] == -10)
                    throw new java.lang.Exception("Trying to decode a resource pack using JNG format, JNG is not supported by this implementation");
            }
            
            // The data block is preceded by its int length.
            if (useMemory)
            {
                data = new byte[aDataInputStream.readInt()];
                aDataInputStream.readFully(data);
            }
        }
        catch (Exception ex)
        {
            // Any failure clears the tables, so activate sees sizes as null.
            GameCanvas.reportError(ex, "Loading a resource pack");
            clear();
            lSuccess = false;
        }
        
        return lSuccess;
    }
    
      /**
       * Also resets activePack to -1 and runs the onReset hook, which does nothing here.
       */
      public void clear ()
  {
        sizes = null;
        types = null;
        data = null;
        activePack  = -1;
       onReset();
       Utils.collectGarbage();
  }
      
	/**
	 * Reads from the class's resources; a missing file is reported and null is returned.
	 */
	public DataInputStream openFile(String aFilePath)
	{
            DataInputStream d = null;
            
            InputStream lIs = getClass().getResourceAsStream(aFilePath);
                        
            if (lIs == null)
                GameCanvas.reportError(null, "Fatal error: getStreamFromFile(" + aFilePath + ") = null");
                                    
            if (lIs != null)
                d = new DataInputStream(lIs); 

            return d;
	}

	/**
	 * Both flags are set before opening, so load reads the whole data block into memory.
	 */
	public DataInputStream openPack(int aPackId)
	{
            inMemory = true;
            useMemory = true;
            return openFile(path(aPackId, -1));
	}
        
    protected String path(int aPack, int aPartId)
    {
        return path(aPack, aPartId, null);
    }

    /**
     * Builds "/RP", the pack number, "part" and the part number when aPartId is not -1, then "."
     * and the extension, "rp" by default. nameBuffer is static and reused, so the result is taken
     * out with toString.
     */
    protected String path(int aPack, int aPartId, String aExtension)
    {
        nameBuffer.setLength(0);
        nameBuffer.append('/');

        // Pack name
        nameBuffer.append("RP");
        GameCanvas.appendNumber(nameBuffer, aPack);

        // Part
        if (aPartId != -1)
        {
            nameBuffer.append("part");
            GameCanvas.appendNumber(nameBuffer, aPartId);
        }

        nameBuffer.append('.');
        if (aExtension == null)
            aExtension = PCK_EXTENSION;
        nameBuffer.append(aExtension);

        return nameBuffer.toString();
    }    
}
