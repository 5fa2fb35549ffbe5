package com.garvovan.weather.c;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.Subject;

public class SchedulerUtils {
    /**
     * Passes the single through Observable.create, then applies the same chain as observeOnMain.
     */
    public static <T> Observable<T> singleOnMain(final Observable.OnSubscribe<T> single){
        return observeOnMain(Observable.create(single));
    }

    public static <T> Observable<T> singleOnIo(final Observable.OnSubscribe<T> single){
        return observeOnIo(Observable.create(single));
    }

    public static <T> Observable<T> observeOnMain (final Observable<T> observable){
        return observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Differs from observeOnMain only in the factory used for the first call; the second call is
     * the same.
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
