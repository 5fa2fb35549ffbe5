/*
 * Wraps RxJava 1 observables so their work runs off the main thread while results are delivered on
 * the Android main thread. The single* methods build an Observable from an OnSubscribe and pass it
 * to observeOnMain or observeOnIo, which differ only in the subscribe scheduler: a fresh thread
 * for each subscription versus the shared io pool.
 */
package com.garvovan.weather.c;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.Subject;

public class SchedulerUtils {
    /**
     * Passes onSubscribe through Observable.create, then applies the same chain as observeOnMain.
     */
    public static <T> Observable<T> singleOnMain(final Observable.OnSubscribe<T> onSubscribe){
        return observeOnMain(Observable.create(onSubscribe));
    }

    /**
     * CameraManager uses this for both its stages, so each subscription runs the OnSubscribe body
     * on an io thread.
     */
    public static <T> Observable<T> singleOnIo(final Observable.OnSubscribe<T> onSubscribe){
        return observeOnIo(Observable.create(onSubscribe));
    }

    public static <T> Observable<T> observeOnMain (final Observable<T> observable){
        return observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like observeOnMain, but subscribes on the io scheduler instead of a new thread.
     */
    public static <T> Observable<T> observeOnIo (final Observable<T> observable){
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T, R> Subject<T, R> observeOnMainSubject (final Subject<T, R> subject){
        subject
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        return subject;
    }
}
