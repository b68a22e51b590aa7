/*
 * Declares the MyChart web-session requests, each marked @WebRequest and returning an IWebService
 * whose type argument is the response it yields. There are two requests for each of three session
 * scopes, user, patient and encounter, and the only difference between scopes is the type of the
 * @Context argument. In each scope, getMyChartUrl takes an IdType and Id pair plus a PageId and a
 * parameter list. In each scope, getLoginToken takes the PageId and list together with a redirect
 * host and path, a boolean flag and a tracking string. The Parameter annotation is written fully
 * qualified because the unqualified name Parameter already means this package's list item type.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

import java.util.List;

@SuppressWarnings("unused")
interface IWebSessionWebServiceAPI {

    /*
     * User Session
     */

    @WebRequest
    IWebService<GetMyChartUrlResponse> getMyChartUrlForUser(
            @Context UserContext userContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IdType") String idType,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Id") String id,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters);

    /**
     * Takes no IdType or Id, unlike the URL request; its extra inputs are the redirect host and
     * path, the ShouldBranchLinkWithPresent flag and the Tracking string.
     */
    @WebRequest
    IWebService<GetLoginTokenResponse> getLoginTokenForUser(
            @Context UserContext userContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectHost") String redirectHost,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectPath") String redirectPath,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "ShouldBranchLinkWithPresent") boolean shouldBranchLinkWithPresent,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Tracking") String tracking );


    /*
     * Patient Session
     */

    @WebRequest
    IWebService<GetMyChartUrlResponse> getMyChartUrlForPatient(
            @Context PatientContext patientContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IdType") String idType,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Id") String id,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters);

    /**
     * Has the same named parameters as the user-scoped token request, with a PatientContext in
     * place of the UserContext.
     */
    @WebRequest
    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(
            @Context PatientContext patientContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectHost") String redirectHost,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectPath") String redirectPath,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "ShouldBranchLinkWithPresent") boolean shouldBranchLinkWithPresent,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Tracking") String tracking );


    /*
     * Encounter Session
     */

    @WebRequest
    IWebService<GetMyChartUrlResponse> getMyChartUrlForEncounter(
            @Context EncounterContext encounterContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "IdType") String idType,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Id") String id,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters);

    /**
     * Has the same named parameters as the other token requests, with an EncounterContext as its
     * context.
     */
    @WebRequest
    IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(
            @Context EncounterContext encounterContext,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "PageId") String pageId,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Parameters", arrayItemName = "Parameters") List<Parameter> parameters,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectHost") String redirectHost,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "RedirectPath") String redirectPath,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "ShouldBranchLinkWithPresent") boolean shouldBranchLinkWithPresent,
            @com.brivitra.patientengagement.core.webservice.annotation.Parameter(name = "Tracking") String tracking );
}
