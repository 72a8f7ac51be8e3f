package com.alnolix.pclservice;

/**
 * Barcode symbologies, each pairing a display name with a numeric code. The codes are not
 * contiguous, so the ordinal must not be used in place of intValue.
 */
public enum Symbologies {
    //@formatter:off
    ICBarCode_Unknown                       ("Unknown Symbology",               -1),
    /**
     * Code 0 selects every symbology at once rather than a single one.
     */
    ICBarCode_AllSymbologies                ("All Symbologies",                 0),   /**< Select all Barcode Symbology. */
    ICBarCode_EAN13                         ("EAN 13",                          1),   /**< Select EAN 13 Barcode Symbology. */
    ICBarCode_EAN8                          ("EAN 8",                           2),   /**< Select EAN 8 Barcode Symbology. */
    ICBarCode_UPCA                          ("UPC-A",                           3),   /**< Select UPC-A Barcode Symbology. */
    ICBarCode_UPCE                          ("UPC-E",                           4),   /**< Select UPC-E Barcode Symbology. */
    ICBarCode_EAN13_2                       ("EAN 13 add-on 2",                 5),   /**< Select EAN 13 2 add on Barcode Symbology. */
    ICBarCode_EAN8_2                        ("EAN 8 add-on 2",                  6),   /**< Select EAN 8 2 add on Barcode Symbology. */
    ICBarCode_UPCA_2                        ("UPC-A add-on 2",                  7),   /**< Select UPC-A 2 add on Barcode Symbology. */
    ICBarCode_UPCE_2                        ("UPC-E add-on 2",                  8),   /**< Select UPC-E 2 add on Barcode Symbology. */
    ICBarCode_EAN13_5                       ("EAN 13 add-on 5",                 9),   /**< Select EAN 13 5 add on Barcode Symbology. */
    ICBarCode_EAN8_5                        ("EAN 8 add-on 5",                  10),   /**< Select EAN 8 5 add on Barcode Symbology. */
    ICBarCode_UPCA_5                        ("UPC-A add-on 5",                  11),   /**< Select UPC-A 5 add on Barcode Symbology. */
    ICBarCode_UPCE_5                        ("UPC-E add-on 5",                  12),   /**< Select UPC-E 5 add on Barcode Symbology. */
    ICBarCode_Code39                        ("Code 39",                         13),   /**< Select Code 39 Barcode Symbology. */
    /**
     * Code 14 is skipped between Code 39 and Interleaved 2 of 5.
     */
    ICBarCode_Interleaved2of5               ("Interleaved 2 of 5",              15),   /**< Select Interleaved 2 of 5 Barcode Symbology. */
    ICBarCode_Standard2of5                  ("Standard 2 of 5",                 16),   /**< Select Standard 2 of 5 Barcode Symbology. */
    ICBarCode_Matrix2of5                    ("Matrix 2 of 5",                   17),   /**< Select Matrix 2 of 5 Barcode Symbology. */
    /**
     * Code 18 is skipped before Codabar.
     */
    ICBarCode_CodaBar                       ("Codabar",                         19),   /**< Select Codabar Barcode Symbology. */
    ICBarCode_AmesCode                      ("Ames Code",                       20),    /**< Select Ames Code Barcode Symbology. */
    ICBarCode_MSI                           ("MSI Code",                        21),    /**< Select MSI Barcode Symbology. */
    ICBarCode_Plessey                       ("Plessey Code",                    22),    /**< Select Plessey Barcode Symbology. */
    ICBarCode_Code128                       ("Code 128",                        23),   /**< Select Code 128 Barcode Symbology. */
    ICBarCode_Code16K                       ("Code 16K",                        24),    /**< Select Code 16k Barcode Symbology. */
    ICBarCode_93                            ("Code 93",                         25),   /**< Select Code 93 Barcode Symbology. */
    ICBarCode_11                            ("Code 11",                         26),    /**< Select Code 11 Barcode Symbology. */
    ICBarCode_Telepen                       ("Telepen",                         27),    /**< Select Telepen Barcode Symbology. */
    ICBarCode_Code49                        ("Code 49",                         28),   /**< Select Code 49 Barcode Symbology. */
    ICBarCode_Code39_ItalianCPI             ("Code 39 Italian CPI",             29),   /**< Select Code CPI Barcode Symbology. */
    ICBarCode_CodaBlockA                    ("Codablock A",                     30),   /**< Select Codablock A Barcode Symbology. */
    ICBarCode_CodaBlockF                    ("Codablock F",                     31),   /**< Select Codablock F Barcode Symbology. */
    /**
     * Code 32 is skipped before PDF417.
     */
    ICBarCode_PDF417                        ("PDF417",                          33),   /**< Select PDF417 Barcode Symbology. */
    ICBarCode_GS1_128                       ("GS1-128",                         34),   /**< Select GS1-128 Barcode Symbology. */
    ICBarCode_ISBT128                       ("ISBT128",                         35),   /**< Select ISBT128 Barcode Symbology. */
    ICBarCode_MicroPDF                      ("MicroPDF",                        36),   /**< Select MicroPDF Barcode Symbology. */
    ICBarCode_GS1_DataBarOmni               ("GS1 Databar Omni Directional",    37),   /**< Select Data Bar Omni Barcode Symbology. */
    ICBarCode_GS1_DataBarLimited            ("GS1 Databar Limited",             38),   /**< Select Data Bar Limited Barcode Symbology. */
    ICBarCode_GS1_DataBarExpanded           ("GS1 Databar Expanded",            39),   /**< Select Data Bar Expanded Barcode Symbology. */
    ICBarCode_DataMatrix                    ("DataMatrix",                      40),   /**< Select Data Matrix Barcode Symbology. */
    ICBarCode_QRCode                        ("QR Code",                         41),   /**< Select QR Code Barcode Symbology. */
    ICBarCode_Maxicode                      ("Maxicode",                        42),    /**< Select Maxicode Barcode Symbology. */
    /**
     * The two entries from here on carry no per-entry description.
     */
    ICBarCode_UPCE1                         ("UPC-E1",                          43),
    /**
     * Aztec jumps to 74, leaving 44 to 73 unassigned.
     */
    ICBarCode_Aztec                         ("Aztec",                           74),
    /**
     * This entry marks the top of the range at 75 rather than naming a real symbology.
     */
    ICBarCode_MaxIndex                      ("Max Symbology",                   75);
    //@formatter:on

    private String stringValue;
    /**
     * Package-private so code in this package can read the numeric code directly; no accessor is
     * defined.
     */
    int intValue;

    /**
     * Enum constructors are implicitly private; the explicit modifier changes nothing.
     */
    private Symbologies(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    /**
     * Returns the display name rather than the constant name, so string concatenation and logging
     * show the readable label.
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
