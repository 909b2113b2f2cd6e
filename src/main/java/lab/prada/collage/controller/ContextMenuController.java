/*
 * Binds the five buttons of a scrap context menu and turns each click into a MenuType passed to a
 * single listener. rotate keeps the buttons turned to the device orientation, dropping the text
 * labels when the angle is sideways. Clicks that arrive before setListener is called, or after it
 * is given null, are dropped.
 */
package lab.prada.collage.controller;

import android.view.View;
import android.widget.TextView;

import lab.prada.collage.R;
import lab.prada.collage.util.AnimUtils;

public class ContextMenuController implements View.OnClickListener {
    private final View btnCancel;
    private final TextView txtDel;
    private final TextView txtFlip;
    private final TextView txtDown;
    private final TextView txtCopy;
    private OnContextMenuListener mListener;

    public ContextMenuController(View view) {
        txtDel = (TextView) view.findViewById(R.id.btn_ctx_del);
        txtDel.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.btn_ctx_cancel);
        btnCancel.setOnClickListener(this);
        txtCopy = (TextView) view.findViewById(R.id.btn_ctx_copy);
        txtCopy.setOnClickListener(this);
        txtDown = (TextView) view.findViewById(R.id.btn_ctx_down);
        txtDown.setOnClickListener(this);
        txtFlip = (TextView) view.findViewById(R.id.btn_ctx_flip);
        txtFlip.setOnClickListener(this);

    }

    public void setListener(OnContextMenuListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each button's view id maps to exactly one MenuType; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_ctx_cancel:
                sendEvent(MenuType.Cancel);
                break;
            case R.id.btn_ctx_del:
                sendEvent(MenuType.Delete);
                break;
            case R.id.btn_ctx_flip:
                sendEvent(MenuType.Flip);
                break;
            case R.id.btn_ctx_down:
                sendEvent(MenuType.Down);
                break;
            case R.id.btn_ctx_copy:
                sendEvent(MenuType.Copy);
                break;
        }
    }

    private void sendEvent(MenuType type) {
        if (mListener!= null) {
            mListener.OnItemClicked(type);
        }
    }

    /**
     * o is an angle in degrees; 90 and 270 clear the four labels, and any other value, such as 0
     * or 180, restores them from string resources.
     */
    public void rotate(int o) {
        if (o == 90 || o == 270) {
            txtDel.setText(null);
            txtCopy.setText(null);
            txtDown.setText(null);
            txtFlip.setText(null);
        } else {
            txtDel.setText(R.string.photo_delete);
            txtCopy.setText(R.string.photo_copy);
            txtDown.setText(R.string.photo_back);
            txtFlip.setText(R.string.photo_flip);
        }

        // The cancel button has no label to change, so it is only rotated; all five views turn by
        // the same angle.
        AnimUtils.rotate(btnCancel, o);
        AnimUtils.rotate(txtDel, o);
        AnimUtils.rotate(txtCopy, o);
        AnimUtils.rotate(txtDown, o);
        AnimUtils.rotate(txtFlip, o);
    }

    /**
     * Receives the chosen item synchronously from onClick, on the same thread that delivered the
     * click.
     */
    public interface OnContextMenuListener {
        void OnItemClicked(MenuType type);
    }

    /**
     * Down is sent by the button whose label comes from the photo_back string.
     */
    public enum MenuType {
        Delete,
        Flip,
        Down,
        Cancel,
        Copy
    }
}
