/*
 * Lists the supported banks with a display name and an acquirer code, and maps a code back to its
 * bank.
 */
package cz.cylelin.smartpos;

public enum BankEnum {
  CSOB("Československá obchodní banka", "0300"),
  RAIFFEISEN_BANK("Raiffeisenbank", "2400"),
  UNICREDIT_BANK("UniCredit Bank", "2700"),
  CESKA_SPORITELNA("Česká spořitelna", "0800"),
  SLOVENSKA_SPORITELNA("Slovenská sporiteľňa", "0801"),
  CESKOSLOVENSKA_OBCHODNA_BANKA("Československá obchodná banka", "7500")
  ;

  public final String name;
  public final String code;

  /**
   * Parallel arrays filled in the static block: index i holds the code and name of values()[i].
   */
  private static final CharSequence[] codes = new CharSequence[BankEnum.values().length];
  private static final CharSequence[] names = new CharSequence[BankEnum.values().length];

  static {
    for (int i = 0; i < BankEnum.values().length; i++) {
      codes[i] = BankEnum.values()[i].code;
      names[i] = BankEnum.values()[i].name;
    }
  }

  BankEnum (String name, String code) {
    this.name = name;
    this.code = code;
  }

  /**
   * Linear scan with exact string equality, so "300" does not match "0300". An unknown or null
   * code throws IllegalArgumentException.
   */
  public static BankEnum fromAcquirerCode(String code) {
    for(BankEnum bank : BankEnum.values()) {
      if (bank.code.equals(code)) {
        return bank;
      }
    }
    throw new IllegalArgumentException("No BankEnum with acquirer code " + code + " was found");
  }
}
