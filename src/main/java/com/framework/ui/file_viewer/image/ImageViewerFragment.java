/*
 * Shows a bitmap held by an activity-scoped view model and lets the user scale it with zoom
 * controls. After inflating its layout, the fragment looks up the shared ImageViewerViewModel and
 * observes three streams. Whether an image is present shows or hides the zoom controls, the
 * optional bitmap is drawn or replaced by an error drawable, and the zoom level is applied as the
 * view's scale. The zoom buttons write back into the same zoomLevel LiveData, so a new scale
 * reaches the view only through that observer.
 */
package com.framework.ui.file_viewer.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.framework.core.common.functional.Optional;
import com.obmerex.nmdirect.R;

public final class ImageViewerFragment extends Fragment {

    public static ImageViewerFragment newInstance() {
        return new ImageViewerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.direct_fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        ImageView imageView = rootView.findViewById(R.id.imageView);
        ZoomControls zoomControls = rootView.findViewById(R.id.zoomControls);

        FragmentActivity activity = getActivity();
        // The view model is scoped to the activity, so with no attached activity nothing is bound
        // and the view stays as inflated.
        if (activity == null) return;

        // Activity scope means any other component of the same activity that sets imageState on
        // this view model feeds this fragment.
        ImageViewerViewModel viewModel = ViewModelProviders.of(activity).get(ImageViewerViewModel.class);
        // Observers are tied to the view lifecycle owner, so they are removed when the view is
        // destroyed and added again on the next onViewCreated rather than piling up.
        viewModel.hasImage().observe(getViewLifecycleOwner(), hasImage -> setZoomControlsVisible(zoomControls, hasImage));
        viewModel.imageState.observe(getViewLifecycleOwner(), imageState -> showImage(imageView, imageState));
        viewModel.zoomLevel.observe(getViewLifecycleOwner(), zoomLevel -> applyZoom(imageView, zoomLevel));

        zoomControls.setOnZoomInClickListener(v -> zoomIn(viewModel, v));
        zoomControls.setOnZoomOutClickListener(v -> zoomOut(viewModel, v));
    }

    private static void setZoomControlsVisible(ZoomControls zoomControls, Boolean hasImage) {
        zoomControls.setVisibility(hasImage ? ZoomControls.VISIBLE : ZoomControls.GONE);
    }

    private static void showImage(ImageView imageView, Optional<Bitmap> imageState) {
        // An empty Optional shows the error drawable, and the view model starts empty, so the
        // error image appears until a bitmap is set.
        imageState.ifPresentOrElse(imageView::setImageBitmap, () -> showErrorImage(imageView));
    }

    private static void showErrorImage(ImageView imageView) {
        imageView.setImageResource(R.drawable.direct_exmsg);
    }

    /**
     * Scales around the view's pivot, so level 1 is natural size and level 3 is three times as
     * large on each axis.
     */
    private static void applyZoom(ImageView imageView, Float value) {
        imageView.setScaleX(value);
        imageView.setScaleY(value);
    }

    /**
     * Steps down by one only while the level is above 1, so 2 becomes 1, and a press at 1 changes
     * nothing.
     */
    private static void zoomOut(ImageViewerViewModel viewModel, View v) {
        Float value = viewModel.zoomLevel.getValue();
        if (value > 1) {
            viewModel.zoomLevel.setValue(value - 1);
        }
    }

    /**
     * There is no upper bound; each press adds one, so 1 becomes 2, then 3.
     */
    private static void zoomIn(ImageViewerViewModel viewModel, View v) {
        viewModel.zoomLevel.setValue(viewModel.zoomLevel.getValue() + 1);
    }
}
