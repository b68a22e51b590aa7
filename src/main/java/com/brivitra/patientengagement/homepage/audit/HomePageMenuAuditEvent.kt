package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

data class HomePageMenuAuditEvent(
        val _action: MenuActionType,
        @SerializedName("QueryTerm")
        var _queryTerm: String = ""
) {
    /**
     * The patient index used by the audit event
     */
    @SerializedName("PatientIndex")
    var _patientIndex: Int = 0
    /**
     * A lookup of ds ids and descriptions used by the audit event
     */
    @SerializedName("MatchedMenus")
    val _matchedItems: ArrayList<HomePageMenuSearchItem> = ArrayList()
    /**
     * The numeric value of the menu action
     */
    @SerializedName("CurrentMenuAction")
    val _actionValue: Int

    /**
     * Does this event change the state of the menu?
     * ex. opening the menu or adding or removing a character from the input field
     * does. Scrolling the menu, or terminating actions (closing the menu or picking a menu) do not.
     */
    @SerializedName("MenuStateChanged")
    val _menuStateChanged: Boolean

    /**
     * The time of the event (epoch milliseconds)
     */
    @SerializedName("EventTime")
    val _eventTime: Long

    /**
     * The user's locale for the language their MyChart is displayed in
     */
    @SerializedName("Locale")
    val _locale: String

    /**
     * The selected search menu, if one was selected
     */
    @SerializedName("SelectedMenu")
    var _selectedMenu: HomePageMenuSearchItem? = null

    /**
     * value is sent as CurrentMenuAction and didChangeMenuState as MenuStateChanged. Existing
     * numbers should stay fixed.
     */
    enum class MenuActionType(val value: Int, val didChangeMenuState: Boolean) {
        MENU_OPEN(0, true),
        MENU_CLOSED(1, false),
        INPUT_ENTERED(2, true),
        INPUT_DELETED(3, true),
        INPUT_CLEARED(4, true),
        MENU_SCROLLED(5, false),
        MENU_SELECTED(6, false),
    }

    init {
        _actionValue = _action.value
        _menuStateChanged = _action.didChangeMenuState
        // Time and locale are taken when the event is built, not when the batch is submitted.
        _eventTime = System.currentTimeMillis()
        _locale = LocaleUtil.getLanguageLocale().toString()
        _matchedItems.clear()
        // Caps the query at 500 characters, so a 600-character query keeps its first 500. This
        // runs before the secondary constructors' bodies.
        _queryTerm = _queryTerm.take(500)
    }

    constructor(action: MenuActionType, queryTerm: String, selectedItem: HomePageMenuSearchItem) : this(action, queryTerm) {
        _selectedMenu = selectedItem
    }

    /**
     * A null list leaves MatchedMenus empty.
     */
    constructor(action: MenuActionType, queryTerm: String, searchResults: List<SearchResult>?) : this(action, queryTerm) {
        if (searchResults != null) {
            for (searchResult in searchResults) {
                val item = HomePageMenuSearchItem.getSearchItemFromSearchResult(searchResult) ?: break
                _matchedItems.add(item)
            }
        }
    }

    /**
     * A terminating action makes HomePageMenuAuditEventUtils submit the batch at once.
     */
    fun isTerminatingAction(): Boolean {
        return _action == MenuActionType.MENU_CLOSED || _action == MenuActionType.MENU_SELECTED
    }
}
