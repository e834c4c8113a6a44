/*
 * Mimics java.util.Optional on top of an RxJava Observable that emits either one non-null item or
 * nothing. The static factories choose between Observable.just and Observable.empty. Every query
 * and transform reads that observable with blocking calls, which return at once because both
 * sources complete synchronously. Transforms build a fresh Optional from the result, so an
 * instance never changes after construction.
 */
package com.pspdfkit.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public class Optional<T> {

  public static <U> Optional<U> of(U item) {
    if (item == null) {
      throw new NullPointerException();
    }
    return new Optional<>(Observable.just(item));
  }

  public static <U> Optional<U> ofNullable(U item) {
    if (item == null) {
      return empty();
    }
    return of(item);
  }

  public static <U> Optional<U> empty() {
    return new Optional<>(Observable.empty());
  }

  /**
   * Holds zero or one item; of rejects null, so an emitted item is never null.
   */
  private final Observable<T> observable;

  private Optional(Observable<T> observable) {
    this.observable = observable;
  }

  public boolean isPresent() {
    // Every item failing an always-false test only holds when there are no items.
    Predicate predicate = Functions.alwaysFalse();
    ObjectHelper.requireNonNull(predicate, "predicate is null");
    return !(Boolean) observable.all(predicate).blockingGet();
  }

  public void ifPresent(Consumer<? super T> consumer) {
    if (isPresent()) {
      observable.subscribe(Objects.requireNonNull(consumer));
    }
  }

  /**
   * Reads the single item; on an empty Optional blockingFirst throws NoSuchElementException, so
   * check isPresent first.
   */
  public T get() {
    return observable.blockingFirst();
  }

  public T orElse(T other) {
    ObjectHelper.requireNonNull(other, "defaultItem is null");
    Observable<T> fallback = Observable.just(other);
    ObjectHelper.requireNonNull(fallback, "other is null");
    // switchIfEmpty subscribes to the fallback only when nothing was emitted, so with a present
    // item other is still checked for null but not returned.
    return observable.switchIfEmpty(fallback).blockingFirst();
  }

  public T orElseCall(Callable<? extends T> callable) throws Exception {
    if (isPresent()) {
      return get();
    } else {
      // The callable runs only when empty, and its result is returned as is, even null.
      return callable.call();
    }
  }

  public <X extends Throwable> T orElseThrow(Callable<? extends X> exception) throws X, Exception {
    if (!isPresent()) {
      // The callable supplies the exception rather than throwing it, and it is called only when
      // empty.
      throw exception.call();
    }
    return get();
  }

  public Optional<T> filter(final Function<? super T, Boolean> predicate) {
    Objects.requireNonNull(predicate);
    // An item rejected by the predicate, or an empty source, leaves nothing to emit, so
    // blockingFirst(null) yields null and ofNullable turns that into empty.
    return ofNullable(observable.filter(new Predicate<T>() {
      @Override
      public boolean test(T item) throws Exception {
        return predicate.apply(item);
      }
    }).blockingFirst(null));
  }

  public <U> Optional<U> map(final Function<? super T, ? extends U> mapper) {
    Objects.requireNonNull(mapper);
    return ofNullable(observable.map(new Function<T, U>() {
      @Override
      public U apply(T item) throws Exception {
        return mapper.apply(item);
      }
    }).blockingFirst(null));
  }

  public <U> Optional<U> flatMap(final Function<? super T, Optional<U>> mapper) {
    Objects.requireNonNull(mapper);
    // The mapper must return a non-null Optional, which is returned directly instead of being
    // wrapped again; defaultIfEmpty makes an empty source give empty, so blockingSingle always
    // sees exactly one value.
    return observable.flatMap(new Function<T, ObservableSource<? extends Optional<U>>>() {
      @Override
      public ObservableSource<? extends Optional<U>> apply(T item) throws Exception {
        Optional<U> result = mapper.apply(item);
        return Observable.just(Objects.requireNonNull(result));
      }
    }, Integer.MAX_VALUE).defaultIfEmpty(Optional.<U>empty()).blockingSingle();
  }

  public Observable<T> getObservable() {
    return observable;
  }

  /**
   * Local non-null check used by ifPresent and the transforms; it throws a NullPointerException
   * with no message.
   */
  public static final class Objects {

    public static <T> T requireNonNull(T obj) {
      if (obj == null) {
        throw new NullPointerException();
      }
      return obj;
    }
  }
}
