/*
 * Serves as CREATOR for the filter date. createFromParcel rebuilds a date through its parcel
 * constructor, which leaves the date's model null until the owning filter model sets it.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionsListFilterModel$TransactionsFilterDate$Creator implements Parcelable.Creator {
        @Override
        public TransactionsListFilterModel$TransactionsFilterDate createFromParcel(Parcel parcel) {
            return new TransactionsListFilterModel$TransactionsFilterDate(parcel);
        }

        @Override
        public TransactionsListFilterModel$TransactionsFilterDate[] newArray(int i) {
            return new TransactionsListFilterModel$TransactionsFilterDate[i];
        }
    }
