/*
 * Fragment for one ImagePage: it shows the page's drawable as the image background and, on tap,
 * posts an OpenLearnMoreAction into the activity-scoped HelpViewModel, which HelpActivity observes
 * and performs. The page travels in the fragment arguments so a recreated fragment still has it.
 */
package com.framework.ui.help.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.framework.ui.OneShotData;
import com.framework.ui.help.action.OpenLearnMoreAction;
import com.framework.ui.help.model.ImagePage;
import com.framework.ui.help.viewmodel.HelpViewModel;
import com.obmerex.nmdirect.R;

public final class PageFragment extends Fragment {

    /**
     * Uses arguments rather than constructor parameters because the system recreates fragments
     * with the no-argument constructor and restores only the Bundle.
     */
    public static PageFragment newInstance(ImagePage page) {
        Bundle args = new Bundle();
        args.putSerializable("ARGUMENT_PAGE", page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // getArguments is dereferenced directly, which holds only for fragments made through
        // newInstance.
        ImagePage page = (ImagePage) arguments.getSerializable("ARGUMENT_PAGE");
        // Scoping to getActivity() shares one HelpViewModel with the host activity and the sibling
        // pages.
        HelpViewModel model = ViewModelProviders.of(getActivity()).get(HelpViewModel.class);
        View rootView = inflater.inflate(R.layout.direct_fragment_learn_more_help_page, null, false);
        ImageView ivImage = rootView.findViewById(R.id.ivImage);
        ivImage.setBackgroundResource(page.imageRes);
        ivImage.setOnClickListener(v -> onHelpClicked(model, v));
        return rootView;
    }

    private static void onHelpClicked(HelpViewModel model, View v) {
        // setValue must run on the main thread, as click listeners do; each tap wraps a fresh
        // action in its own OneShotData.
        model.pageEvents.setValue(OneShotData.of(new OpenLearnMoreAction()));
    }
}
