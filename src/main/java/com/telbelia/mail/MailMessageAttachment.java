/*
 * Holds one attachment as a file name, a MIME type and content bytes; the constructor keeps its
 * own copy of the content array, so passing a null array throws NullPointerException.
 */
package com.telbelia.mail;

import java.util.Arrays;

/**
 * Class that represents an email attachment
 */
public class MailMessageAttachment {

    private final byte[] content;
    private final String mimeType;
    private final String fileName;

    public MailMessageAttachment(String fileName, byte[] content, String mimeType) {
        this.content = Arrays.copyOf(content, content.length);
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }
}
