/*
 * Builds a printable hex dump: a title line, then rows of 16 bytes. Each row has an offset, the
 * hex bytes, a tab and a text column. The two-argument overload uses the full array length and
 * handles a null array itself.
 */
package brilavio.fw.util;

public class HexDump
{
    public static String hexDump(byte[]bData,int nLength,String sTitle)
    {
        int i   = 0;
        int pos = 0; 
        String sResult= sTitle+"\r\n";
        String sLineBody;
        // Prints the offset as high and low 16-bit halves, so 65552 shows as 0001:0010.
        sResult+= String.format("%04x:%04x", (pos / 65536),(pos % 65536));
        sResult+= "\t";
        if (bData!= null)
        {    
            sLineBody="";
            // nLength must not exceed bData.length, or indexing throws.
            for (i=0; i<nLength; i++)
            {
                sResult+= String.format("%02x ",bData[i]&0xFF);
                // Bytes from 0x80 up are negative here, so they fail the first test and show as
                // '.'.
                sLineBody+=(bData[i] >= 0x20 && bData[i] <= 0x7E) ? (char)bData[i]: '.';
                pos++;
                // After every 16 bytes, the row is closed and the next offset is started. An exact
                // multiple of 16 therefore ends with an offset line that has no bytes.
                if ((pos % 16) == 0)
                {    
                    sResult+= "\t";
                    sResult+= sLineBody;
                    sResult+="\r\n";
                    sResult+= String.format("%04x:%04x", (pos / 65536),(pos % 65536));
                    sResult+= "\t";
                    sLineBody="";
                }
            }    
            if (sLineBody !=null && !sLineBody.isEmpty())
            {
                // Pads the last short row with three spaces per missing byte, so its text column
                // lines up.
                while ((pos % 16) != 0)
                {
                    pos++;
                    sResult+= "   ";
                }    
                    
                sResult+= "\t";
                sResult+= sLineBody;
            }    
        }
        else
        {    
            sResult+= " is NULL";
        }    
        sResult+="\r\n";
        return(sResult);
    }
    
    public static String hexDump(byte[]bData,String sTitle)
    {
        String sResult = null;
        
        if (bData != null)
        {
            sResult = hexDump(bData,bData.length,sTitle);
        }
        else
        {
            sResult=sTitle+" is NULL ..."+"\r\n";
        }
        
        return(sResult);
    }    
}
