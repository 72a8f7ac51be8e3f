package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dialog with multiple pages of messages. Each message is a string resource id formatted with the terminal name.
 * <p>
 * The first message is the first 'page', there may be several pages. The last page is the message with 'ok' button
 * that closes the dialog. Thus the messages array must always contain at least a single string (message resource id)
 * that points to the last page of the dialog.
 * </p>
 * <p>
 * The title message is not 'paged', it will stay the same through the pages.
 * </p>
 * <p>
 * If sendToSupport is true, the last page will additionally contain the contact support text and show a neutral
 * 'send log' button.
 * </p>
 */
public class UnsuccessfulActivationDialogFragment extends DialogFragment {

    /**
     * Points at the next page to show; getCurrentMessage() advances it on every call, so it runs
     * one ahead of the visible page.
     */
    final AtomicInteger messageIndex = new AtomicInteger(0);
    int[] messages;
    boolean sendToSupport;
    private String terminalName;

    /**
     * Creates instance.
     *
     * @param title         main dialog title. May contain '%s' - location for the terminal name.
     * @param message       message resource ids of the dialog pages
     * @param terminalName  name of the terminal
     * @param sendToSupport if true there will be a button to send logs to support
     * @param messageId     receiver's message id for the send log button, must not be zero
     * @return instance
     */
    public static UnsuccessfulActivationDialogFragment newInstance(CharSequence title, int[] message,
                                                                   String terminalName, boolean sendToSupport,
                                                                   int messageId) {
        // Zero is rejected because the send-log click forwards this id to the router.
        if (messageId == 0) {
            throw new IllegalArgumentException("message cannot be zero");
        }
        UnsuccessfulActivationDialogFragment fragment = new UnsuccessfulActivationDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putIntArray("messages", message);
        args.putString("terminal_name", terminalName);
        args.putBoolean("send_to_support", sendToSupport);
        args.putInt("send_to_support_action", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    final CharSequence getCurrentMessage() {
        CharSequence message;
        // The index is capped at the last page so that extra clicks keep showing the last message
        // instead of overflowing the array.
        int index = Math.min(messageIndex.getAndIncrement(), messages.length - 1);

        if (index >= messages.length - 1) {
            //last message
            message = new StringBuilder().append(getString(messages[index], terminalName));
            if (sendToSupport) {
                // append the contact support text
                ((StringBuilder) message).append("\n\n").append(getString(R.string.external_device_contact_support));
            }
        } else {
            // default message
            message = getString(messages[index], terminalName);
        }
        return message;
    }

    private void setupButtons(AlertDialog.Builder builder) {
        if (sendToSupport) {
            builder.setNeutralButton(R.string.external_device_send_log, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int messageId = getArguments().getInt("send_to_support_action");
                    ((DialogButtonRouter) getActivity()).onDialogResult(messageId, new Object[0]);
                }
            });
        }
        // With a single page, OK keeps the default behaviour of closing the dialog.
        if (messages.length == 1) {
            builder.setPositiveButton(getString(R.string.ok), null);
        } else {
            builder.setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nothing here, the listener set in onStart handles the click
                }
            });
        }

    }

    private void configureButtons(final AlertDialog dialog) {
        // While the index is below the length, the last page has not yet been shown.
        if (sendToSupport && messageIndex.get() < messages.length) {
            // hide the 'send log to support' button unless it is the last dialog.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
        }
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (messageIndex.get() >= messages.length) {
            button.setText(R.string.ok);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence message = getCurrentMessage();
                dialog.setMessage(message);
                int index = messageIndex.get();
                // The index equals the length just after the last page has been shown; one more
                // click pushes it past the length and dismisses the dialog.
                if (index == messages.length) {
                    button.setText(R.string.ok);
                    if (sendToSupport) {
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
                    }
                } else if (index > messages.length) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the counter as saved, which already points at the page that was visible, so
            // the getCurrentMessage() call below shows that page again.
            messageIndex.set(savedInstanceState.getInt("current_message_index", messageIndex.get()));
        }
        messages = getArguments().getIntArray("messages");
        sendToSupport = getArguments().getBoolean("send_to_support");
        terminalName = getArguments().getString("terminal_name");
        String activityTitleString = StringUtils.toStringSafe(getArguments().getCharSequence("title"), false);
        // The title may hold a "%s" that is replaced by the terminal name.
        String title = String.format(Locale.getDefault(), activityTitleString, terminalName);
        CharSequence message = getCurrentMessage();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity()).setMessage(message).setTitle(title);

        setupButtons(builder);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Minus one because the counter runs one page ahead of what is shown.
        outState.putInt("current_message_index", messageIndex.get() - 1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // replace the positive button listener so that a click pages instead of closing the dialog
        if (messages.length > 1) {
            AlertDialog d = (AlertDialog) getDialog();
            configureButtons(d);
        }
    }
}
