/*
 * On the first read, peeks at up to four bytes through a 4-byte pushback buffer and picks a
 * charset from any byte-order mark. It then pushes back the bytes after the mark and builds an
 * InputStreamReader over the rest; later reads reuse that reader.
 */
package com.raldemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A Reader that detects and skips a byte-order mark (UTF-8, UTF-16 or UTF-32) at the start of the
 * stream and decodes with the charset it names; without one the default charset is used.
 */
public class UnicodeReader extends Reader
{
	private final PushbackInputStream in;
	private final Charset defaultCharset;
	/**
	 * Null until the first read; reader() creates it once.
	 */
	private Reader reader;

	public UnicodeReader(InputStream in, Charset defaultCharset)
	{
		this.in = new PushbackInputStream(in, 4);
		this.defaultCharset = defaultCharset;
	}

	private Reader reader() throws IOException
	{
		if (reader != null) return reader;
		byte[] b = new byte[4];
		int n = 0, r;
		while (n < 4 && (r = in.read(b, n, 4 - n)) > 0) n += r;
		int[] u = new int[4];
		// Missing bytes become -1, so a stream shorter than a mark never matches it.
		for (int i = 0; i < 4; i++) u[i] = i < n ? b[i] & 0xff : -1;
		Charset charset = defaultCharset;
		int bom = 0;
		// UTF-32LE is tested before UTF-16LE because FF FE 00 00 also starts with the UTF-16LE
		// mark.
		if (u[0] == 0x00 && u[1] == 0x00 && u[2] == 0xFE && u[3] == 0xFF) { charset = Charset.forName("UTF-32BE"); bom = 4; }
		else if (u[0] == 0xFF && u[1] == 0xFE && u[2] == 0x00 && u[3] == 0x00) { charset = Charset.forName("UTF-32LE"); bom = 4; }
		else if (u[0] == 0xEF && u[1] == 0xBB && u[2] == 0xBF) { charset = Charset.forName("UTF-8"); bom = 3; }
		else if (u[0] == 0xFE && u[1] == 0xFF) { charset = Charset.forName("UTF-16BE"); bom = 2; }
		else if (u[0] == 0xFF && u[1] == 0xFE) { charset = Charset.forName("UTF-16LE"); bom = 2; }
		// Example: a UTF-8 mark with n = 4 pushes back the single byte after it.
		if (n > bom) in.unread(b, bom, n - bom);
		reader = new InputStreamReader(in, charset);
		return reader;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		return reader().read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
