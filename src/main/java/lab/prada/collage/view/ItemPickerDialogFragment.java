/*
 * Builds a list dialog from a bundle of titled int items and reports the tapped item back to the
 * host activity. newInstance stores the title, items and selected index as fragment arguments, and
 * onCreateDialog reads them back each time the dialog is built, including after the fragment is
 * recreated. Items travel through the bundle as Parcelables, written and read field by field in
 * the same order.
 */
package lab.prada.collage.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Dialog listing items to pick one from; the pick is reported to the host activity, which must
 * implement OnItemSelectedListener.
 */
public class ItemPickerDialogFragment extends DialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads them
     * back.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_SELECTED_INDEX = "selected_index";

    /**
     * An empty title shows none; selectedIndex -1 marks no item as selected.
     */
    public static ItemPickerDialogFragment newInstance(String title, ArrayList<Item> items,
                                                       int selectedIndex) {
        ItemPickerDialogFragment fragment = new ItemPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putParcelableArrayList(KEY_ITEMS, items);
        args.putInt(KEY_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(KEY_TITLE);
        // items must be non-null here, because its size sets the length of the titles array below.
        final ArrayList<Item> items = args.getParcelableArrayList(KEY_ITEMS);
        int selectedIndex = args.getInt(KEY_SELECTED_INDEX);

        // Titles are copied in list order, so the position the dialog reports as which maps
        // straight back to items.get(which).
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the host activity does not implement the listener, the tap is dropped and
                // the dialog still closes.
                if (getActivity() instanceof OnItemSelectedListener) {
                    ((OnItemSelectedListener) getActivity()).onItemSelected(
                            ItemPickerDialogFragment.this, items.get(which), which);
                }
                dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Any negative index shows a plain list; an index of 0 or more shows single-choice rows
        // with that one checked, so 2 checks the third title.
        if (selectedIndex >= 0) {
            builder.setSingleChoiceItems(titles, selectedIndex, clickListener);
        } else {
            builder.setItems(titles, clickListener);
        }
        return builder.create();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ItemPickerDialogFragment fragment, Item item, int index);
    }

    /**
     * A pickable entry: the shown title and the int value it stands for.
     */
    public static class Item implements Parcelable {
        /**
         * Both fields are final and are set only by the constructor, which the parcel creator also
         * uses.
         */
        private final String mTitle;
        private final int mValue;

        public Item(String title, int value) {
            mTitle = title;
            mValue = value;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getIntValue() {
            return mValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the reads in createFromParcel: title first, then
            // value.
            dest.writeString(mTitle);
            dest.writeInt(mValue);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in.readString(), in.readInt());
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
