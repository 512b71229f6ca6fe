package main;

import java.io.DataInputStream;
import java.io.IOException;

public class Utf8
{
    // *** CUSTOMIZATION ***
    //
    // If you want all your UTF-encoded strings to be completely safe for interchange, you must strictly enforce the format.
    // You'll not be able to read data written by others who didn't strictly enforce it. 
    
    static final boolean STRICTLY_CHECK_FORMAT = true; // throw an error if format doesn't strictly comform to UTF-8 (default: true) 
    static final boolean ALLOW_NORMAL_UTF8  = true;      // true = allow valid UTF-8, false to not allow it.  I can't think of a reason ever to set it false. (default: true) 
    static final boolean ALLOW_PSEUDO_UTF8  = false;      // True will allow form EF BB BF instead of BOM FF FE (default: false)
    /**
     *  process Utf-8 input, with no dependency on DataInputStream.readUTF
     *  warning the behaviour is different: any byte (rather than 2 bytes) specifies the words.
     *  @param p_din a DataInputStream (any InputStream will do) 
     *  return the byte read after the end of line, or -1 at end of input
     *  exception throws exception if the Utf-8 input does not conform to spec.
     *  format:
     *    UCS-4 range (hex.)           UTF-8 octet sequence (binary)
     *  0000 0000-0000 007F   0xxxxxxx
     *  0000 0080-0000 07FF   110xxxxx 10xxxxxx
     *  0000 0800-0000 FFFF   1110xxxx 10xxxxxx 10xxxxxx
     *  0001 0000-001F FFFF   11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
     *  0020 0000-03FF FFFF   111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
     *  0400 0000-7FFF FFFF   1111110x 10xxxxxx ... 10xxxxxx
     *  @param p_strbuffer pre-allocated StringBuffer big enough for line
     */
    public static int readUtf8( DataInputStream p_din, StringBuffer p_strbuffer ) throws IOException
    {
        p_strbuffer.setLength( 0 );  // clear out previous contents
        byte current = -1;
        int iRead;
        // Casting to byte maps 0x80..0xFF to negative values, which is what the checks below test
        // on. The end of input is told by the int that read returns, so a 0xFF byte is not taken
        // for it.
        while (( iRead = p_din.read()) != -1) 
        {
            current = (byte)iRead;
            if (current == '\n') 
            {   // end of line found
                current = (byte)p_din.read();   // read & return char that stopped the scan
                break;    
            }
            else if ( current >= 0 )
            {   // simple ascii
                p_strbuffer.append( (char)current );
            }
            else 
            {   // multi-byte code
                byte next = (byte)p_din.read();
                // Below -32 means a lead byte under 0xE0, i.e. 110xxxxx or a bare continuation
                // byte. Bytes of 0xE0 and above, including 4-byte lead bytes, take the 3-byte
                // path.
                if ( current < -32 )
                {   // 2 byte code
                    char ch = (char)(( (current & 0x1f) << 6 ) | (next & 0x3f ));
                    p_strbuffer.append( ch );
                    if ( ALLOW_PSEUDO_UTF8 && current == (byte)'\357' && next == (byte)'\273' )
                    {   // FF FE is non char.
                        if ( STRICTLY_CHECK_FORMAT )
                        {
                            byte nextNext = (byte)p_din.read();
                            if ( nextNext != (byte)'\277' )
                            {   // incomplete BOM
                                throw new RuntimeException( "incomplete BOM" );
                            }
                        }
                    }
                    else if ( ALLOW_NORMAL_UTF8 )
                    {   // it is real UTF-8, not 3-byte BOM FF FE
                        if ( STRICTLY_CHECK_FORMAT )
                        {
                            if ( ( current & 0xe0 ) != 0xc0 || 
                                 ( next &    0xc0 ) != 0x80 )
                            {
                                throw new RuntimeException( "invalid marker bits for double byte char" );
                            }
                            // Overlong check: for example C0 80 decodes to 0 and is rejected.
                            if ( ch < 128 )
                            {   // could have done it in a single byte.
                                throw new RuntimeException( "encountered double byte char that should have been single byte" );
                            }
                            else if ( ch > 0x7ff )
                            {   // could have done it in a 3 byte.
                                throw new RuntimeException( "encountered double byte char that should have been triple byte" );
                            }
                        }
                    }
                    else
                    {
                        throw new RuntimeException( "instead of JEdit junk, input file must be UTF-8" );
                    }
                }
                else
                {   // 3 byte code
                    byte nextNext = (byte)p_din.read();
                    // Example: E2 82 AC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
                    char ch = (char)(( (current & 0x0f) << 12 ) | (( next & 0x3f ) << 6 ) | ( nextNext & 0x3f ));
                    p_strbuffer.append( ch );
                    if ( STRICTLY_CHECK_FORMAT )
                    {
                        if ( ( current & 0xf0 ) != 0xe0 ||
                             ( next &    0xc0 ) != 0x80 ||
                             ( nextNext& 0xc0 ) != 0x80 )
                        {
                            throw new RuntimeException( "invalid marker bits for triple byte char" );
                        }
                        if ( ch < 0x800 )
                        {   // could have done it in fewer bytes.
                            throw new RuntimeException( "encountered triple byte char that should have been fewer bytes" );
                        }
                    }
                }
            }
        }// end while
        return (iRead == -1) ? -1 : current;
    }
}
