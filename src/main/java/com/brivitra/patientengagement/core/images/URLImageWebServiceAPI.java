package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;

/** Web services that download an image from a URL. */
public class URLImageWebServiceAPI {
    private static URLImageWebServiceAPI instance;

    public static URLImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new URLImageWebServiceAPI();
        }
        return instance;
    }

    /** A GET of the image URL, decoded and sampled down to the requested size (null: full size). */
    public WebService<BitmapUtil.DecodedBitmap> getImage(String url, Size requestedSize) {
        WebService<BitmapUtil.DecodedBitmap> webService = new WebService<>(false);
        webService.setUrl(url);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        webService.setRequestProcessor(new GetRequestProcessor());
        webService.setResponseProcessor(new ImageResponseProcessor(null, requestedSize));
        return webService;
    }
}
