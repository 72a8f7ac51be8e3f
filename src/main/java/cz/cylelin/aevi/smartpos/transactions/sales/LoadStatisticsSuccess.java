/*
 * Wraps loaded Statistics together with the payment method they belong to, as a Parcelable event.
 * writeToParcel stores the method as its enum ordinal and then the statistics, and the Parcel
 * constructor reads both back in that same order.
 */
package cz.cylelin.aevi.smartpos.transactions.sales;

import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.model.Statistics;
import cz.cylelin.smartpos.PaymentMethodEnum;

public class LoadStatisticsSuccess implements Parcelable {

    public static final Creator<LoadStatisticsSuccess> CREATOR = new Creator<LoadStatisticsSuccess>() {

        @Override
        public LoadStatisticsSuccess createFromParcel(Parcel source) {
            return new LoadStatisticsSuccess(source);
        }

        @Override
        public LoadStatisticsSuccess[] newArray(int size) {
            return new LoadStatisticsSuccess[size];
        }
    };

    private PaymentMethodEnum paymentMethod;
    private Statistics statistics;

    LoadStatisticsSuccess(Parcel in) {
        // The int is mapped back through values(), so the enum order must be the same when writing
        // and reading; a value outside the array throws ArrayIndexOutOfBoundsException.
        paymentMethod = PaymentMethodEnum.values()[in.readInt()];
        statistics = in.readParcelable(Statistics.class.getClassLoader());
    }

    public LoadStatisticsSuccess(Statistics statistics, PaymentMethodEnum paymentMethod) {
        this.statistics = statistics;
        this.paymentMethod = paymentMethod;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // paymentMethod must be non-null here, because ordinal() is called on it.
        dest.writeInt(paymentMethod.ordinal());
        dest.writeParcelable(statistics, flags);
    }
}
