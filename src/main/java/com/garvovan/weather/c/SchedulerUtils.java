package com.garvovan.weather.c;

import rx.c_2;
import rx.d_2;
import rx.g.j;

public class SchedulerUtils {
    /**
     * Passes the single through c_2.a, then applies the same chain as observeOnMain.
     */
    public static <T> c_2<T> singleOnMain(final d_2<T> single){
        return observeOnMain(c_2.a(single));
    }

    public static <T> c_2<T> singleOnIo(final d_2<T> single){
        return observeOnIo(c_2.a(single));
    }

    public static <T> c_2<T> observeOnMain (final c_2<T> observable){
        return observable
                .b(rx.f.a_2.c())
                .a(rx.a.b.a_2.a());
    }

    /**
     * Differs from observeOnMain only in the factory used for the first call; the second call is
     * the same.
     */
    public static <T> c_2<T> observeOnIo (final c_2<T> observable){
        return observable
                .b(rx.f.a_2.a())
                .a(rx.a.b.a_2.a());
    }

    public static <T, R> j<T, R> observeOnMainSubject (final j<T, R> subject){
        subject
                .b(rx.f.a_2.c())
                .a(rx.a.b.a_2.a());
        return subject;
    }
}
