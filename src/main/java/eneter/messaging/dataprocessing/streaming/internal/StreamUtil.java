package eneter.messaging.dataprocessing.streaming.internal;

import eneter.messaging.diagnostic.EneterTrace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility stream methods.
 */
public final class StreamUtil
{
/**
 * Reads data from the stream to the end.
 * @param inputStream input stream to read from.
 * @return data.
 * @throws IOException
 */
public static byte[] readToEnd(InputStream inputStream) throws IOException
{   
	// leaving runs in finally, so the trace is closed even when reading throws.
	EneterTrace aTrace = EneterTrace.entering();
	try
	{
        ByteArrayOutputStream aBuf = new ByteArrayOutputStream();
        try
        {
            readToEnd(inputStream, aBuf);
            return aBuf.toByteArray();
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied out
            // by toByteArray.
            aBuf.close();
        }
	}
	finally
	{
		EneterTrace.leaving(aTrace);
	}
}

/**
 * Reads data from the stream to the end
 * @param inputStream input stream to read from.
 * @param outputStream output stream to be filled with data.
 * @throws IOException
 */
public static void readToEnd(InputStream inputStream, OutputStream outputStream) throws IOException
{   
	// Neither stream is closed here, so the caller keeps ownership of both.
	EneterTrace aTrace = EneterTrace.entering();
	try
	{
        // Copies in chunks of 32 KB (32768 bytes) until read reports end of stream with -1.
        byte[] aBuffer = new byte[32*1024];

        for (;;)
        {
            int aSize = inputStream.read(aBuffer, 0, aBuffer.length);
            if (aSize == -1)
            {
                break;
            }

            outputStream.write(aBuffer, 0, aSize);
        }
	}
	finally
	{
		EneterTrace.leaving(aTrace);
	}
}

/**
 * Reads bytes from the stream.
 * @param inputStream input stream to read from.
 * @param length length of bytes to read.
 * @return data.
 * @throws IOException
 */
public static byte[] readBytes(InputStream inputStream, int length) throws IOException
{   
	EneterTrace aTrace = EneterTrace.entering();
	try
	{
        ByteArrayOutputStream anOutputMemStream = new ByteArrayOutputStream();
        try
        {
            readBytes(inputStream, length, anOutputMemStream);
            byte[] aResult = anOutputMemStream.toByteArray();
            return aResult;
        }
        finally
        {
            anOutputMemStream.close();
        }
	}
	finally
	{
		EneterTrace.leaving(aTrace);
	}
}

/**
 * Reads bytes from the stream.
 * @param inputStream input stream to read from.
 * @param outputStream output stream to be filled with data.
 * @param length length of bytes to read.
 * @throws IOException
 */
public static void readBytes(InputStream inputStream, int length, OutputStream outputStream) throws IOException
{   
	// Throws IOException if the stream ends before length bytes arrive. A length of 0 writes
	// nothing.
	EneterTrace aTrace = EneterTrace.entering();
	try
	{
        // Each read asks for at most the remaining count, so nothing past length is consumed. For
        // example, with length 100, reads of 60 and then 40 finish the loop.
        byte[] aBuffer = new byte[length];
        for (int aRemainingSize = length; aRemainingSize > 0; )
        {
            int aSize = inputStream.read(aBuffer, 0, aRemainingSize);
            // End of stream (-1) or a zero-byte read ends with an exception instead of looping.
            if (aSize <= 0)
            {
                throw new IOException();
            }

            outputStream.write(aBuffer, 0, aSize);
			aRemainingSize -= aSize;
        }
	}
	finally
	{
		EneterTrace.leaving(aTrace);
	}
}

}
