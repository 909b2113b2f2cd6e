/*
 * An ArrayAdapter over AlbumInfo using the platform's spinner layouts. The closed spinner and the
 * drop-down rows both go through bind, which replaces the default text with the album's name and
 * photo count, e.g. "Camera (12)".
 */
package lab.prada.collage.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lab.prada.collage.model.AlbumInfo;

/**
 * Spinner adapter of the gallery's albums; each row shows the album's name and photo count.
 */
public class AdderAlbumsSpinnerAdapter extends ArrayAdapter<AlbumInfo> {

    public AdderAlbumsSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Replaces the albums; the spinner is notified of the change.
     */
    public void setData(List<AlbumInfo> albums) {
        // Auto-notify is off so that clear and addAll don't each fire a change. The single
        // notifyDataSetChanged afterwards also turns it back on.
        setNotifyOnChange(false);
        clear();
        addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Relies on both platform layouts holding android.R.id.text1, whose text super has already
     * set.
     */
    private View bind(View view, int position) {
        AlbumInfo album = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(album.getAlbumName() + " (" + album.getPhotosCount() + ")");
        return view;
    }
}
