package com.zalrator.dict.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the dictionary's data files: each byte is XOR-ed with KEY on its own, so offsets in
 * this stream are the file's offsets. The same stream encodes plain bytes.
 */
public class EncryptInputStream extends FilterInputStream {
	private static final int KEY = 0x5A;

	public EncryptInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		return b < 0 ? b : (b ^ KEY);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = in.read(buffer, offset, length);
		for (int i = 0; i < count; i++) {
			buffer[offset + i] ^= KEY;
		}
		return count;
	}
}
