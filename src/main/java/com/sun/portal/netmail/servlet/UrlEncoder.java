package com.sun.portal.netmail.servlet;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.BitSet;

/**
 * <p>
 * This class contains an encode method which encodes form-data for use in URLs.  After URL
 * encoding is complete, the escape character "%" followed by a two-digit hexadecimal
 * value for each encoded byte will be substituted as required.  Most notably, if any
 * multibyte characters are encountered, they will be rendered into "%XX%XX" substitutions.
 * </p>
 */
public class UrlEncoder
{
	/* Cached set for don't-need-encoding characters */
	static BitSet dontNeedEncoding;
	/**
	 * Subtracting this from the 'a'-'f' that forDigit returns gives upper-case hex, so byte 0xC3
	 * becomes "%C3".
	 */
	static final int caseDiff = ('a' - 'A');

	static {
		// Chars above 255 lie outside the set and read as false, so they are always encoded.
		dontNeedEncoding = new BitSet(256);		
		int i;
		for (i = 'a'; i <= 'z'; i++)
		{
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) 
		{
			dontNeedEncoding.set(i);
		}	
		for (i = '0'; i <= '9'; i++)
		{
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' '); /* encoding a space to a + is done in the encode() method */
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
	}
   
	private UrlEncoder()
	{
		// No instantiation.  Provides encode as static method to operate on form data.
	}

	/** 
	 *  Encodes a given string for use in a URL using the given character
	 *  encoding.
	 *
	 *   @param  s         String to be translated.
	 *   @param  charsetName	 The name of a supported "Java character" encoding.
	 *   @return                  the translated String.
	 */
	public static String encode(String s, String charsetName)
	{
		// An unknown charsetName fails when the writer is built and falls to the catch, which
		// returns s unchanged.
		try {
			boolean needToEncode = false;
			char c;
			StringBuffer out = new StringBuffer(s.length());
			int initialBufferSize = 10;
			ByteArrayOutputStream buf = new ByteArrayOutputStream(initialBufferSize);
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(buf, charsetName));
			// Set after an unencoded character; the writer is recreated
			// before the next character that needs encoding.
			byte resetWriter = 0;
			
			for (int i = 0; i < s.length(); i++)
			{
				c = s.charAt(i);
				if (dontNeedEncoding.get(c))
				{
					if (c == ' ')
					{
						c = '+';
						// A space counts as a change, so the '+' form is returned rather than s.
						needToEncode = true;
					}
					
					out.append(c);
					resetWriter = 1;
					
				}
				else
				{
					try
					{
						if (resetWriter == 1)
						{
							// A new writer brings a new encoder, so no encoder state carries
							// across an unencoded run.
							writer = new BufferedWriter(
								new OutputStreamWriter(buf, charsetName));
							resetWriter = 0;
						}
						writer.write(c);
						/* 
						 * If this character represents the start of a Unicode 
						 * surrogate pair, then pass in two characters. A 
						 * character in the surrogate range outside of a legal 
						 * surrogate pair is treated as if it were any other 
						 * character.
						 */
						if(c >= 0xD800 && c <= 0xDBFF && i+1 < s.length()) {
							char next = s.charAt(i+1);
							if (next >= 0xDC00 && next <= 0xDFFF) {
								writer.write(next);
								i++;
							}
						}
						/*
						 * The current character may still be held in writer
						 * rather than in buf. So flush the bytes.
						 */
						writer.flush();
					}
					catch (IOException e)
					{
						//bad character, skip to next
						buf.reset();
						// The failing character is dropped from the output.
						continue;
					}
					
					byte[] ba = buf.toByteArray();
					for (int j = 0; j < ba.length; j++)
					{
						out.append('%');
						// The & 0xF undoes sign extension of negative bytes: 0xA9 >> 4 is -6,
						// which masks to 0xA. In UTF-8, 'é' gives C3 A9 and so "%C3%A9".
						char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
						if (Character.isLetter(ch))
							ch -= caseDiff;

						out.append(ch);
						ch = Character.forDigit(ba[j] & 0xF, 16);
						if (Character.isLetter(ch))
							ch -= caseDiff;

						out.append(ch);
					}
					// Clearing the buffer per character keeps each escape limited to that
					// character's bytes.
					buf.reset();
					needToEncode = true;
				}
			}
			
			// When nothing was altered, the same instance is returned.
			if (needToEncode)
				return out.toString();
			else
				return s;
		}
		catch (Exception e)
		{
			// If encoding fails, return the original string.
			e.printStackTrace();
			return s;
		}
	}
}
