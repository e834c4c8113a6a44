/*
 * Holds an optional bitmap and a zoom level for the image viewer, starting with no image at level
 * 1, and derives a presence flag from the bitmap stream.
 */
package com.framework.ui.file_viewer.image;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.framework.core.common.functional.Optional;
import com.framework.ui.BaseViewModel;

public class ImageViewerViewModel extends BaseViewModel {

    public final MutableLiveData<Optional<Bitmap>> imageState = new MutableLiveData<>();
    final MutableLiveData<Float> zoomLevel = new MutableLiveData<>();

    public ImageViewerViewModel(Application application) {
        super(application);
        this.imageState.setValue(Optional.empty());
        this.zoomLevel.setValue(1f);
    }

    /**
     * Each call builds a new mapped LiveData; it reports true while imageState holds a bitmap, and
     * it only updates while it has an active observer.
     */
    public LiveData<Boolean> hasImage() {
        return Transformations.map(imageState, Optional::isPresent);
    }
}
