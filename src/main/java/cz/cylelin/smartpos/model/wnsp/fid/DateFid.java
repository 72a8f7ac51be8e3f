/*
 * Holds a date-valued WNSP field whose tag is given as a raw code at construction.
 * FidEnums.fromCode resolves the code, and its WnspException passes through. toString prints both
 * the epoch milliseconds and a formatted date.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date FID.
 */
public class DateFid extends Fid {
    Date date;

    public DateFid(int type) throws WnspException {
        this.type = FidEnums.fromCode(type);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    static {
        // GMT keeps the printed time independent of the device time zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public String toString() {
        return "DateFid{" +
                "type=" + type +
                ", dateMillis='" + (date == null ? "0" : date.getTime()) + '\'' +
                ", date='" + (date == null ? "[null]" : DATE_FORMAT.format(date)) + '\'' +
                '}';
    }
}
