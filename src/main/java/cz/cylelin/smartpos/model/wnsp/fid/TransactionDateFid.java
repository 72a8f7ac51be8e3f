/*
 * Field with the fixed tag FidEnums.d that holds a Date; toString prints the Date's own default
 * text instead of a fixed-zone format.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import java.util.Date;

public class TransactionDateFid extends Fid {
    Date date;

    public TransactionDateFid() {
        type = FidEnums.d;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "TransactionDateFid{" +
                "type=" + type +
                ", value=" + date +
                '}';
    }
}
