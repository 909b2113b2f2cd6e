package lab.prada.collage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import lab.prada.collage.model.PhotoInfo;

/**
 * Hosts AdderGalleryFragment for a single pick; the chosen photo goes back to the caller as the
 * result's data, a file Uri.
 */
public class PhotoPickerActivity extends BaseActivity implements OnAdderFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // After a recreate the fragment manager restores the fragment, so adding it again would
        // stack a second picker.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AdderGalleryFragment.newInstance(1))
                    .commit();
        }
    }

    @Override
    public boolean onPhotoSelected(PhotoInfo photo) {
        // The photo's file path becomes a file Uri for the caller.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo.getPhotoPath()))));
        // One pick ends the activity, so the caller gets exactly one result.
        finish();
        return true;
    }

    @Override
    public boolean onPhotoDeselected(PhotoInfo photo) {
        return false;
    }

    @Override
    public void onCleanSelection() {
        ///nothing to clean for a single pick
    }

    @Override
    public void onActionItemSelected(String actionTag) {
        ///no action items for a single pick
    }
}
