/*
 * Runs a scale-in or scale-out of a view as an RxJava Completable source, completing the emitter
 * when the animation ends. Each subscription resets the view to the start scale and animates both
 * axes with the ViewCompat animator. Hiding ends with the view GONE.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public final class ViewScaleAnimation implements CompletableOnSubscribe {

    /**
     * Int constants for the visibility argument; any value other than SHOW is treated as a hide.
     */
    public static final class Visibility {
        public static final int SHOW = 1;
        public static final int HIDE = 2;
        private static final int[] VALUES = new int[]{Visibility.SHOW, Visibility.HIDE};

        protected Visibility() {
        }
    }

    private final long duration;
    private final View view;
    private final int visibility;
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    public ViewScaleAnimation(View argView, int argVisibility, long argDuration) {
        this.view = argView;
        this.visibility = argVisibility;
        this.duration = argDuration;
    }

    @Override
    public final void subscribe(final CompletableEmitter emitter) throws Exception {
        // Made visible first so that a hide animation can be seen and a GONE view can grow in.
        view.setVisibility(View.VISIBLE);

        // With SHOW, the view scales from 0 to 1 and stays visible. With any other value, it scales
        // from 1 to 0 and ends GONE.
        float startScale = (visibility == Visibility.SHOW) ? 0.0f : 1.0f;
        float endScale = (visibility == Visibility.SHOW) ? 1.0f : 0.0f;

        if(view.getScaleX() == endScale && view.getScaleY() == endScale) { // cancel animation if it is unnecessary
            // Uses exact float comparison; a hide on a view already at scale 0 still sets it GONE
            // before completing.
            if (visibility != Visibility.SHOW) {
                view.setVisibility(View.GONE);
            }
            emitter.onComplete();
            return;
        }

        // The start scale is forced, so a half-scaled view jumps to 0 or 1 before animating.
        view.setScaleX(startScale);
        view.setScaleY(startScale);

        // Decelerates when showing and accelerates when hiding; the emitter completes only from
        // the end action.
        androidx.core.view.ViewCompat.animate(this.view).scaleX(endScale).scaleY(endScale).setDuration(duration).setInterpolator((visibility == Visibility.SHOW) ? decelerateInterpolator : accelerateInterpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (visibility != Visibility.SHOW) {
                    view.setVisibility(View.GONE);
                }
                emitter.onComplete();
            }
        });
    }
}
