package com.framework.ui.file_viewer.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d;
import androidx.lifecycle.y;

import com.framework.core.common.optional.OptionalValue;
import com.ui.activities.AppResources;

public final class ImageViewerFragment extends Fragment {

    public static ImageViewerFragment newInstance() {
        return new ImageViewerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.direct_fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        ImageView imageView = rootView.findViewById(AppResources.IdRes.imageView);
        ZoomControls zoomControls = rootView.findViewById(AppResources.IdRes.zoomControls);

        d activity = getActivity();
        if (activity == null) return;

        ImageViewerViewModel viewModel = y.a(activity).a(ImageViewerViewModel.class);
        viewModel.hasImage().a(this, hasImage -> setZoomControlsVisible(zoomControls, hasImage));
        viewModel.imageState.a(this, imageState -> showImage(imageView, imageState));
        viewModel.zoomLevel.a(this, zoomLevel -> applyZoom(imageView, zoomLevel));

        zoomControls.setOnZoomInClickListener(v -> zoomIn(viewModel, v));
        zoomControls.setOnZoomOutClickListener(v -> zoomOut(viewModel, v));
    }

    private static void setZoomControlsVisible(ZoomControls zoomControls, Boolean hasImage) {
        zoomControls.setVisibility(hasImage ? ZoomControls.VISIBLE : ZoomControls.GONE);
    }

    private static void showImage(ImageView imageView, OptionalValue<Bitmap> imageState) {
        imageState.ifPresentOrElse(imageView::setImageBitmap, () -> showErrorImage(imageView));
    }

    private static void showErrorImage(ImageView imageView) {
        imageView.setImageResource(AppResources.DrawableRes.direct_exmsg);
    }

    private static void applyZoom(ImageView imageView, Float value) {
        imageView.setScaleX(value);
        imageView.setScaleY(value);
    }

    private static void zoomOut(ImageViewerViewModel viewModel, View v) {
        Float value = viewModel.zoomLevel.b();
        if (value > 1) {
            viewModel.zoomLevel.b(value - 1);
        }
    }

    private static void zoomIn(ImageViewerViewModel viewModel, View v) {
        viewModel.zoomLevel.b(viewModel.zoomLevel.b() + 1);
    }
}
