/*
 * Drains an InputStreamReader into one String by copying fixed-size char chunks into a growing
 * CharArrayWriter until end of stream, through a single shared instance.
 */
package com.ixmevex.animatedwidgets.util.convert;

import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a whole stream into a string.
 */
public class InputStreamConverter {

    /**
     * Created once at class load; the converter has no fields, so one instance can serve every
     * caller.
     */
    private static final InputStreamConverter inputStreamConverter = new InputStreamConverter();

    public static InputStreamConverter getInputStreamConverter() {
        return inputStreamConverter;
    }

    /**
     * The caller keeps ownership of the reader and closes it. A read failure throws
     * IoHttpConnectionException.
     */
    public String convertToString(final InputStreamReader inputStreamReader) {
        try {
            // The BufferedReader is left open because closing it would also close the caller's
            // reader.
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            final CharArrayWriter charArrayWriter = new CharArrayWriter();
            final char[] tempData = new char[8064];
            int readBytes;
            // read returns how many chars it filled, possibly fewer than 8064, or -1 at end of
            // stream; only that many are copied, so an empty stream gives "".
            while ((readBytes = bufferedReader.read(tempData)) != -1) {
                charArrayWriter.write(tempData, 0, readBytes);
            }
            return charArrayWriter.toString();
        } catch (final IOException e) {
            throw new IoHttpConnectionException(e.getMessage(), e);
        }
    }
}
