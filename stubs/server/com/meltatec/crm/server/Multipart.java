/*
 * A small working replacement for the CRM backend, written from the app's calls, for tests and the start.
 * This part reads one part of a multipart/form-data body (the picture upload).
 */
package com.meltatec.crm.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Finds a named part in a multipart/form-data body. */
final class Multipart {

    static final class Part {
        String fileName;
        byte[] content;
    }

    private Multipart() {
    }

    /** The part with this form name, or null when the body has none (or is no multipart body). */
    static Part find(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return null;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersFrom);
            int headersTo = indexOf(body, headerEnd, headersFrom);
            if (next < 0 || headersTo < 0 || headersTo > next) return null;
            String headers = new String(body, headersFrom, headersTo - headersFrom, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                Part part = new Part();
                int f = headers.indexOf("filename=\"");
                if (f >= 0) {
                    int from = f + "filename=\"".length();
                    part.fileName = headers.substring(from, headers.indexOf('"', from));
                }
                // The part's content ends with the CRLF before the next delimiter.
                part.content = Arrays.copyOfRange(body, headersTo + headerEnd.length, next - 2);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
