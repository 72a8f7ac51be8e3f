/*
 * Document kind with a numeric code; SALE, code 0, is the only constant, so fromValue returns SALE
 * for 0 and throws IllegalArgumentException for any other number.
 */
package cz.cylelin.aevi.smartpos.model.receipt;

public enum DocumentType {
        SALE(0);


        public final int value;

        DocumentType(int value) {
            this.value = value;
        }

        public static DocumentType fromValue(int receivedValue) {
            for (DocumentType item : DocumentType.values()) {
                if (item.value == receivedValue) {
                    return item;
                }
            }
            throw new IllegalArgumentException("No DocumentType with value " + receivedValue + " exists");
        }

    }
