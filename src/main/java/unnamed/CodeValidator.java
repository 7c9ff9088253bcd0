/*
 * Builds SMS billing codes from the text resource "/dcn.bin": readConfig loads it, findConfigValue
 * picks a "key:value" line, and decodeCode turns the stored value into a code template or a
 * destination. A template holds a '|' where caller ids are inserted, and a value holding ';' lists
 * several entries of which one is picked by the clock. lookup can also pack ids into a
 * five-character base-62 field through encodeChannel and stripZeroBytes. No state is kept, so each
 * call rereads the resource.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class CodeValidator
{
	/**
	 * Returns {destination, code}; the code is the template text before '|', the four ids, the
	 * text after '|', "-" and unitPrice, so template "AB|CD", ids "1","2","3","4" and price "5"
	 * give "AB1234CD-5".
	 */
	public static String[] lookupWithFee( final String cpId, final String gameId, final String channelId, final String serverId, final String unitPrice )
	{
		try
		{
			final String config = readConfig();
			String freeCode = decodeCode( findConfigValue( config, "DJFreeCode" ) );
			String freeDest = decodeCode( findConfigValue( config, "DJFreeDest" ) );
			// A ';' at index 0 does not count. Both lists share one clock-based index, e.g. with 3
			// entries a clock of 1000 ms gives 1000 % 3 = 1, the second entry, so the destination
			// list must be at least as long as the code list.
			if ( freeCode.indexOf( ';' ) > 0 )
			{
				final String[] codeList = split( freeCode, ";" );
				final String[] destList = split( freeDest, ";" );
				final int idx = ( int ) ( System.currentTimeMillis() % codeList.length );
				freeCode = codeList[ idx ];
				freeDest = destList[ idx ];
			}
			final int sep = freeCode.indexOf( '|' );
			final String codeResult = new StringBuffer().append( freeCode.substring( 0, sep ) ).append( cpId ).append( gameId ).append( channelId ).append( serverId ).append( freeCode.substring( sep + 1 ) ).append( "-" ).append( unitPrice ).toString();
			return new String[]
					{
						freeDest, codeResult
					};
		}
		catch ( Exception e )
		{
			// Every failure above, such as a missing key reaching decodeCode as null or a template
			// with no '|', becomes this one exception.
			throw new IllegalArgumentException( "\u672a\u627e\u5230\u514d\u8d39\u4ee3\u7801\uff01" );
		}
	}

	/**
	 * Returns {destination, code, slot "1" or "2", description, "true" or "false"}. Only
	 * IOException is converted here; the no-code exception and errors from bad entries or from
	 * encodeChannel pass out unchanged.
	 */
	public static String[] lookup( final String cpId, final String gameId, final String channelId, final String serverId )
	{
		try
		{
			final String config = readConfig();
			final String code1Raw = findConfigValue( config, "DJSMSCode1" );
			final String code2Raw = findConfigValue( config, "DJSMSCode2" );
			if ( ( code1Raw == null || code1Raw.length() == 0 ) && ( code2Raw == null || code2Raw.length() == 0 ) )
			{
				throw new IllegalArgumentException( "\u5fc5\u987b\u63d0\u4f9b\u81f3\u5c11\u4e00\u4e2a\u6536\u8d39\u4ee3\u7801\uff01" );
			}
			boolean useSec;
			// Slot 1 is used when slot 2 has no code, or when both have codes and the clock's last
			// digit is 7, 8 or 9, about three calls in ten; otherwise slot 2 is used, which the
			// check above guarantees has a code.
			if ( ( code2Raw == null || code2Raw.length() <= 0 || System.currentTimeMillis() % 10L >= 7L ) && code1Raw != null && code1Raw.length() != 0 )
			{
				useSec = false;
			}
			else
			{
				useSec = true;
			}
			boolean sendable0 = false;
			String code = null;
			String dest = null;
			String codeDesc = null;
			if ( !useSec )
			{
				code = decodeCode( code1Raw );
				dest = decodeCode( findConfigValue( config, "DJSMSDest1" ) );
				codeDesc = findConfigValue( config, "DJSMSDesc1" );
				String type = findConfigValue( config, "DJSMSShortCode1" );
				// A ShortCode value of "1" selects the base-62 layout; with several entries the
				// ShortCode list is read at the same index as the codes, so it must not be
				// shorter.
				boolean isLegacy = "1".equals( type );
				if ( code.indexOf( ';' ) > 0 )
				{
					final String[] codeList = split( code, ";" );
					final String[] destList = split( dest, ";" );
					final String[] descList = split( codeDesc, ";" );
					final int idx = ( int ) ( System.currentTimeMillis() % codeList.length );
					if ( type != null && type.length() > 0 )
					{
						type = split( type, ";" )[ idx ];
						isLegacy = "1".equals( type );
					}
					code = codeList[ idx ];
					dest = destList[ idx ];
					codeDesc = descList[ idx ];
				}
				// A destination starting with 'X' or 'x' has that marker dropped from the returned
				// destination, and the code is then only the template text before '|', with no
				// ids.
				sendable0 = dest.toUpperCase().startsWith( "X" );
				final int sep = code.indexOf( '|' );
				String codeResult;
				if ( sendable0 )
				{
					codeResult = code.substring( 0, sep );
				}
				else if ( isLegacy )
				{
					// This layout ignores channelId and serverId and encodes cpId, gameId and the
					// text after '|': "AB|05" with ids "1" and "2" gives 1205 = 19*62 + 27, i.e.
					// "JR", padded to "000JR", so the code is "AB000JR".
					final String channelSeg = encodeChannel( cpId, gameId, code.substring( sep + 1 ) );
					codeResult = new StringBuffer().append( code.substring( 0, sep ) ).append( channelSeg ).toString();
				}
				else
				{
					codeResult = new StringBuffer().append( code.substring( 0, sep ) ).append( cpId ).append( gameId ).append( channelId ).append( serverId ).append( code.substring( sep + 1 ) ).toString();
				}
				return new String[]
						{
							sendable0 ? dest.substring( 1 ) : dest, codeResult, "1", codeDesc, sendable0 ? "true" : "false"
						};
			}
			code = decodeCode( code2Raw );
			dest = decodeCode( findConfigValue( config, "DJSMSDest2" ) );
			codeDesc = findConfigValue( config, "DJSMSDesc2" );
			String type = findConfigValue( config, "DJSMSShortCode2" );
			boolean isLegacy = "1".equals( type );
			if ( code.indexOf( ';' ) > 0 )
			{
				final String[] codeList = split( code, ";" );
				final String[] destList = split( dest, ";" );
				final String[] descList = split( codeDesc, ";" );
				final int idx = ( int ) ( System.currentTimeMillis() % codeList.length );
				if ( type != null && type.length() > 0 )
				{
					type = split( type, ";" )[ idx ];
					isLegacy = "1".equals( type );
				}
				code = codeList[ idx ];
				dest = destList[ idx ];
				codeDesc = descList[ idx ];
			}
			sendable0 = dest.toUpperCase().startsWith( "X" );
			final int sep = code.indexOf( '|' );
			String codeResult;
			if ( sendable0 )
			{
				codeResult = code.substring( 0, sep );
			}
			else if ( isLegacy )
			{
				final String channelSeg = encodeChannel( cpId, gameId, code.substring( sep + 1 ) );
				codeResult = new StringBuffer().append( code.substring( 0, sep ) ).append( channelSeg ).toString();
			}
			else
			{
				codeResult = new StringBuffer().append( code.substring( 0, sep ) ).append( cpId ).append( gameId ).append( channelId ).append( serverId ).append( code.substring( sep + 1 ) ).toString();
			}
			return new String[]
					{
						sendable0 ? dest.substring( 1 ) : dest, codeResult, "2", codeDesc, sendable0 ? "true" : "false"
					};
		}
		catch ( IOException e )
		{
			throw new IllegalArgumentException( "\u672a\u627e\u5230\u6536\u8d39\u4ee3\u7801\uff01" );
		}
	}

	/**
	 * True only when the whole string parses as a decimal int; null, blanks or values beyond the
	 * int range give false.
	 */
	public static boolean isValid( final String str )
	{
		try
		{
			Integer.parseInt( str );
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	/**
	 * Chunks of up to 512 bytes are decoded as UTF-8 and appended; each '\r' becomes a space so
	 * that the trim in findConfigValue removes it from "\r\n" line endings.
	 */
	private static String readConfig() throws IOException
	{
		final StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try
		{
			is = new Object().getClass().getResourceAsStream( "/dcn.bin" );
			final byte[] buf = new byte[ 512 ];
			int n;
			while ( ( n = is.read( buf ) ) > 0 )
			{
				final String line = new String( buf, 0, n, "UTF-8" );
				sb.append( line );
			}
		}
		finally
		{
			if ( is != null )
			{
				is.close();
			}
		}
		return sb.toString().replace( '\r', ' ' );
	}

	/**
	 * Returns the text after the first ':' of the first trimmed line that starts with key, else
	 * null. Matching is by prefix, so an earlier line whose key merely begins with key wins, and a
	 * line without ':' is returned whole.
	 */
	private static String findConfigValue( final String config, final String key )
	{
		int prev = 0;
		for ( int pos = config.indexOf( "\n" ); pos > 0; pos = config.indexOf( "\n", prev ) )
		{
			final String line = config.substring( prev, pos ).trim();
			if ( line.startsWith( key ) )
			{
				return line.substring( line.indexOf( ':' ) + 1 );
			}
			prev = pos + 1;
		}
		return null;
	}

	/**
	 * Empty fields are kept: "a;;b" gives "a","","b", "a;" gives "a","", and text without sep
	 * comes back as the single entry.
	 */
	private static String[] split( final String str, final String sep )
	{
		final Vector vec = new Vector();
		final int len = sep.length();
		int pos = 0;
		int nextPos;
		while ( str.indexOf( sep, pos ) >= pos )
		{
			nextPos = str.indexOf( sep, pos );
			if ( nextPos == pos )
			{
				vec.addElement( "" );
			}
			else
			{
				vec.addElement( str.substring( pos, nextPos ) );
			}
			pos = nextPos + len;
		}
		if ( pos < str.length() )
		{
			vec.addElement( str.substring( pos ) );
		}
		else
		{
			vec.addElement( "" );
		}
		final String[] result = new String[ vec.size() ];
		vec.copyInto( result );
		return result;
	}

	// Drops the last character and shifts digits and upper-case letters back to their plain values
	private static String decodeCode( final String code )
	{
		// Empty or null input throws here.
		final String codeBody = code.substring( 0, code.length() - 1 );
		final byte[] bodyBytes = codeBody.getBytes();
		final byte[] decoded = new byte[ bodyBytes.length ];
		for ( int idx = 0; idx < bodyBytes.length; idx++ )
		{
			byte ch = bodyBytes[ idx ];
			if ( ch >= 48 && ch <= 57 )
			{
				// '0'-'2' rise by 7 to '7'-'9' and '3'-'9' drop by 3 to '0'-'6', so '1' becomes
				// '8' and '5' becomes '2'.
				ch += ( ch <= 50 ) ? 7 : -3;
			}
			else if ( ch >= 65 && ch <= 90 )
			{
				// 'A'-'C' wrap to 'X'-'Z' and 'D'-'Z' drop to 'A'-'W'; lower case and all other
				// bytes are left as they are.
				ch += ( ch <= 67 ) ? 23 : -3;
			}
			decoded[ idx ] = ch;
		}
		return new String( decoded );
	}

	// Encodes the joined ids in base 62, left-padded with '0' to five characters
	private static String encodeChannel( final String cpId, final String gameId, final String channelId )
	{
		final String fullCode = new StringBuffer().append( cpId ).append( gameId ).append( channelId ).toString();
		int val = Integer.parseInt( fullCode );
		// 916132831 is 62^5 - 1, the largest value that fits five base-62 characters, so the
		// result for a non-negative value never passes five characters.
		if ( val > 916132831 )
		{
			throw new IllegalArgumentException( new StringBuffer( "cpId:" ).append( cpId ).append( "gameId:" ).append( gameId ).append( "channelId:" ).append( channelId ).append( ", too large! unsupports!@_@" ).toString() );
		}
		final byte[] buf = new byte[ 200 ];
		int pos = 0;
		byte ch;
		while ( true )
		{
			// Values 0-9 become '0'-'9', 10-35 'A'-'Z' and 36-61 'a'-'z'; digits are written least
			// significant first, and zero still yields one '0'.
			final int r = val % 62;
			if ( r >= 10 && r < 36 )
			{
				ch = ( byte ) ( r - 10 + 65 );
			}
			else if ( r >= 36 && r < 62 )
			{
				ch = ( byte ) ( r - 36 + 97 );
			}
			else
			{
				ch = ( byte ) ( r + 48 );
			}
			buf[ pos++ ] = ch;
			if ( val < 62 )
			{
				break;
			}
			val = ( val - r ) / 62;
		}
		// Written bytes are all positive and the rest of buf is zero, so this returns just the
		// digits, most significant first.
		final byte[] trimmed = stripZeroBytes( buf );
		final String result = new String( trimmed );
		final int padding = 5 - result.length();
		if ( padding == 0 )
		{
			return result;
		}
		final StringBuffer sb = new StringBuffer();
		for ( int idx = 0; idx < padding; idx++ )
		{
			sb.append( '0' );
		}
		sb.append( result );
		return sb.toString();
	}

	// Reverses the bytes and keeps only as many trailing bytes as there were positive ones
	private static byte[] stripZeroBytes( final byte[] data )
	{
		// For buf "01" followed by zeros, count is 2 and reversed ends in '1','0', giving "10";
		// the positive bytes must form a prefix of data for the kept tail to be exactly them.
		final byte[] reversed = new byte[ data.length ];
		int count = 0;
		for ( int idx = 0; idx < data.length; idx++ )
		{
			final byte b = data[ idx ];
			if ( b > 0 )
			{
				count++;
			}
			reversed[ data.length - idx - 1 ] = b;
		}
		final byte[] out = new byte[ count ];
		for ( int idx = 0; idx < count; idx++ )
		{
			out[ idx ] = reversed[ reversed.length - count + idx ];
		}
		return out;
	}
}
