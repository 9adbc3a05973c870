/*
 * Picks a charset name for a byte array or the start of a file, checking byte order marks first,
 * then trying a strict UTF-8 decode, and falling back to GBK.
 */
package com.nornenix.ebook.app.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Guesses the charset of Chinese text: a BOM decides; else UTF-8 when the bytes are valid UTF-8;
 * else GBK.
 */
public class CharsetUtils {

    public static String detectCharset(byte[] bytes) {
        // The whole array is examined, so an empty array gives "UTF-8".
        return detect(bytes, bytes.length);
    }

    /** Looks at the first 64 KB of the file. */
    public static String detectFileCharset(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[64 * 1024];
            int len = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop keeps filling the buffer
            // until 64 KB or end of file; a shorter file is examined in full.
            while (len < head.length && (n = in.read(head, len, head.length - len)) != -1) {
                len += n;
            }
            return detect(head, len);
        } catch (Exception e) {
            // A file that cannot be opened or read is reported as UTF-8.
            return "UTF-8";
        } finally {
            FileUtils.close(in);
        }
    }

    private static String detect(byte[] b, int len) {
        // EF BB BF is the UTF-8 byte order mark.
        if (len >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        // FF FE marks UTF-16 little-endian and FE FF big-endian; these are checked before the
        // UTF-8 decode, which would reject them.
        if (len >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (len >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        // REPORT makes invalid bytes an error instead of silently replacing them, which is what
        // tells UTF-8 and GBK apart.
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        // endOfInput false: a character cut off at the end of the sample is not an error
        CoderResult result = decoder.decode(ByteBuffer.wrap(b, 0, len), CharBuffer.allocate(len + 1), false);
        // Plain ASCII decodes cleanly and so counts as UTF-8; any malformed sequence means GBK.
        return result.isError() ? "GBK" : "UTF-8";
    }
}
