/*
 * Shows the device's albums in a spinner and the chosen album's photos in a grid. Both lists load
 * through two cursor loaders that share one set of callbacks. The album load fills the spinner and
 * reselects the remembered position. Each selection clears the grid, tells the host to clear its
 * selection and restarts the photo loader with that album's id. Tapped photos go to the host
 * activity, which must implement OnAdderFragmentInteractionListener.
 */
package lab.prada.collage;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Collection;

import lab.prada.collage.controller.AdderAlbumsSpinnerAdapter;
import lab.prada.collage.controller.AdderPhotosGridViewAdapter;
import lab.prada.collage.model.AlbumInfo;
import lab.prada.collage.model.PhotoInfo;
import lab.prada.collage.util.GalleryUtils;
import lab.prada.collage.view.MarginDecoration;

public class AdderGalleryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemSelectedListener {

    /**
     * These ids let the shared onCreateLoader and onLoadFinished tell the album cursor from the
     * photo cursor.
     */
    private static final int LOADER_ALBUMS = 0x01;
    private static final int LOADER_PHOTOS = 0x02;

    /**
     * Bundle keys for the album id passed to the photo loader, the capacity argument and the saved
     * spinner position.
     */
    private static final String EXTRA_ALBUM_ID = "extra_album_id";
    private static final String EXTRA_PHOTOS_CAPACITY = "extra_photos_capacity";
    private static final String SAVED_SELECTED_POS = "saved_selected_pos";

    private AdderAlbumsSpinnerAdapter mAlbumsAdapter;
    private AdderPhotosGridViewAdapter mPhotosAdapter;

    private RecyclerView mPhotosGrid;
    private Spinner mAlbumSpinner;
    private ViewSwitcher mViewSwitcher;

    /**
     * Spinner position that is reselected after each album load. It starts at 0, the first album,
     * and survives recreation through onSaveInstanceState.
     */
    private int mLastSelectedPostition = 0;

    /**
     * Stores the capacity in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static AdderGalleryFragment newInstance(int capacity) {
        AdderGalleryFragment fragment = new AdderGalleryFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_PHOTOS_CAPACITY, capacity);
        fragment.setArguments(args);
        return fragment;
    }

    public AdderGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null first.
     */
    private OnAdderFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start only creates the album loader. After recreation the saved position is read
        // before the reload, so the same album can be selected again.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(LOADER_ALBUMS, null, this);
        } else {
            mLastSelectedPostition = savedInstanceState.getInt(SAVED_SELECTED_POS, 0);
            getLoaderManager().restartLoader(LOADER_ALBUMS, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_adder_photo, container, false);

        // Child 0 holds the album views and child 1 the empty-gallery view, as switched in
        // onLoadFinished.
        mViewSwitcher = (ViewSwitcher) mainView.findViewById(R.id.gallery_list_switchere);

        mAlbumSpinner = (Spinner) mainView.findViewById(R.id.gallery_album_spinner);
        mAlbumsAdapter = new AdderAlbumsSpinnerAdapter(getActivity());
        mAlbumSpinner.setOnItemSelectedListener(this);
        mAlbumSpinner.setAdapter(mAlbumsAdapter);

        mPhotosGrid = (RecyclerView) mainView.findViewById(R.id.gridview_photos);
        mPhotosAdapter = new AdderPhotosGridViewAdapter(getActivity());
        // The column count comes from an integer resource, so it can differ per configuration.
        GridLayoutManager gms = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.adder_fragment_gridview_column_num));
        mPhotosGrid.setAdapter(mPhotosAdapter);
        mPhotosGrid.setLayoutManager(gms);
        mPhotosGrid.addItemDecoration(new MarginDecoration(
                getResources().getDimensionPixelSize(R.dimen.adder_fragment_gridview_vertical_spacing)));

        // Only non-null photos are forwarded, and nothing is sent while the fragment is detached.
        mPhotosAdapter.setOnItemClickListener(new AdderPhotosGridViewAdapter.OnPhotoSelectedListener() {
            @Override
            public void onPhotoSelected(PhotoInfo item) {
                if (item != null && mListener != null) {
                    mListener.onPhotoSelected(item);
                }
            }
        });

        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach with a
        // ClassCastException, rather than on the first tap.
        try {
            mListener = (OnAdderFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for an unknown id, and for LOADER_PHOTOS when the album id is missing or
        // empty.
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ALBUMS:
                loader = GalleryUtils.generateAlbumLoader(getActivity());
                break;
            case LOADER_PHOTOS:
                if (args.containsKey(EXTRA_ALBUM_ID)) {
                    String albumId = args.getString(EXTRA_ALBUM_ID);
                    if (!TextUtils.isEmpty(albumId)) {
                        loader = GalleryUtils.generatePhotoLoaderFor(getActivity(), albumId);
                    }
                }
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        Activity activity = getActivity();

        // Results that arrive after the activity is gone or finishing are dropped, because its
        // views are no longer shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (loader.getId()) {

            case LOADER_ALBUMS:
                Collection<AlbumInfo> albums = GalleryUtils.toAlbumInfoCollection(data);
                if (albums != null && albums.size() > 0) {
                    mAlbumSpinner.setEnabled(true);
                    // A null grid adapter means an earlier empty result detached both adapters.
                    // They are reattached before the new data is set.
                    if (mPhotosGrid.getAdapter() == null) {
                        mAlbumSpinner.setAdapter(mAlbumsAdapter);
                        mPhotosGrid.setAdapter(mPhotosAdapter);
                    }
                    mAlbumsAdapter.setData(new ArrayList<AlbumInfo>(albums));
                    // The spinner reports this selection through onItemSelected, which starts the
                    // photo load for that album.
                    mAlbumSpinner.setSelection(mLastSelectedPostition);
                    mViewSwitcher.setDisplayedChild(0);
                } else {
                    Toast.makeText(activity, R.string.empty_gallery, Toast.LENGTH_SHORT).show();
                    mAlbumSpinner.setEnabled(false);
                    // Detaching both adapters leaves nothing selectable while the gallery is
                    // empty; they are attached again when albums arrive.
                    mAlbumSpinner.setAdapter(null);
                    mPhotosGrid.setAdapter(null);
                    mViewSwitcher.setDisplayedChild(1);
                }
                break;

            case LOADER_PHOTOS:
                Collection<PhotoInfo> newPhotos = GalleryUtils.toPhotoInfoCollection(data);
                // A null or empty photo result leaves the grid as onItemSelected cleared it, that
                // is, empty.
                if (newPhotos != null && newPhotos.size() > 0) {
                    mPhotosAdapter.setItems(newPhotos);
                    mPhotosAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that the album reload in onCreate can reselect the same album.
        outState.putInt(SAVED_SELECTED_POS, mLastSelectedPostition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do not handle
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reset selected photos
        if (mListener != null) {
            mListener.onCleanSelection();
        }

        // Load new photos
        mPhotosAdapter.clear();

        // The position indexes the album list set in onLoadFinished; for example, position 2 loads
        // the third album's photos.
        AlbumInfo albumInfo = mAlbumsAdapter.getItem(position);
        Bundle data = new Bundle();
        mLastSelectedPostition = position;
        data.putString(EXTRA_ALBUM_ID, albumInfo.getAlbumId());
        // restartLoader replaces any photo load still running, so results for the previously
        // chosen album are not delivered over the new ones.
        getLoaderManager().restartLoader(LOADER_PHOTOS, data, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
