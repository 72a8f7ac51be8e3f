/*
 * Parcelable choice of which transactions to delete, held as a month count: -1 for all, or a
 * positive number for those older than that many months. toString gives the localized label shown
 * to the user.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.text.NumberFormat;

/**
 * Represents type of transactions to delete, eg. all, older than x month & so on
 *
 */
class TransactionDeleteType implements Parcelable {

	private final int months;

	public static final Parcelable.Creator<TransactionDeleteType> CREATOR = new Creator<TransactionDeleteType>() {
		@Override
		public TransactionDeleteType createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public TransactionDeleteType[] newArray(int size) {
			return newTypeArray(size);
		}

		// Reading goes through the constructor, so a parcel holding 0 or a value below -1 throws
		// here too.
		public TransactionDeleteType readFromParcel(Parcel in) {
			return new TransactionDeleteType(in.readInt());
		}

		public TransactionDeleteType[] newTypeArray(int size) {
			return new TransactionDeleteType[size];
		}
	};

	TransactionDeleteType(int months) {
		if (months == 0) {
			throw new IllegalArgumentException("months == 0. This means deleting transactions is disabled");
		}
		if (months < -1) {
			throw new IllegalArgumentException("months == " + months +
				", this is not supported value. Set it to -1 for delete all or to positive value");
		}
		this.months = months;
	}


	private String describeMonths() {
		Context c = SmartPosApp.getAppContext();
		int count;
		String scale;
		// Whole years are shown as years: 24 gives count 2 with the year plural, while 18 gives 18
		// with the month plural.
		if (months % 12 == 0) {
			count = months / 12;
			scale = c.getResources().getQuantityString(R.plurals.year, count);

		} else {
			count = months;
			scale = c.getResources().getQuantityString(R.plurals.month, count);
		}
		// NumberFormat uses the default locale's digits and grouping.
		return c.getString(R.string.older_than_x, NumberFormat.getInstance().format(count), scale);
	}

	public int getMonths() {
		return months;
	}

	@Override
	public String toString() {
		// Only -1 reaches the else branch, because the constructor rejects 0 and anything lower.
		if (getMonths() > 0) {
			return describeMonths();
		} else {
			return SmartPosApp.getAppContext().getString(R.string.all);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getMonths());
	}
}
