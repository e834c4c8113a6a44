package com.chat.wrapper;

import io.reactivex.Observable;

public final class ChatEventBus {
    // Shared subject through which chat events are published to all observers
    private static final io.reactivex.subjects.Subject<Object> subject = io.reactivex.subjects.PublishSubject.create().toSerialized();

    public static void publish(Object event) {
        subject.onNext(event);
    }

    public static Observable<Object> observe() {
        return subject.hide();
    }
}
