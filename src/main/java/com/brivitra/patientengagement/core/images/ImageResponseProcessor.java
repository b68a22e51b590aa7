package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Decodes an image response, sampled down to the requested size. When the stream cannot be rewound
 * after reading the bounds, the result holds only the sample size and the request is run again.
 */
public class ImageResponseProcessor implements IWebResponseProcessor<BitmapUtil.DecodedBitmap> {
    private final BitmapUtil.DecodedBitmap previous;
    private final Size requestedSize;

    public ImageResponseProcessor(BitmapUtil.DecodedBitmap previous, Size requestedSize) {
        this.previous = previous;
        this.requestedSize = requestedSize;
    }

    @Override
    public BitmapUtil.DecodedBitmap processResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException {
        int width = requestedSize == null ? 0 : requestedSize.getWidth();
        int height = requestedSize == null ? 0 : requestedSize.getHeight();
        try {
            return BitmapUtil.decodeSampledStream(new BufferedInputStream(stream), width, height, previous);
        } catch (IOException e) {
            throw new WebServiceFailedException("Could not read the image", e);
        }
    }
}
