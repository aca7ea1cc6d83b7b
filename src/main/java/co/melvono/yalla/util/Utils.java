/*
 * Provides a static height-collapse animation for views, plus an overload that omits the listener.
 */
package co.melvono.yalla.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Utils {

    // Shrinks the view's height by the given amount over 500 ms
    public static void animateHeight(final View v, final int height, Animation.AnimationListener hideAnimeListener) {
        // Starts from the measured height, so the view must already be measured; pinning it as an
        // explicit height lets the animation shrink a fixed value.
        final int initialHeight = v.getMeasuredHeight();
        // A factor of 2 makes the collapse start slowly and speed up.
        AccelerateInterpolator easeInterpolator = new AccelerateInterpolator(2.0f);

        v.getLayoutParams().height = initialHeight;
        v.requestLayout();

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: initialHeight 300 and height 200 give 200 at interpolatedTime 0.5 and
                // end at 100; passing height equal to initialHeight collapses the view to 0.
                v.getLayoutParams().height = initialHeight - (int)(height * interpolatedTime);
                v.requestLayout();
            }

            // Reports that the animation changes the view's bounds, since it resizes the layout.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration( 500);
        animation.setInterpolator(easeInterpolator);
        animation.setAnimationListener(hideAnimeListener);
        v.startAnimation(animation);
    }

    public static void animateHeight(final View v, final int height) {
        // Passes a null listener, so no start, end or repeat callbacks fire.
        animateHeight(v, height,null);
    }


}
