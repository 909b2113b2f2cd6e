/*
 * Runs a screen that goes from a live camera preview (or a photo from the picker), to choosing an
 * effect, to sharing the result. One of three IState objects, held in mState, handles each step.
 * Buttons, back presses, touches, effect clicks and pause and resume all go to mState. setState
 * calls moveOut on the old state and moveIn on the new one. A captured or picked photo is cropped
 * to a 600-pixel square thumbnail in the background and turned into an effect list that both the
 * list adapter and the pager adapter share. What the pager draws is saved as a JPEG and shared.
 * Scrap taps arrive over the event bus and drive the context menu and the undo/trash button.
 * Weather and up to five nearby places, fetched through the Awareness API at startup, add place
 * effects when they are ready.
 */
package lab.prada.collage;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.cardinalblue.android.piccollage.model.gson.ImageScrapModel;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraHostProvider;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.PlacesResult;
import com.google.android.gms.awareness.snapshot.WeatherResult;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.otto.Subscribe;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import lab.prada.collage.consts.EventConsts;
import lab.prada.collage.consts.LogEventUtils;
import lab.prada.collage.controller.BusProvider;
import lab.prada.collage.controller.CollageController;
import lab.prada.collage.controller.ContextMenuController;
import lab.prada.collage.controller.OnChangeContextMenuEvent;
import lab.prada.collage.controller.ScrapController;
import lab.prada.collage.controller.UndoLayer;
import lab.prada.collage.effects.AwarenessEffect_0;
import lab.prada.collage.effects.BlurEffect_0;
import lab.prada.collage.effects.BlurEffect_1;
import lab.prada.collage.effects.EffectsAdapter;
import lab.prada.collage.effects.EffectsPagerAdapter;
import lab.prada.collage.effects.FacetimeEffect_0;
import lab.prada.collage.effects.FacetimeEffect_1;
import lab.prada.collage.effects.IEffect;
import lab.prada.collage.effects.MirrorEffect2_1;
import lab.prada.collage.effects.MirrorEffect2_2;
import lab.prada.collage.effects.MirrorEffect4_0;
import lab.prada.collage.effects.MirrorEffect4_1;
import lab.prada.collage.effects.MirrorEffect4_2;
import lab.prada.collage.effects.MirrorEffect4_3;
import lab.prada.collage.util.AnimUtils;
import lab.prada.collage.util.BitmapUtils;
import lab.prada.collage.util.ImageHelper;
import lab.prada.collage.util.Utils;
import lab.prada.collage.util.VideoUtils;
import lab.prada.collage.view.AlertDialogFragment;
import lab.prada.collage.view.ItemPickerDialogFragment;
import lab.prada.collage.view.MarginDecoration;
import lab.prada.collage.view.PhotoProtoView;

import org.json.JSONException;

/**
 * Acts as its own click, camera-host, preview-frame, context-menu, share-picker and page-change
 * listener, so each callback lands here and is passed on to the current state.
 */
public class CamiActivity extends BaseActivity implements View.OnClickListener, CameraHostProvider,
        ContextMenuController.OnContextMenuListener, Camera.PreviewCallback, ItemPickerDialogFragment.OnItemSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Share target codes, used both as the picker item values in showShareTargetPicker and as the
     * cases ShareState.shareTo switches on, so the two must stay in step.
     */
    public static final int KEY_SHARE_TO_FB  = 0;
    public static final int KEY_SHARE_TO_IG = 1;
    public static final int KEY_SHARE_TO_OTHERS = 2;
    public static final int KEY_SAVE_TO_GALLERY = 3;
    public static final String KEY_TEMPLATE_STRUCT = "key_template_struct";
    /**
     * Request code passed to startActivityForResult for PhotoPickerActivity and matched again in
     * onActivityResult.
     */
    private static final int AR_SELECT_PHOTO = 100;

    /**
     * The order of these constants matters: onRestoreInstanceState indexes values() with the
     * number from findIdxByType (0 preview, 1 selection, 2 share), so reordering them restores the
     * wrong state.
     */
    private enum EditType {
        PREVIEW,
        SELECTION,
        SHARE
    }

    public static final String KEY_IS_FFC = "key_is_ffc";

    public static final String KEY_CAM_ID = "key_camera_id";

    /**
     * Carries the square 600x600 thumbnail made by createThumbanailTask; every effect from
     * generateEffectList is built from it.
     */
    public static class BingResult {
        public Bitmap thumbnail;
    }

    /**
     * One step of the screen. The activity forwards user actions and lifecycle calls here instead
     * of branching on the step itself. pressCancel and pressDone return whether they took the
     * action: a false from pressCancel lets onBackPressed fall through to the default back
     * handling.
     */
    public interface IState {
        void moveIn();
        void moveOut();
        boolean pressCancel();
        boolean pressDone();
        void takePhoto();
        void shareTo(int value, File file);
        void switchCamera();
        void rotateStickers(int rotation);
        boolean cameraFocus(MotionEvent event);
        void recover();
        /**
         * User clicked on an effect in the effect list
         * @param position
         */
        void onEffectClicked(int position);

        void onPause();
        void onResume();
    }

    /**
     * Starting value of mLastRotation and its fallback when no saved value exists.
     */
    public static int UNKNOWN_ORIENTATION = -1;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String SAVED_KEY_LAST_ROTATION = "key_capture_rotation";
    private static final String SAVED_KEY_CAPTURE_ORIENTATION = "key_capture_orientation";
    private static final String SAVED_KEY_STATE = "key_state";
    private static final String SAVED_KEY_IS_REPLY = "key_is_reply";
    /**
     * Preference keys that are removed whenever a new version code is detected in onCreate.
     */
    private static final String KEY_SHOWN_RATING_DIALOG = "key_shown_rating_dialog";
    private static final String VERSION_CODE = "key_version_code";
    private static final String KEY_APP_LAUNCH_COUNTER = "key_app_launch_counter";

    private Random random = new Random();

    /**
     * Latest raw preview frame from onPreviewFrame. PreviewState.takePhoto converts it from YUV
     * into the captured bitmap, and switchCamera sets it to null so a frame from the old camera is
     * not reused.
     */
    private byte[] currentCameraData;
    private UndoLayer mUndoButton;
    private PhotoProtoView photoView;
    /**
     * Copied into mLastCaptureRotation when a photo is taken; otherwise only saved and restored
     * with the instance state.
     */
    private int mLastRotation = UNKNOWN_ORIENTATION;
    private CameraView mCameraView;
    private View mFootPreview, mFootSelection, mFootShare;
    private EffectsAdapter mEffectAdapter;
    private EffectsPagerAdapter mPagerAdapter;
    private RecyclerView mEffectRV;
    private ViewPager mEffectPager;
    private boolean isReply = false;
    private IState mState;
    /**
     * Scrap last picked through the bus in OnTap; the context menu and trash actions work on it,
     * and null means no scrap has been picked yet.
     */
    private ScrapController mSelectedScrapController;
    private CollageController mCollageController;
    private View mCameraFocusView;
    private View mContextMenuView;
    /**
     * Rotation of the current background photo: set from the capture, the picker's photo or an
     * undone background, and reset to 0 when ShareState moves out.
     */
    private int mLastCaptureRotation;
    private GoogleApiClient mApiClient;
    /**
     * Completes once the API client connects or is suspended; the weather and places queries are
     * chained on it.
     */
    private Task<Void> mSetupGoogleApiTask;
    /**
     * Filled by the awareness chain at the end of onCreate and read by generateEffectList; it
     * starts with an empty place list, so no place effects appear until the queries succeed.
     */
    private MyAwaressObj mAwaressObj = new MyAwaressObj();

    private CamiHost mHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is inflated into a window
        // without the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cami);

        // Two listeners run together on the permission result: Dexter's dialog, shown when any
        // permission is denied, and SampleMultiplePermissionListener, which shows the rationale
        // dialog when asked.
        MultiplePermissionsListener dialogMultiplePermissionsListener =
                DialogOnAnyDeniedMultiplePermissionsListener.Builder
                        .withContext(this)
                        .withTitle(R.string.permission_rationale_title)
                        .withMessage(R.string.permission_rationale_message)
                        .withButtonText(android.R.string.ok)
                        .withIcon(R.drawable.icon)
                        .build();

        MultiplePermissionsListener compositePermissionListener = new CompositeMultiplePermissionsListener(dialogMultiplePermissionsListener,
                new SampleMultiplePermissionListener());

        // Camera for the preview, storage for the saved JPEGs, and fine location for the weather
        // and places queries, which fail with "permission denied" without it.
        Dexter.checkPermissions(compositePermissionListener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);

        View btnTakePhoto = findViewById(R.id.btn_take_photo);
        // A single tap-up on the capture button takes a photo. Anything the current state throws
        // is logged and shown as a toast instead of crashing the screen.
        final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                EventConsts.TakePhoto(CamiActivity.this);
                try {
                    mState.takePhoto();
                } catch (Throwable t) {
                    LogEventUtils.sendException(t);
                    Toast.makeText(CamiActivity.this, R.string.default_error_msg, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // Returns true for every event, so the button's own touch handling never runs and only the
        // gesture detector decides what counts as a tap.
        btnTakePhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd.onTouchEvent(event);
                return true;
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_select_photo).setOnClickListener(this);
        findViewById(R.id.btn_swtich_camera).setOnClickListener(this);
        findViewById(R.id.btn_done_save).setOnClickListener(this);
        findViewById(R.id.btn_done_selection).setOnClickListener(this);

        mFootPreview = findViewById(R.id.foot_preview);
        mFootSelection = findViewById(R.id.foot_selection);
        mFootShare = findViewById(R.id.foot_share);
        mCameraFocusView = findViewById(R.id.focus_rect);
        mCameraFocusView.setVisibility(View.INVISIBLE);

        mCameraView = (CameraView)findViewById(R.id.preview);
        // The activity receives every preview frame, and onPreviewFrame keeps only the latest one
        // for capture.
        mCameraView.setPreviewCallback(this);
        photoView = (PhotoProtoView)findViewById(R.id.frame);
        mCollageController = new CollageController(photoView);

        // A click in the effect list is logged and then handed to the state. Only
        // SelectEffectState acts on it, by moving the pager, which calls onPageSelected back here.
        mEffectAdapter = new EffectsAdapter(this, new EffectsAdapter.OnEffectListener() {
            @Override
            public void OnEffectClicked(int pos, IEffect effect) {
                EventConsts.SelectEffect(CamiActivity.this, effect.getName());
                mState.onEffectClicked(pos);
            }
        });
        mEffectRV = (RecyclerView)findViewById(R.id.list_effects);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectRV.setLayoutManager(lm);
        mEffectRV.setAdapter(mEffectAdapter);
        mEffectRV.addItemDecoration(new MarginDecoration(10));

        // Only ACTION_DOWN is considered. The first tap on the background clears a scrap selection
        // and hides the menu. Any later tap goes to the state, where only PreviewState uses it to
        // focus the camera. Other events return false.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mCollageController.removeScrapsSelectState()) {
                        setContextMenuVisibility(false, "tap background");
                        handled = true;
                    } else {
                        handled = mState.cameraFocus(event);
                    }
                }
                return handled;
            }
        });

        // The pager and the list share one effect list. Swiping the pager calls onPageSelected,
        // which keeps the list in step.
        mPagerAdapter = new EffectsPagerAdapter(this);
        mEffectPager = (ViewPager)findViewById(R.id.effects_pager);
        mEffectPager.setAdapter(mPagerAdapter);
        mEffectPager.addOnPageChangeListener(this);

        mUndoButton = (UndoLayer)findViewById(R.id.btn_undo);
        mContextMenuView = findViewById(R.id.context_menu);
        new ContextMenuController(mContextMenuView).setListener(this);

        // mState is still null here, so this always enters preview: findIdxByType(null) gives -1,
        // which differs from 0.
        setState(create(EditType.PREVIEW) );

        // A template opened from TemplateFragment; a recreated activity restores its saved state.
        final String template = getIntent().getStringExtra(KEY_TEMPLATE_STRUCT);
        // A recreated activity has a saved bundle and restores its collage in
        // onRestoreInstanceState instead, so the template is loaded only on a fresh start.
        if (savedInstanceState == null && template != null) {
            // Posted, as the restore is, so the collage is scaled to the laid-out view.
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    mCollageController.loadCollage(template);
                }
            });
        }

        ///check if the app is launched first time
        SharedPreferences pref = Utils.getDefaultPref(this);
        // The flag defaults to true when absent, so the first-launch event is logged once, and the
        // flag is then written as false.
        if (pref.getBoolean("pref_is_first_launch", true)) {
            pref.edit().putBoolean("pref_is_first_launch", false).apply();
            EventConsts.BecomeLaunchFirstTime(this);
        }
        EventConsts.BecomeLaunch(this);

        ///detect new app release by version code
        try {
            // A missing key reads as 0, so a first install also counts as a new version. For
            // example, stored 0 and versionCode 12 store 12 and clear the launch counter and the
            // rating-dialog flag.
            long lastVersionCode = pref.getLong(VERSION_CODE, 0);
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (lastVersionCode != packageInfo.versionCode) {
                ///new version app was found
                pref.edit()
                        .putLong(VERSION_CODE, packageInfo.versionCode)
                        .remove(KEY_APP_LAUNCH_COUNTER)
                        .remove(KEY_SHOWN_RATING_DIALOG)
                        .apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* cannot happen */
        }

        // Chain: connect, then weather, then places. Each onSuccessTask/onSuccess step runs only
        // if the one before succeeded, so a denied permission or a failed query stops the chain
        // and leaves mAwaressObj as it was.
        mSetupGoogleApiTask = setupGoogleApiClient();
        mSetupGoogleApiTask.onSuccessTask(new Continuation<Void, Task<WeatherResult>>() {
            @Override
            public Task<WeatherResult> then(Task<Void> task) throws Exception {
                return queryWeather();
            }
        }).onSuccessTask(new Continuation<WeatherResult, Task<List<PlaceLikelihood>>>() {
            @Override
            public Task<List<PlaceLikelihood>> then(Task<WeatherResult> task) throws Exception {
                // Weather is stored before the places query starts. Places are only added in the
                // last step, so whenever the place list is non-empty, weather has already been
                // set.
                mAwaressObj.weather = task.getResult();
                return queryPlaces();
            }
        }).onSuccess(new Continuation<List<PlaceLikelihood>, Void>() {
            @Override
            public Void then(Task<List<PlaceLikelihood>> task) throws Exception {
                mAwaressObj.places.clear();
                // Keeps at most the first five likelihoods: eight results keep five, three keep
                // three. Clearing first means the list never holds results from two runs.
                for (int i = 0; i < 5 && i < task.getResult().size(); i++) {
                    mAwaressObj.places.add(task.getResult().get(i));
                }
                return null;
            }
        });
    }

    /**
     * Wraps the client connection in a Bolts task. trySetResult makes the task complete only once,
     * whichever of connect or suspend comes first. enableAutoManage ties connecting and
     * disconnecting to this activity's lifecycle.
     */
    private Task<Void> setupGoogleApiClient() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();

        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Awareness.API)
                .enableAutoManage(this, 1, null)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        task.trySetResult(null);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        task.trySetResult(null);
                    }
                }).build();
        return task.getTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener that onCreate added to the pager.
        mEffectPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ///nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the effect list in step with a pager swipe. It logs the effect when the adapter
        // has one at that position, scrolls the list to it and redraws the list with the new
        // selection.
        IEffect effect = mEffectAdapter.getItem(position);
        if (effect != null) {
            EventConsts.SelectEffect(this, effect.getName());
        }
        mEffectRV.smoothScrollToPosition(position);
        mEffectAdapter.updateSelectPos(position);
        mEffectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ///nothing to do
    }

    /**
     * Rationale dialog used by SampleMultiplePermissionListener. OK continues the pending Dexter
     * request and Cancel cancels it. A dismissal that does not come from a button reaches only the
     * dismiss listener, which cancels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                }).show();
    }

    /**
     * Shows or hides the scrap context menu and tells the undo button. Hiding also takes the undo
     * button out of its scrap-selected mode. The from argument is not read here.
     */
    private void setContextMenuVisibility(boolean visible, String from) {
        mContextMenuView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mUndoButton.setContextVisibility(visible);
        if (!visible) {
            mUndoButton.selectScrap(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys and defaults match onSaveInstanceState. A missing state index reads as 0, which
        // is preview.
        mLastRotation = savedInstanceState.getInt(SAVED_KEY_LAST_ROTATION, UNKNOWN_ORIENTATION);
        mLastCaptureRotation = savedInstanceState.getInt(SAVED_KEY_CAPTURE_ORIENTATION, 0);
        EditType state = EditType.values()[savedInstanceState.getInt(SAVED_KEY_STATE, 0)];
        // Rebuilds the saved step, then recover lets it redo its UI. ShareState runs moveIn again;
        // the other two do nothing.
        setState(create(state));
        mState.recover();
        isReply = savedInstanceState.getBoolean(SAVED_KEY_IS_REPLY);
        // Posted so the collage is restored after photoView has been laid out, the same as the
        // template load in onCreate.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                mCollageController.restore(savedInstanceState);
            }
        } );
        int camId = savedInstanceState.getInt(KEY_CAM_ID, -1);
        boolean isFFC = savedInstanceState.getBoolean(KEY_IS_FFC, false);
        // The camera view is paused before the host gets the saved camera id and mirror flag, so
        // the next resume opens the saved camera. A missing id gives -1, which makes getCameraId
        // choose again.
        mCameraView.onPause();
        getCameraHost().setCameraId(camId, isFFC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregisters from the bus before the state pauses, so no tap events arrive while
            // paused. Any failure here is ignored, so mState.onPause still runs.
            BusProvider.getBus().unregister(this);
        } catch (Throwable t){
            //nothing to do
        }

        mState.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registers for OnChangeContextMenuEvent while in the foreground. Any failure is
            // ignored, so the state still resumes and the camera restarts in preview.
            BusProvider.getBus().register(this);
        } catch (Throwable t){
            //nothing to do
        }

        mState.onResume();
        EventConsts.BecomeActive(this);
    }

    /**
     * Handles scrap gestures from the bus. A double tap or long press selects the scrap and opens
     * the menu. An event with enable false closes the menu. Otherwise a plain tap on the scrap
     * already selected opens the menu, and any enabled event marks the undo button as
     * scrap-selected and makes its scrap the selection. The first tap on a new scrap therefore
     * only selects it. Calling equals on e.controller is false while nothing is selected.
     */
    @Subscribe
    public void OnTap(OnChangeContextMenuEvent e) {
        if (e.type == OnChangeContextMenuEvent.GestureType.DoubleTap || e.type == OnChangeContextMenuEvent.GestureType.LongPress) {
            mSelectedScrapController = e.controller;
            String from = null;
            if (e.type == OnChangeContextMenuEvent.GestureType.DoubleTap) {
                from = "double tap";
            } else if (e.type == OnChangeContextMenuEvent.GestureType.LongPress) {
                from = "long tap";
            }
            setContextMenuVisibility(true, from);
            // Called whenever the menu opens from a scrap gesture, including the second-tap path
            // below.
            mSelectedScrapController.triggerCancelTimer();
        } else {
            if (!e.enable) {
                setContextMenuVisibility(false, "auto close");
            } else {
                if (e.controller.equals(mSelectedScrapController) && e.type == OnChangeContextMenuEvent.GestureType.Tap) {
                    setContextMenuVisibility(true, "two single taps");
                    e.controller.triggerCancelTimer();
                }
                mUndoButton.selectScrap(true);
                mSelectedScrapController = e.controller;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cami, menu);
        return true;
    }

    /**
     * Warns that some images are not decoded yet; the OK listener goes ahead anyway. A show that
     * throws IllegalStateException is logged and no dialog appears.
     */
    private void showUnloadedYetDialog(DialogInterface.OnClickListener okClickListener) {
        AlertDialogFragment mAlertDialogFragment = AlertDialogFragment.newInstance(null,
                getString(R.string.some_image_not_loaded_yet),
                getString(R.string.ok),
                okClickListener);

        try {
            mAlertDialogFragment.show(getSupportFragmentManager(), "warning_dialog");
        } catch (IllegalStateException e) {
            LogEventUtils.sendException(e);
        }
    }

    /**
     * Runs when a share target is picked. It snapshots what the effect pager draws, writes it in
     * the background as a JPEG at quality 90 to a public file, then on the UI thread passes the
     * file and the picked code to mState.shareTo. Only ShareState acts on it.
     */
    @Override
    public void onItemSelected(ItemPickerDialogFragment fragment,
                               final ItemPickerDialogFragment.Item item, int position) {
        mEffectPager.setDrawingCacheEnabled(true);
        final Bitmap bm = mEffectPager.getDrawingCache();
        Task.callInBackground(new Callable<File>() {

            @Override
            public File call() throws Exception {
                File f = Utils.generatePublicFile(CamiActivity.this, "jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }

                return f;
            }
        }).continueWith(new Continuation<File, Void>() {

            @Override
            public Void then(final Task<File> task) throws Exception {
                // The drawing cache is turned off only after the background write, because bm came
                // from that cache and is still being compressed until then.
                mEffectPager.setDrawingCacheEnabled(false);
                if (task.isFaulted() || task.isCancelled()) {
                    LogEventUtils.sendException(task.getError());
                    Toast.makeText(CamiActivity.this,
                            getString(R.string.default_error_msg),
                            Toast.LENGTH_SHORT).show();
                } else {

                    // If some scraps are still loading, the user is asked first; OK removes the
                    // empty scraps and shares what is there.
                    if (!mCollageController.isAllScrapsLoaded()) {
                        ///some of the coming images are not yet decoded, ask user
                        ///if should share now or not
                        showUnloadedYetDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ///cleanup uncomplete scraps
                                mCollageController.clearEmptyScraps();
                                mState.shareTo(item.getIntValue(), task.getResult());
                            }
                        });
                    } else {
                        mState.shareTo(item.getIntValue(), task.getResult());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows or hides the progress layer and starts or stops the wheel's spin with it; takePhoto
     * turns it on and its UI continuation turns it off.
     */
    private void showProgressDialog(boolean b) {
        findViewById(R.id.progressBar1).setVisibility(b?View.VISIBLE:View.GONE);
        ProgressWheel pw = (ProgressWheel)findViewById(R.id.progress_wheel);
        if (b) {
            pw.spin();
        } else {
            pw.stopSpinning();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button goes to the current state, except the photo picker, the share picker and
        // undo, which are handled here. The same state handles both done buttons.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                mState.pressCancel();
                EventConsts.ClickBack(this);
                break;
            }
            case R.id.btn_swtich_camera: {
                // Switching cameras can throw from the camera stack; the error is logged and the
                // current camera stays.
                try {
                    mState.switchCamera();
                } catch (Throwable t) {
                    LogEventUtils.sendException(t);
                }
                break;
            }
            case R.id.btn_select_photo: {
                Intent galleryIntent = new Intent(this, PhotoPickerActivity.class);
                startActivityForResult(galleryIntent, AR_SELECT_PHOTO);
                EventConsts.ClickPhotoPicker(this);
                break;
            }
            case R.id.btn_done_selection: {
                EventConsts.ClickNext(this);
                mState.pressDone();
                break;
            }
            case R.id.btn_save:
                showShareTargetPicker();
                EventConsts.ClickShare(this);
                break;
            case R.id.btn_done_save: {
                EventConsts.ClickEditNext(this);
                mState.pressDone();
                break;
            }
            case R.id.btn_undo:
                // The undo button works in two modes. In UNDO it brings back the last removed
                // scrap. In TRASH it deletes the selected scrap.
                switch (mUndoButton.getMode()) {
                    case UNDO:
                        final ImageScrapModel model = mUndoButton.popScrap();
                        if (model != null) {
                            // A restored background reloads its image from the stored source URL.
                            // After loading it uses the stored transform angle, converted from
                            // radians to degrees, as the sticker and capture rotation, and jumps
                            // straight to the share step.
                            if (model.isBackground()) {
                                final int rotation = (int) Math.toDegrees(model.getTransform().getAngle());
                                mCollageController.getBackgroundScrap()
                                        .loadBackgroundImage(Uri.parse(model.getImage().getSourceUrl()))
                                        .continueWith(new Continuation<Object, Object>() {
                                            @Override
                                            public Object then(Task<Object> task) throws Exception {
                                                mState.rotateStickers(rotation);
                                                mLastCaptureRotation = rotation;
                                                setState(create(EditType.SHARE));
                                                return null;
                                            }
                                        });
                            } else {
                                // Non-background scraps are re-added through the same limit check
                                // as copies; a null result, meaning the limit was hit, is ignored
                                // here.
                                internalAddScrap(model);
                            }
                        }
                        break;
                    case TRASH:
                        if (mSelectedScrapController != null) {
                            // continueWith runs the delete and closes the menu whatever the
                            // outcome of the trash animation task.
                            mUndoButton.addToTrash(mSelectedScrapController).continueWith(new Continuation<Integer, Object>() {
                                @Override
                                public Object then(Task<Integer> task) throws Exception {
                                    mCollageController.delete(mSelectedScrapController);
                                    setContextMenuVisibility(false, "auto close");
                                    return null;
                                }
                            });
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Offers the four targets. Each item's integer is one of the KEY_SHARE_TO_* or
     * KEY_SAVE_TO_GALLERY codes, which comes back through onItemSelected.
     */
    private void showShareTargetPicker() {
        ArrayList<ItemPickerDialogFragment.Item> pickerItems = new ArrayList<>();
        pickerItems.add(new ItemPickerDialogFragment.Item(getString(
                R.string.share_to_facebook), KEY_SHARE_TO_FB));
        pickerItems.add(new ItemPickerDialogFragment.Item(getString(
                R.string.share_to_instagram), KEY_SHARE_TO_IG));
        pickerItems.add(new ItemPickerDialogFragment.Item(getString(
                R.string.share_to_others), KEY_SHARE_TO_OTHERS));
        pickerItems.add(new ItemPickerDialogFragment.Item(getString(
                R.string.save_to_gallery), KEY_SAVE_TO_GALLERY));

        ItemPickerDialogFragment dialog = ItemPickerDialogFragment.newInstance("",
                pickerItems, -1);
        Utils.checkAndShow(this, dialog, "share picker");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        switch (requestCode) {
            case AR_SELECT_PHOTO:
                 if (resultCode == RESULT_OK) {
                     // Posted to photoView so the work runs on the UI thread after layout. It
                     // reads the photo's orientation, using 0 if the read fails, records it as the
                     // capture rotation, and builds the thumbnail in the background.
                     photoView.post(new Runnable() {
                         @Override
                         public void run() {
                             final Uri uri = data.getData();
                             int rotation = 0;
                             try {
                                 rotation = BitmapUtils.getPhotoOrientaion(CamiActivity.this, data.getData());
                             } catch (IOException e) {
                                 rotation = 0;
                             }

                             mState.rotateStickers(rotation);
                             mLastCaptureRotation = rotation;

                             EventConsts.AddPhotoFromLibrary(CamiActivity.this);

                             // Takes the same steps as PreviewState.takePhoto's continuation: on
                             // success, both adapters get the new effects, the pager adapter is
                             // set again so its pages are rebuilt, and the screen moves to
                             // selection with the first effect chosen. A failure is only logged.
                             createThumbanailTask(uri).continueWith(new Continuation<BingResult, Void>() {
                                 @Override
                                 public Void then(Task<BingResult> task) throws Exception {
                                     if (task.isCancelled() || task.isFaulted()) {
                                         LogEventUtils.sendException(task.getError());
                                     } else {
                                         List<IEffect> effects = generateEffectList(task.getResult());
                                         mEffectAdapter.setEffects(effects);
                                         mPagerAdapter.setEffects(effects);
                                         mEffectPager.setAdapter(mPagerAdapter);
                                         setState(create(EditType.SELECTION));
                                         mState.onEffectClicked(0);
                                     }
                                     return null;
                                 }
                             }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                                 @Override
                                 public Void then(Task<Void> task) throws Exception {
                                     return null;
                                 }
                             });
                         }
                     });
                 }
                 break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the effect list in a fixed order: four four-way mirrors, then the blur-based effects,
     * then two two-way mirrors. With no places that is 10 effects; with five places it is 15. If
     * the blur section throws, it is logged and stops part way, but the two-way mirrors are still
     * added.
     */
    private List<IEffect> generateEffectList(BingResult result) {
        List<IEffect> effects = new ArrayList<> ();
        effects.add(new MirrorEffect4_1(result));
        effects.add(new MirrorEffect4_2(result));
        effects.add(new MirrorEffect4_3(result));
        effects.add(new MirrorEffect4_0(result));

        try {
            Bitmap bm = result.thumbnail;
            // One blurred copy the size of the thumbnail is made and shared by every blur, face
            // and place effect, rather than each blurring its own.
            Bitmap blurBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapUtils.fastblur(this, bm, blurBitmap, 20);

            effects.add(new BlurEffect_0(result, blurBitmap));
            effects.add(new BlurEffect_1(result, blurBitmap));
            effects.add(new FacetimeEffect_0(result, blurBitmap));
            effects.add(new FacetimeEffect_1(result, blurBitmap));
            if (mAwaressObj != null && mAwaressObj.places != null && !mAwaressObj.places.isEmpty()) {
                // One place effect per kept likelihood, all using the stored weather, which the
                // awareness chain sets before any place is added.
                for (PlaceLikelihood place : mAwaressObj.places) {
                    effects.add(new AwarenessEffect_0(result, mAwaressObj.weather.getWeather(),  place.getPlace(), blurBitmap));
                }
            }
        } catch (Throwable t) {
            LogEventUtils.sendException(t);
        }
        effects.add(new MirrorEffect2_1(result));
        effects.add(new MirrorEffect2_2(result));
        return effects;
    }

    /**
     * Adds a scrap to the collage. An IllegalStateException from addPhoto becomes a toast built
     * from the photo_global_limit string with 30 as its argument, and a null return that callers
     * must check.
     */
    private ScrapController internalAddScrap(ImageScrapModel model) {
        ScrapController controller;
        try {
            controller = mCollageController.addPhoto(model);
        } catch (IllegalStateException e) {
            controller = null;
            Toast.makeText(CamiActivity.this, getString(R.string.photo_global_limit, 30), Toast.LENGTH_SHORT).show();
        }
        return controller;
    }

    @Override
    public void onBackPressed() {
        // In preview pressCancel returns false, so Back does its default handling; in the other
        // states it steps back one state instead.
        if (!mState.pressCancel()) {
            super.onBackPressed();
        }
    }

    /**
     * Maps a state object to its EditType ordinal. Null or an unknown type gives -1, which
     * setState uses to tell that no state is set yet.
     */
    private int findIdxByType(IState state) {
        return state instanceof PreviewState? 0
                : state instanceof SelectEffectState? 1
                : state instanceof ShareState? 2
                : -1;
    }

    /**
     * Each call makes a fresh state object. PreviewState keeps its own readiness flag, so nothing
     * is carried over between visits.
     */
    private IState create(EditType type) {
        switch (type) {
            case PREVIEW:
                return new PreviewState();
            case SELECTION:
                return new SelectEffectState();
            case SHARE:
                return new ShareState();
            default:
                return null;
        }
    }

    /**
     * Crops the photo to its centered square and scales that to 600x600. For example, 800x600
     * gives size 600, x 100, y 0. 600x800 gives y 100. A square photo takes the else branch with y
     * 0, so it is not cropped.
     */
    private Task<BingResult> createThumbanailTask(final Uri uri) {
        return Task.callInBackground(new Callable<BingResult>() {
            @Override
            public BingResult call() throws Exception {
                Bitmap bm = ImageHelper.loadSizeLimitedBitmapFromUri(uri, getContentResolver());
                int size = Math.min(bm.getWidth(), bm.getHeight());
                int x = 0, y = 0;
                if (bm.getWidth() > bm.getHeight()) {
                    x = (bm.getWidth() - bm.getHeight()) / 2;
                } else {
                    y = (bm.getHeight() - bm.getWidth()) / 2;
                }
                BingResult result = new BingResult();
                bm = Bitmap.createBitmap(bm, x, y, size, size);
                result.thumbnail = Bitmap.createScaledBitmap(bm, 600, 600, false);
                return result;
            }
        } );
    }

    /**
     * Swaps only when the new state is of a different type. Re-entering the current type is
     * ignored, and its moveIn does not run again. The order is moveOut on the old state, then
     * assign, then moveIn, so UI calls that read mState during moveIn already see the new state.
     */
    void setState(IState state) {
        if (state != null && findIdxByType(state) != findIdxByType(mState)) {
            if (mState != null) {
                mState.moveOut();
            }
            mState = state;
            state.moveIn();
        }
    }

    /**
     * Created lazily, once per activity, so the camera view and this activity share one host and
     * one camera id.
     */
    @Override
    public CamiHost getCameraHost() {
        if (mHost == null) {
            mHost = new CamiHost(this);
        }
        return mHost;
    }

    /**
     * Saves everything onRestoreInstanceState reads back. getCameraId may choose a camera here if
     * none was chosen yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_KEY_LAST_ROTATION, mLastRotation);
        outState.putInt(SAVED_KEY_CAPTURE_ORIENTATION, mLastCaptureRotation);
        mCollageController.saveState(outState);
        outState.putInt(SAVED_KEY_STATE, findIdxByType(mState));
        outState.putBoolean(SAVED_KEY_IS_REPLY, isReply);
        outState.putInt(KEY_CAM_ID, getCameraHost().getCameraId());
        outState.putBoolean(KEY_IS_FFC, getCameraHost().mirrorFFC());
    }

    /**
     * Handles context menu items for the selected scrap. When nothing is selected, every item is
     * ignored.
     */
    @Override
    public void OnItemClicked(ContextMenuController.MenuType type) {
        if (mSelectedScrapController != null) {
            switch (type) {
                case Delete:
                    // Unlike the trash path in onClick, onSuccess deletes only when the trash task
                    // succeeds.
                    mUndoButton.addToTrash(mSelectedScrapController).onSuccess(new Continuation<Integer, Void>() {
                        @Override
                        public Void then(Task<Integer> task) throws Exception {
                            mCollageController.delete(mSelectedScrapController);
                            setContextMenuVisibility(false, "auto close");
                            return null;
                        }
                    });
                    break;
                case Copy:
                    ImageScrapModel model;
                    try {
                        // Clones the model with the argument 0. A JSON failure is logged and
                        // nothing is added.
                        model = mSelectedScrapController.getModel().clone(0);
                    } catch (JSONException e) {
                        LogEventUtils.sendException(e);
                        break;
                    }
                    final ScrapController sc = internalAddScrap(model);
                    if (sc == null) {
                        break;
                    }
                    mSelectedScrapController.triggerCancelTimer();
                    final double rotation = Math.toDegrees(model.getTransform().getAngle());
                    // Turns the copy to a random angle within 29 degrees either side of the
                    // original. When the animation ends, the view's final rotation is written back
                    // to the model, so the saved collage matches what is shown.
                    ViewCompat.animate(sc.getView()).rotation(generateRotation((float) rotation, 30))
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    sc.getModel().getTransform().setAngleByDegree(sc.getView().getRotation());
                                }
                            })
                            .start();
                    break;
                case Flip:
                    if (mSelectedScrapController != null) {
                        mSelectedScrapController.flip();
                    }
                    break;
                case Down:
                    if (mSelectedScrapController != null) {
                        // The scrap runs its own push-to-bottom first; the collage controller then
                        // reorders it in the callback.
                        mSelectedScrapController.pushToBottom(new Runnable() {
                            @Override
                            public void run() {
                                if (photoView != null) {
                                    mCollageController.pushToBottom(mSelectedScrapController);
                                }
                            }
                        });
                    }
                    break;
                case Cancel:
                    setContextMenuVisibility(false, "close button");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offsets rotation by a random 0 to th-1 degrees in a random direction. With rotation 10 and
     * th 30, a draw of 7 gives 17 or 3.
     */
    private float generateRotation(float rotation, int th) {
        int diff = random.nextInt(th);
        return random.nextBoolean()? diff + rotation : rotation - diff;
    }

    /**
     * Called for every preview frame; only the newest buffer is kept, and capture converts
     * whichever frame is held at that moment.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        currentCameraData = data;
    }

    /**
     * Camera host that chooses the camera, remembers whether frames must be flipped through the
     * mirrorFFC flag, reports failures with a dialog, and records whether autofocus is available
     * for cameraFocus.
     */
    private class CamiHost extends SimpleCameraHost {

        /**
         * Set by the host's autofocus callbacks and read by PreviewState.cameraFocus to decide
         * whether a tap can focus.
         */
        private AtomicBoolean isAutoFocusAvaliable = new AtomicBoolean(false);
        /**
         * -1 means no camera has been chosen yet, and getCameraId will run initCameraId.
         */
        private int cameraId = -1;

        public CamiHost(Context context) {
            super(context);
        }

        /**
         * Picks the first front camera and sets the mirror flag. If there is none, it picks camera
         * 0 and leaves the flag alone. With a back camera at 0 and a front one at 1 the result is
         * 1. With no cameras the id stays -1, so the next query searches again.
         */
        private void initCameraId() {
            int count = Camera.getNumberOfCameras();
            int result = -1;
            if (count > 0) {
                result = 0;
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < count; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        result = i;
                        mirrorFFC = true;
                        break;
                    }
                }
            }
            cameraId = result;
        }

        /**
         * Used only on restore, with the saved id and flag; a -1 id makes the next getCameraId
         * choose again.
         */
        public void setCameraId(int camId, boolean isFFC) {
            mirrorFFC = isFFC;
            cameraId = camId;
        }

        @Override
        public int getCameraId() {
            // On the first query the camera id is chosen lazily. initCameraId prefers the front
            // camera, and sets the flag that tells the capture to flip its frames only when it
            // finds one.
            if (cameraId == -1) {
                initCameraId();
            }
            return cameraId;
        }

        /**
         * Moves to the next id modulo the camera count and toggles the mirror flag. With two
         * cameras, 1 becomes 0 and 0 becomes 1.
         */
        public void nextCamera() {
            cameraId = ((cameraId + 1) % Camera.getNumberOfCameras());
            mirrorFFC = !mirrorFFC;
        }

        /**
         * Logs the failure and offers a dialog whose button finishes the activity.
         */
        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            super.onCameraFail(reason);
            LogEventUtils.sendException(new Exception( "Camera access failed"));
            AlertDialogFragment dialog = AlertDialogFragment.newInstance("Camera Access Failed",
                    CamiActivity.this.getString(R.string.default_error_msg),
                    CamiActivity.this.getString(R.string.restart_app2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
            Utils.checkAndShow(CamiActivity.this, dialog, "restart_app_dialog");
        }

        /**
         * The preview size from the parent host; takePhoto sizes its bitmap from it to match the
         * preview frame buffer.
         */
        public Camera.Size getCameraPreivewSize() {
            return previewSize;
        }

        @Override
        public void autoFocusAvailable() {
            isAutoFocusAvaliable.set(true);
        }

        @Override
        public void autoFocusUnavailable() {
            isAutoFocusAvaliable.set(false);
        }

        /**
         * True only after the host has reported autofocus as available.
         */
        public boolean isFocusable() {
            return isAutoFocusAvaliable.get();
        }
    }

    /**
     * Effect-choosing step: the list and pager are shown and the camera is hidden. Cancel goes
     * back to preview, done goes to share, and only effect clicks and the two buttons have an
     * effect here.
     */
    public class SelectEffectState implements IState {
        @Override
        public void moveIn() {
            mFootPreview.setVisibility(View.GONE);
            mFootSelection.setVisibility(View.VISIBLE);
            mFootShare.setVisibility(View.GONE);
            mEffectPager.setVisibility(View.VISIBLE);
            // The adapter may have just received new effects before this state is entered, so the
            // pager is told to redraw.
            mPagerAdapter.notifyDataSetChanged();
            findViewById(R.id.btn_swtich_camera).setVisibility(View.GONE);
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        }

        @Override
        public void moveOut() {

        }

        @Override
        public void recover() {

        }

        @Override
        public void takePhoto() {

        }

        @Override
        public boolean pressCancel() {
            setState(create(EditType.PREVIEW));
            return true;
        }

        @Override
        public boolean pressDone() {
            setState(create(EditType.SHARE));
            return true;
        }

        @Override
        public void switchCamera() {

        }

        @Override
        public void shareTo(int value, File file) {

        }

        @Override
        public void rotateStickers(int rotation) {

        }

        @Override
        public boolean cameraFocus(MotionEvent event) {
            return false;
        }

        @Override
        public void onEffectClicked(int position) {
            mEffectAdapter.updateSelectPos(position);
            mEffectPager.setCurrentItem(position);
        }

        @Override
        public void onPause() {

            ///nothing to for selection state
        }

        @Override
        public void onResume() {
            ///nothing to for selection state
        }
    }

    /**
     * Sharing step: the share footer and the chosen effect are shown. Cancel goes back to
     * selection and done starts over in preview.
     */
    public class ShareState implements IState {
        @Override
        public void moveIn() {
            displayFbButton();
            findViewById(R.id.btn_swtich_camera).setVisibility(View.GONE);
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            mFootPreview.setVisibility(View.GONE);
            mFootSelection.setVisibility(View.GONE);
            mFootShare.setVisibility(View.VISIBLE);
            mEffectPager.setVisibility(View.VISIBLE);

        }

        private void displayFbButton() {

        }

        @Override
        public void moveOut() {
            // Leaving share frees the background image and resets the capture rotation to 0, so
            // the next photo starts with no rotation.
            mCollageController.getBackgroundScrap().clean();///to release memory
            mLastCaptureRotation = 0;
        }

        @Override
        public void takePhoto() {

        }

        @Override
        public void recover() {
            moveIn();
        }

        @Override
        public boolean pressCancel() {
            setState(create(EditType.SELECTION) );
            return true;
        }

        @Override
        public boolean pressDone() {
            setState(create(EditType.PREVIEW));
            return true;
        }

        @Override
        public void switchCamera() {

        }

        @Override
        public void shareTo(int value, File file) {
            // Scrap selection is cleared first. The saved file comes from the pager snapshot taken
            // in onItemSelected.
            mCollageController.removeScrapsSelectState();
            Uri uri = Uri.fromFile(file);
            String mimeType = "image/*";
            switch(value) {
                case KEY_SAVE_TO_GALLERY:
                    // The media scan makes the public file show up in gallery apps; the file
                    // itself was already written in onItemSelected.
                    MediaScannerConnection.scanFile(CamiActivity.this, new String[] { file.getPath() }, null, null);
                    Toast.makeText(CamiActivity.this, R.string.saved, Toast.LENGTH_LONG).show();
                    EventConsts.SaveToLibrary(CamiActivity.this);
                    break;
                case KEY_SHARE_TO_OTHERS: {
                    EventConsts.ShareToOtherApps(CamiActivity.this);
                    startActivity(new Intent(Intent.ACTION_SEND)
                            .setType(mimeType)
                            .putExtra(Intent.EXTRA_STREAM, uri));
                    break;
                }
                case KEY_SHARE_TO_FB:
                    // The app-specific targets find that package's ACTION_SEND activity for images
                    // and address it by class name; when it is not installed, a toast is shown
                    // instead.
                    ActivityInfo info = getActivityInfo("com.facebook.katana", mimeType);
                    if (info == null) {
                        Toast.makeText(CamiActivity.this, getString(R.string.no_install_app_error_message, "Facebook"), Toast.LENGTH_SHORT).show();
                    } else {
                        EventConsts.ShareToFacebook(CamiActivity.this);
                        startActivity(new Intent(Intent.ACTION_SEND)
                                .setType(mimeType)
                                .putExtra(Intent.EXTRA_STREAM, uri)
                                .setClassName(info.packageName, info.name));
                    }
                    break;
                case KEY_SHARE_TO_IG:
                    info = getActivityInfo("com.instagram.android", mimeType);
                    if (info == null) {
                        Toast.makeText(CamiActivity.this, getString(R.string.no_install_app_error_message, "Instagram"), Toast.LENGTH_SHORT).show();
                    } else {
                        EventConsts.ShareToInstagram(CamiActivity.this);
                        startActivity(new Intent(Intent.ACTION_SEND)
                                .setType(mimeType)
                                .putExtra(Intent.EXTRA_STREAM, uri)
                                .setClassName(info.packageName, info.name));
                    }
                    break;
            }
        }

        /**
         * Searches the ACTION_SEND activities for the MIME type and returns the first whose
         * package matches, ignoring case. It returns null when none match or when nothing handles
         * the intent.
         */
        private ActivityInfo getActivityInfo(String packageName, String mimeType) {
            PackageManager pm = CamiActivity.this.getPackageManager();
            ActivityInfo activityInfo = null;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType(mimeType);

            final List<ResolveInfo> otherActs = pm.queryIntentActivities(sendIntent, 0);
            for (final ResolveInfo resolveInfo : otherActs) {
                activityInfo = resolveInfo.activityInfo;
                if (activityInfo.packageName.equalsIgnoreCase(packageName) ) {
                    return activityInfo;
                }
            }
            return null;
        }

        @Override
        public void rotateStickers(int rotation) {

        }

        @Override
        public boolean cameraFocus(MotionEvent event) {
            return false;
        }

        @Override
        public void onEffectClicked(int position) {
            ///nothing to do while onEffectClicked
        }

        @Override
        public void onPause() {
            ///nothing to do for ShareState
        }

        @Override
        public void onResume() {
            ///nothing to do for ShareState
        }
    }

    /**
     * Camera step: the live preview is shown, a single tap captures and taps on the photo focus.
     * Back leaves the activity because pressCancel returns false.
     */
    public class PreviewState implements IState {

        /**
         * True only between moveIn (or the end of a camera switch) and moveOut or the start of a
         * switch; takePhoto does nothing while it is false.
         */
        private AtomicBoolean isReady = new AtomicBoolean(false);

        @Override
        public void moveIn() {
            findViewById(R.id.btn_swtich_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cancel).setVisibility(View.INVISIBLE);
            mFootPreview.setVisibility(View.VISIBLE);
            mFootSelection.setVisibility(View.GONE);
            mFootShare.setVisibility(View.GONE);
            mEffectPager.setVisibility(View.GONE);
            // Entering preview frees the previous background image before the camera resumes.
            mCollageController.getBackgroundScrap().clean();

            mCameraView.onResume();
            mCameraView.restartPreview();
            isReady.set(true);
        }

        @Override
        public void moveOut() {
            mCameraView.onPause();
            isReady.set(false);
        }

        @Override
        public void takePhoto() {
            if (isReady.get()) {
                // The rotation at capture time is fixed before the background work, so later
                // rotation changes do not affect this photo.
                mLastCaptureRotation = mLastRotation;
                // The undo button drops its stored background scraps before the new photo becomes
                // the background.
                mUndoButton.removeBackgroundScraps();
                showProgressDialog(true);
                Task.callInBackground(new Callable<Uri>() {
                    @Override
                    public Uri call() throws Exception {
                        ///generate bitmap
                        Camera.Size size = getCameraHost().getCameraPreivewSize();
                        // The bitmap matches the preview size so the YUV converter can fill it
                        // straight from the last preview frame.
                        Bitmap bm = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                        VideoUtils.YUVConverter converter = new VideoUtils.YUVConverter(CamiActivity.this, bm);
                        try {
                            converter.convert(currentCameraData);
                        } catch (OutOfMemoryError e) {
                            // OutOfMemoryError is wrapped in an Exception so the task ends faulted
                            // and the UI continuation hides the progress wheel and shows the error
                            // toast.
                            throw new Exception(e);
                        }
                        converter.dispose();

                        ///rotate bitmap
                        final int orientation = mCameraView.getDisplayOrientation();
                        final boolean isFFC = getCameraHost().mirrorFFC();
                        // A non-zero display orientation rotates the frame, passing the
                        // front-camera flag so the rotation can also mirror it. With orientation 0
                        // a front-camera frame is only flipped, and a back-camera frame is left as
                        // is.
                        if (orientation != 0) {
                            bm = BitmapUtils.rotateBitmap(bm, orientation, isFFC);
                        } else if (isFFC) {
                            bm = BitmapUtils.flip(bm);
                        }

                        // Written to a private file at quality 100; this is only the source for
                        // the thumbnail, not the shared image.
                        File file = Utils.generatePrivateFile(CamiActivity.this, "jpg");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        return Uri.fromFile(file);
                    }
                }).onSuccessTask(new Continuation<Uri, Task<BingResult>>() {
                    @Override
                    public Task<BingResult> then(Task<Uri> task) throws Exception {
                        return createThumbanailTask(task.getResult());
                    }
                }).continueWith(new Continuation<BingResult, Void>() {
                    @Override
                    public Void then(Task<BingResult> task) throws Exception {
                        // Runs on the UI thread whatever the outcome, so the progress wheel always
                        // stops before the result is handled.
                        showProgressDialog(false);
                        if (task.isCancelled() || task.isFaulted()) {
                            LogEventUtils.sendException(task.getError());
                            Toast.makeText(CamiActivity.this, R.string.default_error_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            List<IEffect> effects = generateEffectList(task.getResult());
                            mEffectAdapter.setEffects(effects);
                            mPagerAdapter.setEffects(effects);
                            mEffectPager.setAdapter(mPagerAdapter);
                            setState(create(EditType.SELECTION));
                            mState.onEffectClicked(0);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

        @Override
        public void recover() {

        }

        @Override
        public boolean pressCancel() {
            return false;
        }

        @Override
        public boolean pressDone() {
            return false;
        }

        @Override
        public void switchCamera() {
            isReady.set(false);
            mCameraView.onPause();
            // The direction is logged from the mirror flag before nextCamera toggles it.
            EventConsts.SwitchCamera(CamiActivity.this, getCameraHost().mirrorFFC()? "front to back" : "back to front");
            getCameraHost().nextCamera();
            currentCameraData = null;
            mCameraView.onResume();
            mCameraView.restartPreview();
            isReady.set(true);
        }

        @Override
        public void shareTo(int value, File file) {

        }

        @Override
        public void rotateStickers(int rotation) {

        }

        @Override
        public boolean cameraFocus(MotionEvent event) {
            boolean handled= false;
            if (getCameraHost().isFocusable()) {
                try {
                    handled = true;
                    mCameraView.setCameraFocus(event);
                    AnimUtils.showFocusRect(mCameraFocusView, event);
                } catch (RuntimeException e) {
                    ///Something wrong happened ...
                    LogEventUtils.sendException(e);
                }
            }
            return handled;
        }

        @Override
        public void onEffectClicked(int position) {
            ///nothing to do for PreviewState
        }

        @Override
        public void onPause() {
            if (mCameraView != null) {
                mCameraView.onPause();
            }
        }

        @Override
        public void onResume() {
            if (mCameraView != null) {
                mCameraView.onResume();
                mCameraView.restartPreview();
            }
        }
    }


    /**
     * Checks the location permission first and returns an already-failed task when it is missing.
     * Otherwise it turns the Awareness weather snapshot callback into a Bolts task that fails when
     * the status is not a success.
     */
    private Task<WeatherResult> queryWeather() {
        Task<WeatherResult> task;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            task = Task.forError( new IllegalStateException("permission denied"));
        } else {
            final TaskCompletionSource<WeatherResult> taskCompletionSource = new TaskCompletionSource<>();

            PendingResult<WeatherResult> weatherResult = Awareness.SnapshotApi.getWeather(mApiClient);
            weatherResult.setResultCallback(new ResultCallback<WeatherResult>() {
                @Override
                public void onResult(@NonNull WeatherResult weatherResult) {
                    if (!weatherResult.getStatus().isSuccess()) {
                        taskCompletionSource.setError(new IllegalStateException("Could not get weather."));
                        return;
                    }
                    Weather weather = weatherResult.getWeather();
                    weather.getConditions();
                    taskCompletionSource.setResult(weatherResult);
                }
            });

            task = taskCompletionSource.getTask();
        }
        return task;
    }

    /**
     * Works like queryWeather but for nearby place likelihoods. The whole list is returned, and
     * the caller keeps only the first five.
     */
    private Task<List<PlaceLikelihood>> queryPlaces() {
        Task<List<PlaceLikelihood>> task;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            task = Task.forError( new IllegalStateException("permission denied"));
        } else {
            final TaskCompletionSource<List<PlaceLikelihood>> taskCompletionSource = new TaskCompletionSource<>();

            PendingResult<PlacesResult> placesResult = Awareness.SnapshotApi.getPlaces(mApiClient);
            placesResult.setResultCallback(new ResultCallback<PlacesResult>() {
                @Override
                public void onResult(@NonNull PlacesResult placesResult) {
                    if (!placesResult.getStatus().isSuccess()) {
                        taskCompletionSource.setError(new IllegalStateException("Could not get places."));
                        return;
                    }

                    List<PlaceLikelihood> places = placesResult.getPlaceLikelihoods();
                    taskCompletionSource.setResult(places);
                }
            });

            task = taskCompletionSource.getTask();
        }
        return task;
    }

    /**
     * Paired with Dexter's denial dialog in onCreate. It does nothing when permissions are
     * checked, and shows the rationale dialog when Dexter asks for one.
     */
    private class SampleMultiplePermissionListener implements MultiplePermissionsListener  {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {

        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
            showPermissionRationale(token);
        }
    }

    /**
     * Holds the latest awareness results. places starts empty and weather starts null, and both
     * stay that way until the query chain in onCreate succeeds.
     */
    public static class MyAwaressObj {
        public WeatherResult weather;
        public List<PlaceLikelihood> places;
        public MyAwaressObj() {
            this.places = new ArrayList<>();
        }
    }
}
