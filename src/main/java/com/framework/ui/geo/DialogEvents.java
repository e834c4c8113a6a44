package com.framework.ui.geo;

import com.framework.core.function.Consumer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

/**
 * One stream of the user's answers in GeoDialogActivity: the activity hands each one on with
 * execute, and GeofenceViewModel observes the stream.
 */
final class DialogEvents<T> extends Observable<T> implements Consumer<T> {

    private final PublishSubject<T> events = PublishSubject.create();

    @Override
    public void execute(T value) {
        events.onNext(value);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        events.subscribe(observer);
    }
}
