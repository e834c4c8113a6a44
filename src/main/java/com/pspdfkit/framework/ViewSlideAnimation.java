/*
 * Slides a view horizontally into place or vertically out of sight as an RxJava Completable
 * source, completing the emitter once the view settles. SHOW and HIDE apply their end state at
 * once without animating. The four slide transitions set a start translation and alpha, then
 * animate over a fixed 200 ms with a decelerate interpolator.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public final class ViewSlideAnimation implements CompletableOnSubscribe {

    /**
     * Int constants for the transition argument; copyValues returns a clone, so callers cannot
     * change VALUES.
     */
    public static final class SlideTransition {
        public static final int SHOW = 1;
        public static final int HIDE = 2;
        public static final int SLIDE_IN_RIGHT = 3;
        public static final int SLIDE_IN_LEFT = 4;
        public static final int SLIDE_OUT_TOP = 5;
        public static final int SLIDE_OUT_BOTTOM = 6;
        private static final int[] VALUES = new int[]{SHOW, HIDE, SLIDE_IN_RIGHT,
                SLIDE_IN_LEFT, SLIDE_OUT_TOP, SLIDE_OUT_BOTTOM};

        protected SlideTransition() {
        }

        public  static int[] copyValues() {
            return VALUES.clone();
        }
    }

    private final long duration;
    /**
     * Translation in pixels, used both as the horizontal slide-in offset and as the vertical
     * slide-out offset.
     */
    private final float distance;
    private final View view;
    private final int visibility;
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public ViewSlideAnimation(View argView, int argVisibility, float argDistance) {
        this.view = argView;
        this.visibility = argVisibility;
        this.duration = 200;
        this.distance = argDistance;
    }

    @Override
    public final void subscribe(final CompletableEmitter emitter) throws Exception {
        float startX = 0.0f;
        float startAlpha = 1.0f;

        float endY = 0.0f;
        float endAlpha = 1.0f;
        boolean hideOnEnd = false;

        // SHOW also resets translation and alpha, undoing any earlier slide.
        if (visibility == SlideTransition.SHOW) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAlpha(1);
            emitter.onComplete();
            return;
        } else if (visibility == SlideTransition.HIDE) {
            view.setVisibility(View.GONE);
            emitter.onComplete();
            return;
        }

        // Slide-ins start off by distance on the x axis and fully transparent, then move to 0 at
        // full alpha; with distance 100, SLIDE_IN_LEFT starts at x = -100.
        if (visibility == SlideTransition.SLIDE_IN_LEFT) {
            startX = -distance;
            startAlpha = 0.0f;
        } else if (visibility == SlideTransition.SLIDE_IN_RIGHT) {
            startX = distance;
            startAlpha = 0.0f;
        }
        view.setTranslationX(startX);
        view.setAlpha(startAlpha);

        // Slide-outs keep x at 0 and move y by distance while fading to 0. Translation y is not
        // reset first, so it animates from its current value.
        if (visibility == SlideTransition.SLIDE_OUT_TOP) {
            endY = -distance;
            endAlpha = 0.0f;
        } else if (visibility == SlideTransition.SLIDE_OUT_BOTTOM) {
            endY = distance;
            endAlpha = 0.0f;
        }

        // Only slide-ins set hideOnEnd, and the end action sets GONE when it is false. So
        // slide-ins stay visible, while slide-outs and any unknown value end GONE.
        if (visibility == SlideTransition.SLIDE_IN_LEFT || visibility == SlideTransition.SLIDE_IN_RIGHT) {
            hideOnEnd = true;
            view.setVisibility(View.VISIBLE);
        }

        final boolean finalHideOnEnd = hideOnEnd;
        androidx.core.view.ViewCompat.animate(view).translationX(0.0f).translationY(endY).alpha(endAlpha).setInterpolator(decelerateInterpolator).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!finalHideOnEnd) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            }
        });
    }
}
