package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of GetMenus: the home page menus of each account the user can see.
 */
public class MenusResponse {
    /** The menus of one account. */
    public static class AccountMenus {
        @SerializedName("AccountID")
        private String accountId;
        @SerializedName("MenuGroups")
        private List<MenuGroup> menuGroups;

        public String getAccountId() {
            return accountId;
        }

        public List<MenuGroup> getMenuGroups() {
            return menuGroups;
        }
    }

    @SerializedName("Subjects")
    private List<AccountMenus> subjects;

    public List<AccountMenus> getSubjects() {
        return subjects;
    }
}
