/*
 * Shows one CardPage drawable, carried in the fragment's arguments rather than in a field, so it
 * survives when the system recreates the fragment. The view is built in code, not from a layout.
 */
package com.framework.ui.common.pager.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Shows the drawable of a CardPage in an ImageView that fills the page.
 */
public final class CardPageFragment extends Fragment {

    private static final String ARGUMENT_PAGE = "ARGUMENT_PAGE";

    /**
     * Use this instead of the constructor; onCreateView depends on the argument set here.
     */
    public static CardPageFragment newInstance(CardPage page) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_PAGE, page);
        CardPageFragment fragment = new CardPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without newInstance.
        CardPage page = (CardPage) requireArguments().getSerializable(ARGUMENT_PAGE);
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Scales the whole drawable to fit inside the page while keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(page.imageRes);
        return imageView;
    }
}
