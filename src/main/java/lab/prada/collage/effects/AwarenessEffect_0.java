/*
 * Builds a preview over the blurred bitmap that shows the thumbnail together with optional weather
 * and place labels. Each label is hidden with GONE when its data object is null. When data is
 * present, the label shows the feels-like temperature in Celsius or the place name.
 */
package lab.prada.collage.effects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.location.places.Place;

import lab.prada.collage.CamiActivity;
import lab.prada.collage.R;

public class AwarenessEffect_0 extends BaseEffect {
    private final Bitmap mBlurBackground;
    private final Weather mWeather;
    private final Place mPlace;

    public AwarenessEffect_0(CamiActivity.BingResult result, Weather weather, Place place, Bitmap blurBackground) {
        super("awareness-1", result);
        mBlurBackground = blurBackground;
        mWeather = weather;
        mPlace = place;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.effect_awareness_0, container, false);
        view.setBackground(new BitmapDrawable(mBlurBackground));
        TextView tvWeather = (TextView) view.findViewById(R.id.weather);
        // GONE rather than INVISIBLE, so a missing value takes up no space in the layout.
        if (mWeather == null) {
            tvWeather.setVisibility(View.GONE);
        } else {
            tvWeather.setVisibility(View.VISIBLE);
            // The cast truncates toward zero, so 23.7 shows as "23 C" and -0.6 shows as "0 C".
            float temp = mWeather.getFeelsLikeTemperature(Weather.CELSIUS);
            tvWeather.setText(String.format("%d C", (int) temp));
        }

        TextView tvPlace = (TextView) view.findViewById(R.id.place);
        // A null place hides the label the same way a null weather value does.
        if (mPlace == null) {
            tvPlace.setVisibility(View.GONE);
        } else {
            tvPlace.setVisibility(View.VISIBLE);
            tvPlace.setText(mPlace.getName());
        }

        ImageView iv = (ImageView) view.findViewById(R.id.img);
        iv.setImageBitmap(mThumbnail);
        return view;
    }
}
