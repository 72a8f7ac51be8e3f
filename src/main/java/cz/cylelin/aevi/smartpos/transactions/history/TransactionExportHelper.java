/*
 * Builds the message dialogs shown around a transaction export: a warning when there is nothing to
 * export, a confirmation that names the downloads path and asks whether to continue, and a success
 * notice that names the written file. Callers pass the positive and negative action codes, and
 * these go unchanged to the dialog factory, so the caller decides what each button triggers.
 */
package cz.cylelin.aevi.smartpos.transactions.history;

import android.content.Context;

import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.vf.cz.R;

class TransactionExportHelper {

    static MessageDialogFragment createNoTransactionsDialog(Context context) {
        return MessageDialogFragment.newInstance(
                context.getString(R.string.transaction_export_title_no_transactions),
                context.getString(R.string.transaction_export_message_no_transactions),
                R.drawable.ic_action_warning);
    }

    static MessageDialogFragment createExportConfirmDialog(Context context, int positiveAction,
            int negativeAction) {
        StringBuilder message = new StringBuilder(
                context.getString(R.string.transaction_export_message,
                        ExportImportFiles.downloadsPath));
        // Two newlines leave a blank line between the path message and the continue question.
        message.append('\n').append('\n').append(context.getString(R.string.continue_question));
        return MessageDialogFragment.newInstanceWithNegativeAction(
                context.getString(R.string.transaction_export_title),
                message, R.drawable.ic_action_warning, positiveAction, negativeAction);
    }

    static MessageDialogFragment createExportSuccessDialog(Context context, String fileName,
            int positiveAction, int negativeAction) {
        StringBuilder message = new StringBuilder(context.getString(R.string.transaction_export_success));
        message.append('\n').append('\n')
                .append(context.getString(R.string.transaction_export_success_file_info,
                        fileName));
        // Passes 0 for the icon, where the other two dialogs pass the warning icon; the last two
        // arguments are the send-export and platform OK text ids for the buttons.
        return MessageDialogFragment.newInstanceWithTexts(
                context.getString(R.string.transaction_export_title),
                message, 0, positiveAction, negativeAction,
                R.string.action_send_export_title, android.R.string.ok);
    }
}
