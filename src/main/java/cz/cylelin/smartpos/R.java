package cz.cylelin.smartpos;

public final class R {

    public static final class raw {

        public static final int keystore = 0x7f060000;

        public static final int wallettest = 0x7f060003;
    }

    public static final class string {

        public static final int lib_name = 0x7f0e0152;

        public static final int payment_register_default_description = 0x7f0e019c;

        public static final int sdk_version_name = 0x7f0e01e2;
    }
}
