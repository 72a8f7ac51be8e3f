/*
 * Turns java.util.logging records into plain text for the app's log files. Each record gets a
 * header holding the timestamp and the logger name, followed by the message. Every further message
 * line and every stack-trace line is indented by spaces as wide as that header.
 */
package cz.cylelin.aevi.smartpos.app;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class SimpleAndroidFormatter extends Formatter {

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm:ss.SSS");
    /**
     * Every character of a sample header becomes a space: 23 timestamp characters, two spaces, 23
     * name characters and ": " give 50 spaces. Names longer than 23 characters are not cut, so
     * their headers are wider than this indent. This field relies on timestampFormat being
     * declared above it, because static fields initialize in order.
     */
    private static final String continuationIndent = createHeader(new Date(), "name").toString().replaceAll(".", " ");


    private StringBuilder appendMessageLines(StringBuilder sb, String[] lines) {
        sb.append(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            sb.append('\n').append(continuationIndent).append(lines[i]);
        }
        sb.append('\n');
        return sb;
    }

    private static StringBuilder createHeader(Date timestamp, String loggerName) {
        return new StringBuilder(1000).append(timestampFormat.format(timestamp)).append("  ")
                .append(String.format("%-23s", loggerName).replace(' ', '_')).append(": ");
    }

    private StringBuilder appendIndentedLines(StringBuilder sb, String[] lines) {
        sb.append(continuationIndent).append(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            sb.append('\n').append(continuationIndent).append(lines[i]);
        }
        sb.append('\n');
        return sb;
    }

    @Override
    public String format(LogRecord record) {

        String msg = formatMessage(record);
        // An empty message still splits to one empty element, so lines[0] always exists.
        String[] lines = msg.split("\\r?\\n");

        StringBuilder sb = createHeader(new Date(record.getMillis()), record.getLoggerName());
        appendMessageLines(sb, lines);

        // If rendering the stack trace fails, the error is swallowed and the message text already
        // built is still returned. A successful trace is followed by one extra blank line.
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                lines = sw.toString().split("\\r?\\n");
                appendIndentedLines(sb, lines).append('\n');
            } catch (Exception ex) {
                // silently ignore
            }
        }

        return sb.toString();
    }
}
