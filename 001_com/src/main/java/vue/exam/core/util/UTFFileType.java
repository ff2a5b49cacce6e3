package vue.exam.core.util;

import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * Contains a list of common (standard) UTF file encoding types, as well as calculating the necessary byte offset to a file
 * in order to strip the file of its 'byte order mark' (BOM).
 * NOTE: The BOM of a UTF file is a non-printing character located at first position in the binary of the file. 
 * This character can effect the behavior of a String parser, so it is recommended for editors
 * and parsers to simply strip the bom from the binary when available.
 */
public enum UTFFileType
{
	UTF8("UTF-8", "UTF-8"),
	/**
	 * Both UTF-16 types share a short name; only the long name gives the byte order.
	 */
	UTF16BE("UTF-16", "UTF-16BE"),
	UTF16LE("UTF-16", "UTF-16LE");
	
	/**
	 * Up to 4 bytes are read, though the longest mark checked here is 3 bytes.
	 */
	private static final int BYTE_ORDER_MARK_SIZE = 4; 

    private String shortName;
    private String longName;

    UTFFileType(String shortName, String longName)
    {
    	if (shortName == null)
    	{
    		throw new IllegalArgumentException("Null: shortName");
    	}
    	if (longName == null)
    	{
    		throw new IllegalArgumentException("Null: longName");
    	}
        this.shortName = shortName;
        this.longName = longName;
    }

    /**
     * @param initialStream Stream that we will be reading the first 4 bytes from. Bytes that are not part
     *          of a BOM are pushed back onto the stream. This method does not close the stream.
     * @return A UTFFileType for the @param stream. This will never return null. It will return UTF8 if there is no BOM.
     * @throws IOException If there was a problem reading from or unreading to the stream. 
     */
    public static UTFFileType fromStream(PushbackInputStream initialStream) throws IOException
    {
        // The array starts zero-filled, so unfilled positions can never match a BOM lead byte.
        byte bom[] = new byte[BYTE_ORDER_MARK_SIZE];

        // read in the first bytes. if not enough are discovered default returned.
        int n = initialStream.read(bom, 0, bom.length);
        // read returns -1 at end of stream. That falls to the no-BOM branch, and nothing is
        // unread.
        int unread = 0;
        UTFFileType fileType = UTF8;
        
        if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF))
        {
            fileType = UTF8;
            // Only the bytes after the mark go back, e.g. n = 4 pushes back bom[3].
            unread = n - 3;
        }
        else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF))
        {
            fileType = UTF16BE;
            unread = n - 2;
        }
        else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE))
        {
            fileType = UTF16LE;
            unread = n - 2;
        }
        else
        {
            // Unicode BOM mark not found, unread all bytes
            unread = n;
        }

        if (unread > 0)
        {
            // The stream's pushback buffer must hold up to 4 bytes, or unread throws IOException.
            initialStream.unread(bom, (n - unread), unread);
        }
        else if (unread < -1)
        {
            initialStream.unread(bom, 0, 0);
        }

        return fileType;
    }
    
    public String getLongName()
    {
        return longName;
    }

    public String getShortName()
    {
        return shortName;
    }    
}
