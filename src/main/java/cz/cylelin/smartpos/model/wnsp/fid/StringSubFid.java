/*
 * Sub-field with a text value and a raw int tag; toString prints the tag in hex and the text in
 * quotes, with null shown as 'null'.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

public class StringSubFid extends SubFid {
    String text;

    public StringSubFid(int type) {
        super();
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "StringSubFid{" +
                "type=0x" + Integer.toHexString(type) +
                ", text='" + text + '\'' +
                '}';
    }
}
