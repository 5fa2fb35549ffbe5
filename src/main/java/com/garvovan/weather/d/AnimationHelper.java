/*
 * Plays one animation resource over a list of views, one view after another. animateSequence
 * removes the first view, loads the animation through SchedulerUtils.singleOnMain, makes the view
 * visible and starts it with a SequentialAnimationListener, which carries on with the remaining
 * views and calls the DoneCallback at the end.
 */
package com.garvovan.weather.d;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garvovan.weather.c.SchedulerUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class AnimationHelper {
    public static void animateSequence (final Context context, final int animResId, final List<? extends View> views, final DoneCallback callback){
        // The list is consumed in place by remove(0), so it must be mutable; an empty list does
        // nothing and the callback is never called.
        if (!views.isEmpty()){
            final View view = views.remove(0);

            SchedulerUtils.singleOnMain(new Observable.OnSubscribe<Animation>() {
                @Override
                public void call(Subscriber<? super Animation> singleSubscriber) {
                    Animation anim = AnimationUtils.loadAnimation(context, animResId);

                    singleSubscriber.onNext(anim);
                    singleSubscriber.onCompleted();
                }
            }).subscribe(new Action1<Animation>() {
                @Override
                public void call(Animation anim) {
                    anim.setAnimationListener(new SequentialAnimationListener(context, animResId, views, callback));
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(anim);
                }
            });
        }
    }
}
