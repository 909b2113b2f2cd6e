package lab.prada.collage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import lab.prada.collage.consts.LogEventUtils;
import lab.prada.collage.controller.CollageController;
import lab.prada.collage.view.PhotoProtoView;

/**
 * One template page: reads the collage json at "key_template_url" and shows it; without the
 * argument the collage stays empty. A tap on the loaded page opens its collage in CamiActivity.
 */
public class TemplateFragment extends Fragment {

    private CollageController mCollageController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a PhotoProtoView.
        final PhotoProtoView view = (PhotoProtoView) inflater.inflate(R.layout.fragment_template, container, false);
        // Created with each view and disposed in onDestroyView.
        mCollageController = new CollageController(view);

        String url = getArguments() == null ? null : getArguments().getString("key_template_url");
        if (url != null) {
            Ion.with(getActivity()).load(url).asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, final String json) {
                    // A failed load is reported and the page stays empty; nothing retries.
                    if (e != null) {
                        LogEventUtils.sendException(e);
                        return;
                    }
                    // Posted so the collage is scaled to the laid-out view.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view can be destroyed before the load or the post runs;
                            // onDestroyView sets the controller to null, so a late result is
                            // dropped.
                            if (mCollageController != null) {
                                mCollageController.loadCollage(json);
                                // A tap on the page, outside its scraps, opens it in the editor.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The json itself is passed, so the editor does not fetch
                                        // the url again.
                                        startActivity(new Intent(getActivity(), CamiActivity.class)
                                                .putExtra(CamiActivity.KEY_TEMPLATE_STRUCT, json));
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling after dispose is what tells pending callbacks to stop.
        mCollageController.dispose();
        mCollageController = null;
    }
}
