/*
 * Builds, when the class loads, a fixed table that maps each code page display name to the code
 * table number every printer manufacturer uses for it, plus an array of CodePage objects made from
 * the same names. The static initializer fills the name map first and only then builds the array
 * from its key set, so both share one order. getCodeTable looks up the numbers by name,
 * getCodePages lists the choices, and CodePage carries a chosen name across a Parcel and compares
 * by that name. In every entry here both manufacturers get the same number.
 */
package cz.cylelin.aevi.smartpos.printing;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All state is static and is complete once the static initializer returns; nothing in this class
 * changes it afterwards.
 */
public class CodePages {

    /**
     * LinkedHashMap keeps insertion order, which is the order the codePages array gets. This field
     * is declared before the static block, so it is already created when the puts below run.
     */
    private static final Map<String, HashMap<Manufacturer, Byte>> codeTablesByName = new LinkedHashMap<>(35);

    /**
     * Filled once in the static initializer with one entry per key of codeTablesByName. The field
     * is final, but its elements can still be replaced through the reference that getCodePages
     * hands out.
     */
    private static final CodePage[] codePages;

    static {
        //Code table numbers (also known as code pages) for each printer brand, keyed by code page name.

        // Czech/Slovak codePage
        codeTablesByName.put("Czech/Slovak", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 47),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 47)
        ));
        // USA, Standard Europe codePage
        codeTablesByName.put("USA, Standard Europe", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 0),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 0)
        ));
        // Baltic (775) codePage
        codeTablesByName.put("Baltic (775)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 30),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 30)
        ));
        // Baltic (1257) codePage
        codeTablesByName.put("Baltic (1257)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 26),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 26)
        ));
        // Multilingual codePage
        codeTablesByName.put("Multilingual", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 2),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 2)
        ));
        // Euro codePage
        codeTablesByName.put("Euro", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 19),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 19)
        ));
        // Portuguese codePage
        codeTablesByName.put("Portuguese", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 3),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 3)
        ));
        // Canadian-French codePage
        codeTablesByName.put("Canadian-French", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 4),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 4)
        ));
        // Nordic codePage
        codeTablesByName.put("Nordic", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 5),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 5)
        ));
        // Latin 1 codePage
        codeTablesByName.put("Latin 1", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 16),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 16)
        ));
        // Latin 2 codePage
        codeTablesByName.put("Latin 2", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 18),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 18)
        ));
        // Greek (737) codePage
        codeTablesByName.put("Greek (737)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 29),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 29)
        ));
        // Greek (928) codePage
        codeTablesByName.put("Greek (928)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 38),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 38)
        ));
        // Greek (1253) codePage
        codeTablesByName.put("Greek (1253)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 24),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 24)
        ));
        // Turkish (857) codePage
        codeTablesByName.put("Turkish (857)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 37),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 37)
        ));
        // Turkish (1254) codePage
        codeTablesByName.put("Turkish (1254)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 25),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 25)
        ));
        // Arabic (864) codePage
        codeTablesByName.put("Arabic (864)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 22),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 22)
        ));
        // Arabic (1256) codePage
        codeTablesByName.put("Arabic (1256)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 40),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 40)
        ));
        // Cyrillic (855) codePage
        codeTablesByName.put("Cyrillic (855)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 36),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 36)
        ));
        // Cyrillic (866) codePage
        codeTablesByName.put("Cyrillic (866)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 17),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 17)
        ));
        // Cyrillic (1251) codePage
        codeTablesByName.put("Cyrillic (1251)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 28),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 28)
        ));
        // Hebrew DOS code(862) codePage
        codeTablesByName.put("Hebrew DOS code (862)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 21),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 21)
        ));
        // Hebrew New code(1255) codePage
        codeTablesByName.put("Hebrew New code (1255)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 33),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 33)
        ));
        // Thai 11 codePage
        codeTablesByName.put("Thai 11", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 34),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 34)
        ));
        // Thai14 codePage
        codeTablesByName.put("Thai14", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 31),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 31)
        ));
        // Thai 16 codePage
        codeTablesByName.put("Thai 16", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 39),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 39)
        ));
        // Thai 18 codePage
        codeTablesByName.put("Thai 18", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 35),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 35)
        ));
        // Thai42 codePage
        codeTablesByName.put("Thai42", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 23),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 23)
        ));
        // Vietnam (1258) codePage
        codeTablesByName.put("Vietnam (1258)", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 41),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 41)
        ));
        // Cambodia codePage
        codeTablesByName.put("Cambodia", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 42),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 42)
        ));
        // Katakana codePage
        codeTablesByName.put("Katakana", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 1),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 1)
        ));
        // Farsi codePage
        codeTablesByName.put("Farsi", buildCodeMap(
                new Pair<Manufacturer, Byte>(Manufacturer.BIXOLON_SPP_R200II, (byte) 27),
                new Pair<Manufacturer, Byte>(Manufacturer.ZEBRA_ZQ110, (byte) 27)
        ));
        
        //Create an array consisting of all the codePages, in insertion order
        codePages = new CodePage[codeTablesByName.size()];
        // The array is sized from the map only after every put, so any entry added above appears
        // in both. With the 32 entries here, codePages has length 32, index 0 is "Czech/Slovak"
        // and index 31 is "Farsi".
        int i= 0;
        for(String codePageID : codeTablesByName.keySet()){
            // Each CodePage holds only the name; its numbers stay in codeTablesByName and are
            // found by passing that name to getCodeTable.
            codePages[i++] = new CodePage(codePageID);
        }
    }

    /**
     * HashMap.get compares with String.equals, so only a String exactly equal to a key matches,
     * case included. An unknown name, or a non-String CharSequence with the same characters,
     * returns null. Example: getCodeTable("Latin 2").get(Manufacturer.ZEBRA_ZQ110) gives 18. The
     * returned map is the stored instance, so a change made through it is seen by every later
     * lookup.
     */
    public static HashMap<Manufacturer, Byte> getCodeTable(CharSequence codePage) {
        //Get the Map containing the code table number of each brand for this codePage
        return codeTablesByName.get(codePage);
    }

    /**
     * A later pair overwrites an earlier one for the same manufacturer. A manufacturer left out
     * gets no entry, so get on it returns null, and calling with no pairs gives an empty map.
     */
    private static HashMap<Manufacturer, Byte> buildCodeMap(Pair<Manufacturer, Byte> ...pairs) {
        //Map each Manufacturer to its code table number
        HashMap<Manufacturer, Byte> map = new HashMap<Manufacturer, Byte>();
        for (Pair<Manufacturer, Byte> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    //Get the array of codePages
    public static CodePage[] getCodePages(){
        // Returns the shared array itself rather than a copy, so a write into it changes what
        // every caller sees.
        return codePages;
    }

    /**
     * Wraps one code page name. Two instances are equal exactly when their names are equal, so one
     * rebuilt from a Parcel matches its counterpart in codePages.
     */
    public static class CodePage implements Parcelable {
        private final String name;

        /**
         * The name is not checked against codeTablesByName, so a CodePage can hold a name that
         * getCodeTable does not know. It must be non-null, because equals and hashCode dereference
         * it.
         */
        public CodePage(String name){
            this.name= name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass instead of using instanceof means an instance of a subclass never
            // equals a plain CodePage.
            if (o == null || getClass() != o.getClass()) return false;

            CodePage codePage = (CodePage) o;

            if (!name.equals(codePage.name)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Hashes only name, which matches equals.
            return name.hashCode();
        }

        @Override
        public String toString() {
            // Returns the raw name, the same form as the keys that getCodeTable looks up.
            return name;
        }

        // parcelable support
        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no content flags.
            return 0;
        }

        /**
         * Reads back the single string that writeToParcel wrote; both sides must keep the same
         * fields in the same order.
         */
        private CodePage(Parcel in) {
            name=in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        /**
         * Parcelable needs this. createFromParcel delegates to the private Parcel constructor, and
         * newArray returns a null-filled array of the requested size.
         */
        public static final Creator<CodePage> CREATOR = new Parcelable.Creator<CodePage>() {
            @Override
            public CodePage createFromParcel(Parcel source) {
                return new CodePage(source);
            }

            @Override
            public CodePage[] newArray(int size) {
                return new CodePage[size];
            }
        };
    }
}
