/*
 * Holds one group of the mixed feed response as Gson builds it: an account id, its feed items,
 * linked accounts, an explore-more item and a zero-state icon key. Only the id and items can be
 * set by the constructor; the rest arrive from JSON. getPerson maps the id back to a person held
 * in the session's UserContext.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedAccountGroup {

    @SerializedName("AccountID")
    private String accountId;
    @SerializedName("FeedItems")
    private List<FeedItem> feedItems;
    @SerializedName("LinkedAccounts")
    private LinkedAccountsResponse linkedAccounts;
    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroupItem exploreMoreGroupItem;
    @SerializedName("ZeroStateIconKey")
    private String zeroStateIconKey;

    /**
     * Leaves linkedAccounts, exploreMoreGroupItem and zeroStateIconKey null.
     */
    public FeedAccountGroup(String accountId, List<FeedItem> feedItems){
        this.accountId = accountId;
        this.feedItems = feedItems;
    }

    /**
     * Get the IPEPerson associated with this FeedAccountGroup
     *
     * @param userContext UserContext to get the person from
     * @return IPEPerson associated with this FeedAccountGroup
     */
    public IPEPerson getPerson(UserContext userContext) {
        if (userContext == null)
            return null;
        // A group with no account id belongs to the signed-in user, so the user is returned
        // without searching the person list.
        if (accountId == null)
            return userContext.getUser();
        if (userContext.getPersonList() != null) {
            for (IPEPerson person : userContext.getPersonList()){
                // Ids match case-insensitively, and the first matching person in list order wins.
                if (person.getIdentifier().equalsIgnoreCase(accountId)){
                    return person;
                }
            }
        }
        // Reached when the person list is null or no identifier matches, so callers must handle a
        // null person.
        return null;
    }

    /**
     * Gson uses a no-argument constructor when one exists, leaving fields not present in the JSON
     * at their defaults.
     */
    public FeedAccountGroup(){}

    public String getAccountId(){
        return accountId;
    }

    public ExploreMoreGroupItem getExploreMoreGroupItem(){
        return exploreMoreGroupItem;
    }

    public List<FeedItem> getFeedItems(){
        return feedItems;
    }

    public LinkedAccountsResponse getLinkedAccounts(){
        return linkedAccounts;
    }

    public String getZeroStateIconKey(){
        return zeroStateIconKey;
    }
}
