/*
 * Receipt types keyed by numeric code, with a parity fallback for unlisted codes and a printable
 * name.
 */
package cz.cylelin.smartpos;

public enum ReceiptTypeEnum {
  MERCHANT(0),
  MERCHANT_2(2),
  CUSTOMER_1(1),
  CUSTOMER_5(5),
  CASH_RECEIPT(998),
  SIGNATURE(999);

  ReceiptTypeEnum(int code) {
    this.code = code;
  }

  private final int code;

  public static ReceiptTypeEnum fromCode(int code) {
    for (ReceiptTypeEnum receiptTypeEnum : ReceiptTypeEnum.values()) {
      if (code == receiptTypeEnum.code) {
        return receiptTypeEnum;
      }
    }
    // Unlisted codes fall back by their lowest bit: 4 is even and gives MERCHANT, 3 is odd and
    // gives CUSTOMER_1.
    return (code & 0x01)==0 ? ReceiptTypeEnum.MERCHANT : ReceiptTypeEnum.CUSTOMER_1;
  }

  public int getCode() {
    return code;
  }

  /**
   * CUSTOMER_1 and CUSTOMER_5 print as CUSTOMER and MERCHANT_2 as MERCHANT. Every other constant
   * prints its own name, for example SIGNATURE.
   */
  public String getPrintName() {
    switch (this) {
      case CUSTOMER_1:
      case CUSTOMER_5:
        return "CUSTOMER";
      case MERCHANT_2:
        return "MERCHANT";
    }
    return name();
  }
}
