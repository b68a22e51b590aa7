package com.brivitra.patientengagement.core.model

import androidx.lifecycle.ViewModel

/**
 * A ViewModel that loads what it holds and tracks the loading status.
 */
abstract class LiveModel : ViewModel() {

    enum class LoadingStatus { UNSPECIFIED, LOADING, SUCCESS, FAILURE }

    /** A view that holds (and can hand on) a LiveModel. */
    interface ILiveModelHolder {
        fun getLiveModel(): LiveModel?
    }

    @JvmField
    protected var _loadingStatus: LoadingStatus = LoadingStatus.UNSPECIFIED

    open val loadingStatus: LoadingStatus
        get() = _loadingStatus
}
