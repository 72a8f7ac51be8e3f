/*
 * Shows the title of one receipt row by mapping the receipt's numeric type through ReceiptTypeEnum
 * to a string resource. The constructor injects receiptTypeTv and binds the first receipt, and
 * later binds skip the text update when the type code is unchanged.
 */
package cz.cylelin.aevi.smartpos.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import cz.cylelin.aevi.smartpos.model.transaction.TransactionReceipt;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ReceiptTypeEnum;

class TransactionsReceiptListAdapter$ReceiptViewHolder {
        TextView receiptTypeTv;

        /**
         * Starts at -1 so that the first bind sets the text for any other type code.
         */
        private int receiptType = -1;

        public TransactionsReceiptListAdapter$ReceiptViewHolder(View v, TransactionReceipt receipt) {
            Views.inject(this, v);
            bind(receipt);
        }

        private void setReceiptType(int type) {
            if(receiptType != type) {
                receiptTypeTv.setText(titleResourceFor(type));
                receiptType = type;
            }
        }

        private int titleResourceFor(int type) {
            ReceiptTypeEnum receiptType = ReceiptTypeEnum.fromCode(type);
            int titleResource;
            // Both customer types share one title, and every constant not listed falls to the
            // merchant title.
            switch (receiptType) {
                case CUSTOMER_1:
                case CUSTOMER_5:
                    titleResource = R.string.title_receipt_for_customer;
                    break;
                case CASH_RECEIPT:
                    titleResource = R.string.cash_receipt;
                    break;
                case SIGNATURE:
                    titleResource = R.string.title_receipt_signature;
                    break;
                default:
                    titleResource = R.string.title_receipt_for_merchant;
            }
            return titleResource;
        }

        public void bind(TransactionReceipt receipt) {
            setReceiptType(receipt.getType());
        }
    }
