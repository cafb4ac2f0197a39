/*
 * Builds a multipart/form-data body fully in memory: text parts, then a file part, then the
 * closing boundary from finish, in that order. getContentType and getContentLength describe the
 * buffered bytes, and writeTo streams them in 4096-byte chunks while reporting progress.
 */
package com.selbemex.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * multipart/form-data 请求体：文本字段 + 一个文件，写出时按字节数回调进度
 */
public class CustomMultipartEntity {

    /**
     * 进度回调，num = 已写出的累计字节数
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    private static final String LINE_END = "\r\n";
    /**
     * Fixed at construction, so every part and getContentType use the same value.
     */
    private final String boundary = "----CrafterBoundary" + System.currentTimeMillis();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final ProgressListener listener;

    public CustomMultipartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    public void addTextParts(HashMap<String, String> params) throws IOException {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field; HashMap iteration order decides the order of
            // the parts.
            String value = entry.getValue() == null ? "" : entry.getValue();
            write("--" + boundary + LINE_END);
            write("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            write("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
            write(value + LINE_END);
        }
    }

    public void addFilePart(String name, String fileName, String mimeType, byte[] data) throws IOException {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write("Content-Type: " + mimeType + LINE_END + LINE_END);
        body.write(data);
        write(LINE_END);
    }

    /** 结束标记，写完所有部分后调用 */
    public void finish() throws IOException {
        // Parts added after this would follow the closing delimiter, outside the form data a
        // server reads.
        write("--" + boundary + "--" + LINE_END);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        // Counts only bytes buffered so far, so it is called after finish, as uploadImage does.
        return body.size();
    }

    /** 分块写出，每块之后回调累计字节数 */
    public void writeTo(OutputStream out) throws IOException {
        byte[] data = body.toByteArray();
        int offset = 0;
        while (offset < data.length) {
            // E.g. 10000 bytes go out as 4096, 4096 and 1808 with callbacks 4096, 8192 and 10000;
            // an empty body only flushes.
            int len = Math.min(4096, data.length - offset);
            out.write(data, offset, len);
            offset += len;
            if (listener != null) {
                listener.transferred(offset);
            }
        }
        out.flush();
    }

    private void write(String s) throws IOException {
        body.write(s.getBytes("UTF-8"));
    }
}
