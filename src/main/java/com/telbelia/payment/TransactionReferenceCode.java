/*
 * Stores one transaction reference as a name and a value in its bundle under NAME and VALUE. A
 * null name is rejected with IllegalArgumentException, while the value is not checked.
 */
package com.telbelia.payment;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;

public class TransactionReferenceCode extends BundleWrapper {

    enum TransactionCodeOption {
        NAME, VALUE
    }

    protected TransactionReferenceCode(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        BundleHelper.putString(getBundle(), TransactionCodeOption.NAME, name);
        BundleHelper.putString(getBundle(), TransactionCodeOption.VALUE, value);
    }

}
