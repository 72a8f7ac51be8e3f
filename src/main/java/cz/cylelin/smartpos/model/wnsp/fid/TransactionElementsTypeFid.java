/*
 * Field with the fixed tag Z that collects up to ten elements, each made of three floats and a
 * text. addElement enforces the limit before adding.
 */
package cz.cylelin.smartpos.model.wnsp.fid;

import cz.cylelin.smartpos.exception.WnspException;

import java.util.ArrayList;
import java.util.List;

public class TransactionElementsTypeFid extends Fid {
    List<Element> elements = new ArrayList<Element>(10);

    public TransactionElementsTypeFid() {
        super();
        type = FidEnums.Z;
    }

    public void addElement(Element transactionElement) throws WnspException {
        // 0x0A is 10, so the eleventh call throws and the list keeps its first ten elements.
        if (elements.size() == 0x0A) {
            throw new WnspException("Maximum number of elements is 10!");
        }
        elements.add(transactionElement);
    }

    public static class Element {
        /**
         * All coordinates start at 0 and the text starts null until the setters are called.
         */
        float x;
        float y;
        float z;
        String text;


        public void setX(float x) {
            this.x = x;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setZ(float z) {
            this.z = z;
        }
    }
}
