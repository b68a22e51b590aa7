package com.brivitra.patientengagement.core.images;

/** An image source whose loaded image is kept in the {@link ImageLoader}'s memory cache. */
public interface ICacheableImageDataSource extends IImageDataSource {

    /** Whether the other source loads the same image (so one pending request can serve both). */
    default boolean matchesDataSource(ICacheableImageDataSource dataSource) {
        return dataSource != null && getImageURL() != null && getImageURL().equals(dataSource.getImageURL());
    }
}
