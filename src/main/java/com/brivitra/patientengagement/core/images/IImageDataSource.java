package com.brivitra.patientengagement.core.images;

/** Something the {@link ImageLoader} can load an image for. */
public interface IImageDataSource {
    String getImageURL();
}
