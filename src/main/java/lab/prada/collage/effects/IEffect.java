/*
 * A collage effect, identified by a name and able to build its preview view inside a given
 * container.
 */
package lab.prada.collage.effects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IEffect {
    String getName();
    View inflate(LayoutInflater inflater, ViewGroup container);
}
