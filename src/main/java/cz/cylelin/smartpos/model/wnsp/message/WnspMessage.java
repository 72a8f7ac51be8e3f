/*
 * Base for all message kinds: a subclass constructor sets the type, and callers append Fid entries
 * in order.
 */
package cz.cylelin.smartpos.model.wnsp.message;

import cz.cylelin.smartpos.model.wnsp.fid.Fid;

import java.util.ArrayList;
import java.util.List;

public abstract class WnspMessage {
    MessageType type;
    List<Fid> fids = new ArrayList<>(5);

    public void addFid(Fid fid) {
        fids.add(fid);
    }

    public List<Fid> getFids() {
        return fids;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The type must already be set, as every subclass constructor shown does; an ACK with no
        // fids prints "ACK[0x6]", since toHexString adds no zero padding.
        StringBuilder b = new StringBuilder(type.name());
        b.append("[0x").append(Integer.toHexString(type.getCode())).append("]");
        for (final Fid fid : fids) {
            b.append('\n').append(fid.toString());
        }
        return b.toString();
    }
}
