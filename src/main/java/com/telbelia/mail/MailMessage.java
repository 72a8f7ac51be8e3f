/*
 * Builds an outgoing mail message through chained calls. Each recipient address is checked against
 * the platform email pattern when it is added, and the body is set as either HTML or plain text.
 * Attachments are collected in a list, and the getters return read-only views of the lists.
 */
package com.telbelia.mail;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that allows the client to construct a mail message with attachments
 */
public class MailMessage {

    private final List<String> to = new ArrayList<>();
    private final List<String> cc = new ArrayList<>();
    private final List<String> bcc = new ArrayList<>();
    private String subject;
    private List<MailMessageAttachment> attachments = new ArrayList<>();
    private String body;
    private String contentType;

    /**
     * Throws IllegalArgumentException naming the address when it does not fully match
     * Patterns.EMAIL_ADDRESS, so the add methods store nothing for a rejected address.
     */
    private void validateEmail(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new IllegalArgumentException(email + " is not a valid email address");
        }
    }

    public MailMessage addAttachment(MailMessageAttachment attachment) {
        attachments.add(attachment);
        return this;
    }

    public MailMessage addTo(String to) {
        validateEmail(to);
        this.to.add(to);
        return this;
    }

    /**
     * The returned list is a read-only view, so it shows addresses added later but cannot be
     * changed through it.
     */
    public List<String> getTo() {
        return Collections.unmodifiableList(to);
    }

    public MailMessage addCc(String cc) {
        validateEmail(cc);
        this.cc.add(cc);
        return this;
    }

    public List<String> getCc() {
        return Collections.unmodifiableList(cc);
    }

    public MailMessage addBcc(String bcc) {
        validateEmail(bcc);
        this.bcc.add(bcc);
        return this;
    }

    public List<String> getBcc() {
        return Collections.unmodifiableList(bcc);
    }

    public MailMessage setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public List<MailMessageAttachment> getAttachments() {
        return Collections.unmodifiableList(attachments);
    }

    /**
     * Body and content type are replaced together, so whichever of setHtmlBody and setTextBody is
     * called last decides isHtml.
     */
    public MailMessage setHtmlBody(String htmlBody) {
        this.body = htmlBody;
        this.contentType = "text/html";
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MailMessage setTextBody(String textBody) {
        this.body = textBody;
        this.contentType = "text/plain";
        return this;
    }

    public String getBody() {
        return body;
    }

    /**
     * Returns false when neither body setter has been called, since contentType is then still
     * null.
     */
    public boolean isHtml() {
        return "text/html".equals(contentType);
    }
}
