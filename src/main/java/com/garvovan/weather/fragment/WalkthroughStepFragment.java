/*
 * Shows one walkthrough image, chosen by the step index passed in the fragment arguments.
 */
package com.garvovan.weather.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvovan.weather.R;

public class WalkthroughStepFragment extends Fragment {
    public static final String ARGUMENT_STEP = "com.garvovan.weather.WalkthroughStepFragment.argument.step";

    /**
     * Indexed directly by step, so valid steps are 0 to 3; for example, step 2 shows walk3.
     */
    private static final int[] WALKTHROUGH_STEP_IMAGES = {
          R.drawable.walk1,
          R.drawable.walk2,
          R.drawable.walk3,
          R.drawable.walk4
    };

    private int mStep;

    public WalkthroughStepFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle. A missing key reads as 0, which
        // gives the first image.
        mStep = getArguments().getInt(ARGUMENT_STEP);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the root element's layout attributes are not applied;
        // the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_walkthrough_step, null);

        ImageView walkthroughStepImage = (ImageView) view.findViewById(R.id.walkthrough_step_image);
        walkthroughStepImage.setImageDrawable(getResources().getDrawable(WALKTHROUGH_STEP_IMAGES[mStep]));

        return view;
    }
}
