/*
 * Declares three video requests, each taking a user context plus Platform and Name values and
 * returning an IWebService typed to VideoResponse, implemented by GeneratedVideoWebServiceAPI.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

public interface IVideoWebServiceAPI {
    @WebRequest()
    public IWebService<VideoResponse> getVideoLink(@Context UserContext userContext, @Parameter String Platform, @Parameter String Name);

    @WebRequest()
    public IWebService<VideoResponse> setVideoHandled(@Context UserContext userContext, @Parameter String Platform, @Parameter String Name);

    @WebRequest()
    public IWebService<VideoResponse> logVideoView(@Context UserContext userContext, @Parameter String Platform, @Parameter String Name);

}
