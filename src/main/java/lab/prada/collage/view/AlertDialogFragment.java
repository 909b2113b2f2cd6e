/*
 * Shows a non-cancelable AlertDialog whose title, message and button titles are stored in the
 * fragment's argument Bundle. The button listeners are kept only in fields of this instance and
 * are not stored in the arguments. The shorter newInstance overloads delegate to the full one and
 * pass null for the buttons they omit. onCreateDialog reads the arguments back and adds the
 * negative and neutral buttons, the title and the message only when their text is non-empty.
 */
package lab.prada.collage.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads them
     * back.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POSITIVE_BUTTON_TITLE = "positive_button_title";
    private static final String KEY_NEGATIVE_BUTTON_TITLE = "negative_button_title";
    private static final String KEY_NEUTRAL_BUTTON_TITLE = "neutral_button_title";

    /**
     * Each listener may be null; a button with a null listener is still shown, and Android's alert
     * dialog dismisses itself when that button is clicked.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mNeutralListener;

    /**
     * Produces a dialog with only a positive button.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveButtonTitle,
                                                  OnClickListener positiveListener) {
        return newInstance(title, message, positiveButtonTitle, positiveListener, null, null);
    }

    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveButtonTitle,
                                                  OnClickListener positiveListener,
                                                  String negativeButtonTitle,
                                                  OnClickListener negativeListener) {

        // The nulls fill the neutral title and listener slots, which come before the negative pair
        // in the full overload.
        return newInstance(title, message, positiveButtonTitle, positiveListener, null, null,
                negativeButtonTitle, negativeListener);
    }

    /**
     * The parameters run positive, neutral, negative, while the Bundle is keyed by name, so the
     * order in which they are stored does not matter.
     */
    public static AlertDialogFragment newInstance(String title, String message,
                                                  String positiveButtonTitle,
                                                  OnClickListener positiveListener, String neutralButtonTitle,
                                                  OnClickListener neutralListener, String negativeButtonTitle,
                                                  OnClickListener negativeListener) {

        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE_BUTTON_TITLE, positiveButtonTitle);
        bundle.putString(KEY_NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        bundle.putString(KEY_NEUTRAL_BUTTON_TITLE, neutralButtonTitle);

        fragment.setArguments(bundle);
        fragment.setPositiveListener(positiveListener);
        fragment.setNegativeListener(negativeListener);
        fragment.setNeutralListener(neutralListener);

        return fragment;
    }

    /**
     * These setters can replace a listener after newInstance; the fields are only read when
     * onCreateDialog builds the dialog.
     */
    public void setPositiveListener(OnClickListener mListener) {
        this.mPositiveListener = mListener;
    }

    public void setNegativeListener(OnClickListener mListener) {
        this.mNegativeListener = mListener;
    }

    public void setNeutralListener(OnClickListener mListener) {
        this.mNeutralListener = mListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        String positiveButtonTitle = args.getString(KEY_POSITIVE_BUTTON_TITLE);

        // The fragment's own flag, true by default, would otherwise override the dialog's.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(positiveButtonTitle, mPositiveListener).setCancelable(false);

        String negativeButtonTitle = args.getString(KEY_NEGATIVE_BUTTON_TITLE);
        // A null or empty title leaves this button out entirely.
        if (!TextUtils.isEmpty(negativeButtonTitle)) {
            builder.setNegativeButton(negativeButtonTitle, mNegativeListener);
        }

        String neutralButtonTitle = args.getString(KEY_NEUTRAL_BUTTON_TITLE);
        if (!TextUtils.isEmpty(neutralButtonTitle)) {
            builder.setNeutralButton(neutralButtonTitle, mNeutralListener);
        }

        AlertDialog dialog = builder.create();
        // The title and message are set after create(), and only when non-empty, so a missing
        // value leaves that area unset.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }

        return dialog;
    }
}
