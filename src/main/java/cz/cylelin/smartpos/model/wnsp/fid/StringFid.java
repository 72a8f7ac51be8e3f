/*
 * Holds a text-valued WNSP field. The tag is either resolved from a raw code, with the text left
 * null until setText, or given directly with the text.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

/**
 * String Fid.
 */
public class StringFid extends Fid {
    String text;

    /**
     * Any WnspException from FidEnums.fromCode propagates, so no object is created.
     */
    public StringFid(int type) throws WnspException {
        this.type = FidEnums.fromCode(type);
    }

    public StringFid(FidEnums fidEnums, String text) {
        type = fidEnums;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "StringFid{" +
                "type=" + type +
                ", text='" + text + '\'' +
                '}';
    }
}
