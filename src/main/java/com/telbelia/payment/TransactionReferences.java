/*
 * Builds a list of reference codes from a bundle, one code for each entry that is kept.
 */
package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Contains the set of transaction references
 */
public final class TransactionReferences {

    private List<TransactionReferenceCode> codes = new ArrayList<TransactionReferenceCode>();

    private TransactionReferences() {

    }

    public static TransactionReferences fromBundle(Bundle bundle) {

        TransactionReferences references = new TransactionReferences();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String k : keys) {
                // Bundle.getString gives null for an entry holding another type. A key and value
                // pair is kept only when both pass StringUtils.isNotEmpty, and a null bundle
                // yields references with no codes.
                String v = bundle.getString(k);
                if (StringUtils.isNotEmpty(v) && StringUtils.isNotEmpty(k)) {
                    references.codes.add(new TransactionReferenceCode(k, v));
                }
            }
        }
        return references;
    }

}
