/*
 * Continues an animation sequence started by AnimationHelper: each time an animation ends, it
 * loads the same resource again, attaches itself, and starts it on the next view from the shared
 * list. Once the list is empty it calls the DoneCallback. The views list is the caller's own list,
 * consumed in place by both classes.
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

public class SequentialAnimationListener implements Animation.AnimationListener {

    Context context;
    int animResId;
    List<? extends View> views;
    /**
     * Guards the callback so onDone runs at most once, even if onAnimationEnd fires again after
     * the list is empty.
     */
    private boolean finished;
    private DoneCallback callback;

    public SequentialAnimationListener(Context context, int animResId, List<? extends View> views, DoneCallback callback) {
        super();
        this.context = context;
        this.animResId = animResId;
        this.views = views;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!views.isEmpty()) {
            // The load runs through singleOnMain, so the next view is removed and started on the
            // main thread after loading finishes on a new thread.
            SchedulerUtils.singleOnMain(new Observable.OnSubscribe<Animation>() {
                @Override
                public void call(Subscriber<? super Animation> singleSubscriber) {
                    Animation anim = AnimationUtils.loadAnimation(context, animResId);

                    singleSubscriber.onNext(anim);
                    singleSubscriber.onCompleted();
                }
            })
            .subscribe(new Action1<Animation>() {
                @Override
                public void call(Animation anim) {
                    // Reusing this listener sends the next animation's end back into
                    // onAnimationEnd, which walks the rest of the list.
                    anim.setAnimationListener(SequentialAnimationListener.this);
                    View view = views.remove(0);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(anim);
                }
            });
        } else {
            if (!finished){
                finished = true;
                callback.onDone();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
