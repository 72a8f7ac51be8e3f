/*
 * Rebuilds a TransactionsListFilterModel from a parcel through its package-private parcel
 * constructor, and makes typed arrays for the Parcelable framework.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionsListFilterModel$Creator implements Parcelable.Creator {
  @Override
  public TransactionsListFilterModel createFromParcel(Parcel parcel) {
    return new TransactionsListFilterModel(parcel);
  }

  @Override
  public TransactionsListFilterModel[] newArray(int i) {
    return new TransactionsListFilterModel[i];
  }
}
