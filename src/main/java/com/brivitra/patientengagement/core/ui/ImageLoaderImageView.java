package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An ImageView coupled with our image loading system, you can set the imagesource and it will manage loading that for you.
 */
public class ImageLoaderImageView extends RelativeLayout implements IImageLoaderListener {
    /**
     * Created in each constructor before initViews, which adds them as children.
     */
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private Drawable placeholder;
    private IImageProcessor imageProcessor;

    //If we've calculated the loaded image and set the width of the ImageView all we need in order to reset it is the maxWidth and the image.
    private int maxWidth;
    private boolean imageLoaded;

    private IImageLoadingListener loadingListener;
    private IImageDataSource dataSource;

    public interface IImageLoadingListener {
        /**
         * Will be called when load fails.
         */
        void onLoadFailed();
    }

    public interface IImageProcessor {
        /**
         * This method gives the client the option to manipulate the image being returned by ImageLoader.
         * It can return the passed drawable or a new one.
         * @param drawable A drawable that has not been cached.  It is safe to modify.
         * @return The processed drawable.
         */
        Drawable processImage(BitmapDrawable drawable);
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(getContext());
        progressBar = new ProgressBar(getContext());
        initViews();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(getContext());
        progressBar = new ProgressBar(getContext());
        initViews();
    }

    private void initViews() {
        // The progress bar fills the same area as the image and sits on top of it because it is
        // added second. It starts invisible.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setIndeterminate(true);
        addView(progressBar);
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Resizes the image view to the maxWidth property, keeping the image's aspect ratio.
     */
    private void adjustSizeToAspectRatio() {
        // A maxWidth of 0 or less means no resizing.
        if (maxWidth > 0) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // For example, maxWidth 400 with a 200×100 drawable gives a ratio of 2.0 and a
                // height of 200. A ratio that is not positive leaves the size unchanged.
                float aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                if (aspectRatio > 0) {
                    float resizedHeight = (float) maxWidth / aspectRatio;

                    LayoutParams layoutParams = new LayoutParams(maxWidth, (int) resizedHeight);
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * This method can be called repeatedly to create a RecycleView that can update its images.
     * @param dataSource DataSource to load and get the image
     * @param patientContext The patient context to load the image for
     * @param placeholder Placeholder image to load specifically if loading the image fails.
     * @param defaultImage Initial image to show while we are loading
     * @param imageProcessor The processor to process the image before we return
     * @param showProgressBar A boolean to control whether or a progress bar is showed
     */
    public void setImageSource(IImageDataSource dataSource, PatientContext patientContext, Drawable placeholder, Drawable defaultImage, IImageProcessor imageProcessor, boolean showProgressBar) {
        // The default image is shown at once. The fields are set before the load starts so
        // callbacks are checked against the new source.
        imageView.setImageDrawable(defaultImage);
        this.dataSource = dataSource;
        this.placeholder = placeholder;
        this.imageProcessor = imageProcessor;
        if (this.dataSource != null) {
            if (showProgressBar) {
                showProgress();
            }
            ImageLoader.loadImageForPatient(getContext(), dataSource, this, patientContext);
        } else {
            // A null source goes straight to the failure path. The identity check there passes
            // (null == null), so the placeholder is shown and the listener is told.
            onImageLoadFailed(dataSource);
        }
    }

    @Override
    public void onImageLoadFailed(IImageDataSource dataSource) {
        // Callbacks from an earlier source are ignored after setImageSource has been called with a
        // new one. This matters when the view is reused in a list.
        if (this.dataSource == dataSource) {
            if (loadingListener != null) {
                loadingListener.onLoadFailed();
            }
            hideProgress();
            imageView.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
        if(this.dataSource == dataSource) {
            Drawable outputDrawable;
            hideProgress();
            if(imageProcessor != null) {
                // The processor gets a mutated copy built from the constant state, so changing it
                // cannot alter the loader's shared drawable.
                outputDrawable = imageProcessor.processImage((BitmapDrawable) drawable.getConstantState().newDrawable().mutate());
            } else {
                outputDrawable = drawable;
            }
            imageView.setImageDrawable(outputDrawable);
            // This flag lets a later setMaxWidth resize immediately; before a load, the width is
            // applied when the image arrives.
            imageLoaded = true;
            adjustSizeToAspectRatio();
        }
    }

    /**
     * Allows the ability for someone else to drive the image loading process.
     * @param drawable Loaded drawable to be set in imageView
     */
    public void setImage(Drawable drawable) {
        // Unlike a loaded image, this does not set imageLoaded or resize to maxWidth.
        imageView.setImageDrawable(drawable);
        hideProgress();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        if (imageLoaded) {
            adjustSizeToAspectRatio();
        }
    }

    /**
     * Calls through from private property
     * @param scaleType The transformation to scale image in the view
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.imageView.setScaleType(scaleType);
    }

    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * This method can be called repeatedly to create a RecycleView that can update its images.
     * @param dataSource DataSource to load and get the image
     * @param patientContext The patient context to load the image for
     * @param placeholder Placeholder image to load specifically if loading the image fails.
     * @param defaultImage Initial image to show while we are loading
     * @param imageProcessor The processor to process the image before we return
     */
    public void setImageSource(IImageDataSource dataSource, PatientContext patientContext, Drawable placeholder, Drawable defaultImage, IImageProcessor imageProcessor) {
        setImageSource(dataSource, patientContext, placeholder, defaultImage, imageProcessor, true);
    }

    public void setLoadingListener(IImageLoadingListener _this) {
        this.loadingListener = _this;
    }

    public Drawable getImage() {
        return this.imageView.getDrawable();
    }
}
