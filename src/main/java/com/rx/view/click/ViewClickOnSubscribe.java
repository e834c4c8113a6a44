/*
 * Adapts a View's clicks into an RxJava 1 Observable source. Subscribing installs a click listener
 * that emits null to the subscriber on each click while it is still subscribed. Unsubscribing
 * removes that listener.
 */
package com.rx.view.click;

import android.os.Looper;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

/**
 * Subscribe on View click event.
 */
public final class ViewClickOnSubscribe implements Observable.OnSubscribe {
    final View view;

    @Override
    public final void call(final Object object) {
        final Subscriber subscriber = (Subscriber) object;
        // Subscription must happen on the main thread, because it sets the view's listener.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread. Was: " + Thread.currentThread());
        }
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            }
        };
        // Replaces any listener already set on the view.
        view.setOnClickListener(listener);
        // MainThreadSubscription runs onUnsubscribe on the main thread, where clearing the
        // listener is allowed.
        subscriber.add(new MainThreadSubscription() {
            @Override
            public final void onUnsubscribe() {
                view.setOnClickListener(null);
            }
        });
    }

    public ViewClickOnSubscribe(final View view) {
        this.view = view;
    }
}
