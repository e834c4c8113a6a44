package com.chat.wrapper;

import io.reactivex.Observable;

public final class ChatEventBus {
    // Shared subject through which chat events are published to all observers
    private static final io.reactivex.i.e<Object> subject = io.reactivex.i.b_2.l().n();

    public static void publish(Object event) {
        subject.a_(event);
    }

    public static Observable<Object> observe() {
        return subject.g();
    }
}
