/*
 * An animation listener that acts only at the end of the animation, setting the image to GONE.
 * Start and repeat do nothing.
 */
package scanner;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides the image when its fade ends.
 */
public final class FadeOutAnimationListener implements Animation.AnimationListener {

    private final ImageView image;

    public FadeOutAnimationListener(ImageView image) {
        this.image = image;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also removes the image from layout, unlike INVISIBLE.
        image.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
