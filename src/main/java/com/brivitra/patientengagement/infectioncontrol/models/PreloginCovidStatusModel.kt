/*
 * Logs in with a restricted-access token as soon as it is built, then loads the patient's covid
 * status from the view model. After a successful login it checks that the infection-control
 * component allows access for the new patient context. If access is allowed it observes the status
 * LiveData; if not, it removes the token and records an error. Every loading-status change passes
 * through setStatus, which stores the value and then notifies the current listener. retry and
 * setChangeListener can both start the login again, and accessLost keeps setChangeListener from
 * doing so after access was denied.
 */
package com.brivitra.patientengagement.infectioncontrol.models

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.infectioncontrol.R
import java.lang.ref.WeakReference

/**
 * Starts the restricted access login and gets the covid status from the view model.
 */
internal class PreloginCovidStatusModel(context: Context,
                                        private val lifecycleOwner: LifecycleOwner,
                                        private val covidStatusViewModel: CovidStatusViewModel,
                                        private val phonebookEntry: IAuthenticationComponentAPI.IPhonebookEntry,
                                        private val theme: IPETheme,
                                        private var changeListener: ChangeListener):
        LiveModel(), Observer<InfectionControlStatus?> {

    /**
     * Called after every loading-status change, including the LOADING change made while the
     * constructor is still running.
     */
    interface ChangeListener {
        fun onStatusChanged()
    }

    /**
     * Assigned on the first fetch and never cleared, so this model calls observe on it only once;
     * later fetches call refreshStatus instead.
     */
    private var covidStatusLiveData: LiveData<InfectionControlStatus?>? = null
    /**
     * If the context has been released, login receives null and the lost-access error message
     * becomes null.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * Set only when the infection-control component denies access; nothing here clears it, and
     * retry does not reset it either.
     */
    private var accessLost = false

    var patientContext: PatientContext? = null
        private set

    var covidStatus: InfectionControlStatus? = null
        private set

    /**
     * If there is an access failure, try and get an error message to explain why.
     */
    var errorMessage: String? = null
        private set(value) {
            field = value
        }

    /**
     * Starts as UNSPECIFIED but becomes LOADING straight away, because init begins the login.
     */
    override var loadingStatus: LoadingStatus = LoadingStatus.UNSPECIFIED
        private set

    init {
        startRestrictedAccessLogin()
    }

    /**
     * Both component APIs are looked up on every attempt, so a retry sees whichever instances the
     * provider holds at that moment.
     */
    private fun startRestrictedAccessLogin() {
        setStatus(LoadingStatus.LOADING)
        val authCAPI = ComponentAPIProvider.getInstance().getComponentAPI<IAuthenticationComponentAPI>(
                ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val infectionControlCAPI = ComponentAPIProvider.getInstance().getComponentAPI<IInfectionControlComponentAPI>(
                ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
        // If either component is unavailable, the status fails at once and no error message is
        // set.
        if (authCAPI != null && infectionControlCAPI != null) {
            authCAPI.loginWithRestrictedAccessToken(contextRef.get(), RestrictedAccessTokenType.PreloginCovidStatus,
                    phonebookEntry, theme, object: IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener {
                override fun onLoginSucceeded(newPatientContext: PatientContext) {
                    this@PreloginCovidStatusModel.patientContext = newPatientContext
                    // Login can succeed while infection-control access is still refused, so access
                    // is checked for the new context before any status is fetched.
                    if (infectionControlCAPI.getComponentAccessResult(newPatientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                        fetchCovidStatus()
                    } else {
                        // The token is removed on the device and the server so that a denied token
                        // is not reused.
                        authCAPI.removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType.PreloginCovidStatus,
                                this@PreloginCovidStatusModel.patientContext)
                        errorMessage = contextRef.get()?.getString(R.string.wp_infection_control_prelogin_covid_lost_access)
                        accessLost = true
                        setStatus(LoadingStatus.FAILURE)
                    }
                }

                // The parameter has the same name as the property, so the property has to be
                // written through the qualified this.
                override fun onLoginFailed(errorMessage: String?) {
                    this@PreloginCovidStatusModel.errorMessage = errorMessage
                    setStatus(LoadingStatus.FAILURE)
                }
            })
        } else {
            setStatus(LoadingStatus.FAILURE)
        }
    }

    private fun fetchCovidStatus() {
        // Without a patient context there is nothing to load
        anyFalse(patientContext != null)?.let {
            setStatus(LoadingStatus.FAILURE)
            return
        }
        val patientContext = patientContext!!
        // A status that is already loaded skips the view model and reports SUCCESS straight away;
        // retry clears covidStatus to get past this.
        if (covidStatus != null) {
            setStatus(LoadingStatus.SUCCESS)
        } else {
            if (covidStatusLiveData != null) {
                // The observer registered on the first fetch is still attached, so onChanged
                // handles whatever the existing LiveData emits next.
                covidStatusViewModel.refreshStatus(patientContext)
            } else {
                covidStatusLiveData = covidStatusViewModel.getStatus(patientContext)
                covidStatusLiveData!!.observe(lifecycleOwner, this)
            }
        }
    }

    /**
     * The status is stored before the listener is called, so the listener reads the new value.
     */
    private fun setStatus(value: LoadingStatus) {
        this@PreloginCovidStatusModel.loadingStatus = value
        changeListener.onStatusChanged()
    }

    /**
     * A null emission counts as a load failure and leaves any earlier covidStatus in place.
     */
    override fun onChanged(status: InfectionControlStatus?) {
        if (status != null) {
            covidStatus = status
            setStatus(LoadingStatus.SUCCESS)
        } else {
            setStatus(LoadingStatus.FAILURE)
        }
    }

    /**
     * Clearing both values means a new login runs the full path again; errorMessage and accessLost
     * keep their old values.
     */
    fun retry() {
        covidStatus = null
        patientContext = null
        startRestrictedAccessLogin()
    }

    /**
     * For example, if a new listener is attached after a failed login whose access was not lost,
     * the login restarts and the new listener receives LOADING.
     */
    fun setChangeListener(listener: ChangeListener) {
        changeListener = listener

        // Component finished loading and has a failure. Either try to acquire access token again or update UI
        if (loadingStatus == LoadingStatus.FAILURE && !accessLost) {
            startRestrictedAccessLogin()
        }
    }

    /**
     * Whether a covid status is loaded and the user of the patient context has timed out.
     */
    fun isUserTimedOut(): Boolean {
        // Gives false when no status is loaded, even if the user has timed out, and also when the
        // patient context or its user is null.
        if (covidStatus != null && patientContext?.user?.isTimeout == true) return true
        return false
    }
}
