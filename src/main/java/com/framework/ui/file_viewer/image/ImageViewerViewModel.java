package com.framework.ui.file_viewer.image;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q;
import androidx.lifecycle.v;

import com.framework.core.common.optional.OptionalValue;
import com.framework.ui.BaseViewModel;

public class ImageViewerViewModel extends BaseViewModel {

    public final q<OptionalValue<Bitmap>> imageState = new q<>();
    final q<Float> zoomLevel = new q<>();

    public ImageViewerViewModel(Application application) {
        super(application);
        this.imageState.b(OptionalValue.empty());
        this.zoomLevel.b(1f);
    }

    public LiveData<Boolean> hasImage() {
        return v.a(imageState, OptionalValue::isPresent);
    }
}
