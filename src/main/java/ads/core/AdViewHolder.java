package ads.core;

import android.view.View;

/**
 * A loaded banner: the view to place on screen.
 */
public interface AdViewHolder {

    View getView();
}
