/*
 * Adds a write(buffer, len) shortcut to RandomAccessFile that writes the first len bytes of buffer
 * at the current file pointer; the constructors only pass through.
 */
package com.seltetra.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferRandomAccessFile extends RandomAccessFile {

	public BufferRandomAccessFile(File file, String mode)
			throws FileNotFoundException {
		super(file, mode);
	}

	public BufferRandomAccessFile(String path, String mode)
			throws FileNotFoundException {
		super(path, mode);
	}

	public void write(byte[] buffer, int len) throws IOException {
		super.write(buffer, 0, len);
	}
}
