package cz.cylelin.aevi.smartpos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an e-mail to the e-mail app the user picks.
 */
public class EmailSender {

    /**
     * Contents of the e-mail; every part is optional.
     */
    public static class Builder {
        private CharSequence subject;
        private CharSequence text;
        private Uri stream;
        private String[] recipients;

        public Builder setSubject(CharSequence subject) {
            this.subject = subject;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * The attachment.
         */
        public Builder setStream(Uri stream) {
            this.stream = stream;
            return this;
        }

        public Builder setRecipients(String[] recipients) {
            this.recipients = recipients;
            return this;
        }

        Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(stream == null ? "text/plain" : "application/octet-stream");
            if (recipients != null) {
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            }
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            }
            if (stream != null) {
                intent.putExtra(Intent.EXTRA_STREAM, stream);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }
    }

    /**
     * Starts the chooser of the apps that can send the e-mail.
     *
     * @return false when no app can send it; true does not mean that the e-mail was sent
     */
    public static boolean sendEmail(Context context, String chooserTitle, Builder builder) {
        Intent intent = builder.build();
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }
}
