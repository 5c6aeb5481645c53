/*
 * Writes batches of objects that append to one file yet read back through a single
 * ObjectInputStream.
 */
package com.mellario.queue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * ObjectOutputStream没有提供比较好的append方法，通过重写writeStreamHeader()来实现
 */
public class AppendObjectOutputStream extends ObjectOutputStream{
	
	public AppendObjectOutputStream(OutputStream output) throws IOException {
		super(output);
	}

	public static File file = null;
	@Override
	protected void writeStreamHeader() throws IOException {
		if(file != null)
		{
		    // True only when the file exists and is longer than zero bytes, so a freshly created
		    // empty file still gets its header.
		    if(file.exists() && !(file.exists() && file.length() == 0))
		    {
		    	super.reset();
		    }else{
		    	super.writeStreamHeader();
		    }
		}
	}
}
