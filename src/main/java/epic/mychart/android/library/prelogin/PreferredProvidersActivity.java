/*
 * Shows the pre-login screen listing the user's saved organizations as WebServer entries. The user
 * can pick one and return to the login screen, add more through WebServerListActivity, remove
 * them, or reorder them by drag. loadData reads the saved org ids from WebServerPreferences and
 * resolves them against the phonebook through PhonebookHelper. The results fill the shared servers
 * list, which ServerListAdapter displays and which updateResult saves after each change. Choosing
 * an organization stores it as preferred and finishes with RESULT_OK, and a local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reacts to custom server and
 * phonebook changes.
 */
package epic.mychart.android.library.prelogin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.custominterfaces.DragListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ResultSet;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper;
import epic.mychart.android.library.utilities.PreferencesStore;
import epic.mychart.android.library.utilities.DeviceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the Preferred Providers screen, responsible for displaying health systems
 */
public class PreferredProvidersActivity extends PreLoginMyChartActivity implements DragListener {

    /**
     * Bundle keys that onSaveState writes and onRestoreState reads, for the server list and the
     * firstLoad flag.
     */
    private final static String PREFERRED_LIST_EXTRA = "PreferredProvidersActivity#preferredList";
    private final static String LOADING_EXTRA = "PreferredProvidersActivity#isFirstLoad";
    /**
     * Extra under which the add-organization screen returns the chosen WebServer; it is read when
     * request code 1 comes back with RESULT_OK.
     */
    private final static String EXTRA_ADD = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    /**
     * Boolean extra set by newIntent; when true, the first loadData opens the add screen even
     * though saved servers exist.
     */
    private final static String INTENT_EXTRA_AUTO_ADD = PreferredProvidersActivity.class.getName() + ".AutoAdd";

    /**
     * The adapter is built over this list, so changes made here in place need
     * notifyDataSetChanged; it is also what updateResult saves and what onSaveState parcels.
     */
    private final ArrayList<WebServer> servers = new ArrayList<>();

    private ServerListAdapter adapter;
    private ReorderableOrganizationListView organizationListView;
    private View loadingView;
    private MenuItem editMenuItem;

    /**
     * Row that onDataLoaded scrolls to; addServer sets it to the index of an existing match, or to
     * the old list size, which is the new row's index when it is appended.
     */
    private int scrollPosition = 0;
    /**
     * Index the dragged row currently occupies; it starts at -1 before any drag.
     */
    private int dragPosition = -1;

    private boolean editMode = false;
    /**
     * True until loadData has run once; it is restored from the bundle so a recreated activity
     * does not open the add screen again.
     */
    private boolean firstLoad = true;
    /**
     * Set by the receiver when the internal phonebook changes, and checked in onActivityResult for
     * request code 0.
     */
    private boolean phonebookChanged;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver customServerReceiver;

    /**
     * Create an intent to launch this activity
     *
     * @param context  A Context that can start the activity
     * @param autoAdd  Whether or not to add an organization immediately
     * @return An intent to launch this activity
     */
    public static Intent newIntent(Context context, boolean autoAdd) {
        // With SINGLE_TOP, an instance already at the top of the task is reused instead of
        // stacking a second copy.
        Intent intent = new Intent(context, PreferredProvidersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_EXTRA_AUTO_ADD, autoAdd);

        return intent;
    }

    /**
     * Alias that returns exactly what newIntent builds.
     */
    public static Intent makeIntent(Context context, boolean autoAdd) {
        return newIntent(context, autoAdd);
    }

    /** The org selection is hidden when this screen would close right away. */
    public static boolean shouldHideOrgSelection() {
        // Delegates to shouldExit, so this is true exactly for branded apps whose custom server
        // type is not the phonebook type.
        return shouldExit();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDataLoaded() {
        // Runs once the phonebook lookup has filled servers. The adapter is attached before
        // setSelectionFromTop so the target row exists, and that row is placed 10 pixels below the
        // top. updateResult then saves the list as resolved.
        organizationListView.setEditMode(editMode);
        organizationListView.setAdapter(adapter);
        organizationListView.setOnItemClickListener(this::onServerItemClick);
        loadingView.setVisibility(View.GONE);
        organizationListView.setOnDragListener(this);
        organizationListView.setSelectionFromTop(scrollPosition, 10);

        updateResult();
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        // Parcels the whole list, so every WebServer in it must be Parcelable.
        bundle.putParcelableArrayList(PREFERRED_LIST_EXTRA, servers);
        bundle.putBoolean(LOADING_EXTRA, firstLoad);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRestoreState(Bundle savedInstanceState) {
        // The list is replaced only when the bundle holds one. A missing flag defaults to true, so
        // the next load is treated as the first.
        ArrayList<WebServer> prefList = savedInstanceState.getParcelableArrayList(PREFERRED_LIST_EXTRA);
        if (prefList != null) {
            servers.clear();
            servers.addAll(prefList);
        }
        firstLoad = savedInstanceState.getBoolean(LOADING_EXTRA, true);
    }

    @Override
    public boolean onDragStart(int position) {
        // In branded apps, loadPreferredServers adds the branded server first, so row 0 is refused
        // as a drag source by returning false.
        if (MyChartManager.isBrandedApp() && position == 0) {
            return false;
        }
        dragPosition = position;
        adapter.beginDrag(position);
        return true;
    }

    @Override
    public void onDragMove(int position) {
        // Moves the item from its last index to the reported one and then tracks it. Dragging from
        // 2 through 3 to 4 calls moveItem(2,3) and then moveItem(3,4); a repeated position does
        // nothing.
        if (position != dragPosition) {
            adapter.moveItem(dragPosition, position);
            dragPosition = position;
        }
    }

    @Override
    public void onDragDone(int initialPosition, int finalPosition) {
        // Only clears the adapter's drag state. Nothing is saved here; leaving edit mode calls
        // updateResult.
        adapter.endDrag();
    }

    @Override
    protected void initializeViews() {
        organizationListView = (ReorderableOrganizationListView) findViewById(R.id.PreferredProviders_List);
        loadingView = findViewById(R.id.PreferredProviders_Loading);
        // The footer is selectable, so a tap on it reaches onServerItemClick with a position past
        // the last data row. Before KitKat, a ListView accepted footers only before setAdapter,
        // and onDataLoaded sets the adapter later.
        View add = getLayoutInflater().inflate(R.layout.wp_add_organization_list_item, null, false);
        organizationListView.addFooterView(add, null, true);

        // An existing adapter is reused, and since it wraps servers, restored entries show without
        // rebuilding it.
        if (adapter == null) {
            adapter = new ServerListAdapter(this, servers, false);
        }

        setTitle(R.string.wp_prelogin_selected_organization_list_title);
    }

    @Override
    protected int getContentLayoutId() {
        // Returns 0; onCreate sets the layout directly.
        return 0;
    }

    @Override
    protected Object getRetainedState() {
        // Nothing is retained through this path; state travels through onSaveState instead.
        return null;
    }

    @Override
    protected boolean restoreRetainedState(Object obj) {
        // Reports that no retained state was restored.
        return false;
    }

    @Override
    protected boolean shouldLoadOnStart() {
        // Lets the base class call loadData when the activity starts.
        return true;
    }

    @Override
    protected void onStart() {
        // finish() does not stop this method, so super.onStart still runs before the activity
        // closes.
        if (shouldExit()) {
            finish();
        }

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_preferred_providers);

        // Register for the context menu.
        registerForContextMenu(findViewById(R.id.PreferredProviders_List));

        // Without a base context the receiver is never registered, and onDestroy's null check
        // covers that case.
        if (getBaseContext() == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("MyChart.Preferences.CustomServerStatusChanged");
        filter.addAction("MyChart.Preferences.InternalPhonebookChanged");
        customServerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                // The custom server type is read before the flag is acted on. If the flag is on
                // and the type is the web server type, the custom server is inserted at index 0,
                // and addServer skips it when its org id is already listed. If the flag is off and
                // the type is none, it is removed; other combinations change nothing.
                if (action.equals("MyChart.Preferences.CustomServerStatusChanged")) {
                    WebServer.CustomServerType previousStatus = WebServer.getCustomServerType();
                    boolean isEnabled = intent.getBooleanExtra("MyChart.Preferences.CustomServerStatus", true);
                    WebServer server = WebServer.createCustomServer(PreferredProvidersActivity.this, "Custom Server", "Username", "Password");

                    if (isEnabled && previousStatus == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        addServer(server, 0);
                    } else if (!isEnabled && previousStatus == WebServer.CustomServerType.CUSTOM_SERVER_NONE) {
                        removeServer(server);
                    }
                } else if (action.equals("MyChart.Preferences.InternalPhonebookChanged")) {
                    // Only raises the flag; the list is rebuilt when request code 0 returns.
                    phonebookChanged = true;
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(customServerReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the add screen started by openAddOrganization.
        switch (requestCode) {
            case 0:
                // After a phonebook change the list is emptied. It then either reopens the add
                // screen, or, for a non-branded app with a web-server custom server, loads with no
                // org ids so that only the custom server is re-added.
                if (phonebookChanged) {
                    servers.clear();
                    adapter.notifyDataSetChanged();
                    if (MyChartManager.isBrandedApp() || WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        openAddOrganization();
                    } else {
                        loadPreferredServers(new ArrayList<>());
                    }
                } else if (servers.size() == 0) {
                    openAddOrganization();
                }

                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, data is expected to carry the chosen server; addServer
                    // ignores a null one. selectServer then stores it and finishes, so adding an
                    // organization goes straight back to login with it chosen.
                    WebServer webServer = data.getParcelableExtra(EXTRA_ADD);
                    addServer(webServer, null);
                    selectServer(webServer, scrollPosition);
                    supportInvalidateOptionsMenu();
                } else {
                    // On cancel with an empty list the add screen reopens, so the user never stays
                    // on an empty list.
                    if (servers != null && servers.size() == 0) {
                        openAddOrganization();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // On a first load with no saved ids, only the add screen opens. Otherwise the saved list
        // loads, and on a first load with AutoAdd set the add screen also opens on top. firstLoad
        // is cleared before loading, so later starts do neither.
        List<String> prefServers = WebServerPreferences.getWebServerOrgIds();
        if (prefServers.isEmpty() && firstLoad) {
            // User has no saved preferred servers. Start WebServerListActivity.
            firstLoad = false;
            openAddOrganization();
        } else {
            if (isAutoAddRequested() && firstLoad) {
                openAddOrganization();
            }
            firstLoad = false;
            loadPreferredServers(prefServers);
        }
    }

    /**
     * Add new organization
     */
    public void openAddOrganization() {
        // Request code 1 ties this launch to the matching case in onActivityResult.
        Intent intent = new Intent(this, WebServerListActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * When the edit item is chosen
     * Toggle the delete x's
     */
    public void toggleEditMode(MenuItem item) {
        // Title, icon and accessibility text swap between edit and done. Leaving edit mode calls
        // updateResult, so the order and removals made while editing are saved.
        editMode = !editMode;
        organizationListView.setEditMode(editMode);
        adapter.setEditMode(editMode);
        if (!editMode) {
            item.setTitle(R.string.wp_generic_button_title_edit);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_prelogin_edit_organization_accessibility_text));
            item.setIcon(R.drawable.wp_icon_action_edit);
            updateResult();
        } else {
            item.setTitle(R.string.wp_generic_button_title_done);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_generic_button_title_done));
            item.setIcon(R.drawable.wp_icon_action_accept);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates only when the edit item is missing, which keeps repeated calls from adding
        // duplicate items.
        if (menu.findItem(R.id.myc_preferredprovidersmenu_edit) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_preferred_providers, menu);
            editMenuItem = menu.findItem(R.id.myc_preferredprovidersmenu_edit);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_prelogin_edit_organization_accessibility_text));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A branded app showing a single row that is the branding org, or whose row is null, gets
        // no edit item, because that row can be neither dragged nor removed.
        if (MyChartManager.isBrandedApp() && adapter.getCount() == 1 && organizationListView.getCount() > 0) {
            WebServer server = (WebServer) organizationListView.getItemAtPosition(0);
            if (server == null || server.getOrgId().equals(getString(R.string.Branding_OrganizationID))) {
                menu.removeItem(R.id.myc_preferredprovidersmenu_edit);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.myc_preferredprovidersmenu_add) {
            openAddOrganization();
            return true;
        } else if (itemId == R.id.myc_preferredprovidersmenu_edit) {
            toggleEditMode(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onServerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // No header views are added, so list positions equal adapter indices and the footer sits
        // at adapter.getCount(). With 3 servers, position 3 opens the add screen.
        if (position >= adapter.getCount()) {
            // Add Organization was selected
            openAddOrganization();
        } else {
            // Don't allow selection when in edit mode.
            if (editMode) {
                return;
            }

            WebServer webServer = adapter.getItem(position);
            selectServer(webServer, position);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 1 and 2 are the remove and select entries added in onCreateContextMenu. After a
        // removal leaves one row in a branded app, edit mode is ended, and an empty list reopens
        // the add screen.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                removeServerAt(info.position);
                if (editMode && MyChartManager.isBrandedApp() && adapter.getCount() == 1) {
                    toggleEditMode(editMenuItem);
                }
                if (servers.size() == 0) {
                    openAddOrganization();
                }
                return true;
            case 2:
                WebServer webServerToSelect = adapter.getItem(info.position);
                selectServer(webServerToSelect, info.position);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.PreferredProviders_List) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // No context menu for the footer row
            if (info.position >= organizationListView.getCount() - organizationListView.getFooterViewsCount()) {
                return;
            }
            WebServer server = adapter.getItem(info.position);
            menu.setHeaderTitle(server.getOrganizationName());

            String id = server.getOrgId();

            // Remove is offered only when the org id does not contain "custom" and, in branded
            // apps, is not the branding org; Select is always offered.
            boolean blockRemovalFromDefaults = MyChartManager.isBrandedApp() && id.equals(getResources().getString(R.string.Branding_OrganizationID));

            if (!id.contains("custom") && !blockRemovalFromDefaults) {
                menu.add(0, 1, 1, R.string.wp_webserver_remove_from_defaults);
            }

            menu.add(0, 2, 2, R.string.wp_webserver_select);
        }
    }

    public void onDeleteItem(View view) {
        if (view != null) {
            // The tapped view's parent is treated as the list row, and its list position indexes
            // servers; removeServerAt ignores an invalid position.
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                removeServerAt(organizationListView.getPositionForView((View) parent));
                // When a branded app is down to one row, toggleEditMode flips the mode; from edit
                // mode this returns to normal and saves.
                if (MyChartManager.isBrandedApp() && adapter.getCount() == 1) {
                    toggleEditMode(editMenuItem);
                }
                if (servers.size() == 0) {
                    openAddOrganization();
                }
            }
        }
    }

    /**
     * Method to check if this screen should close, which is the case for branded apps that do not
     * use a phonebook custom server
     *
     * @return boolean value whether the screen should close(true) or not(false)
     */
    public static boolean shouldExit() {
        return MyChartManager.isBrandedApp() &&
                WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK;
    }

    /**
     * Saves the orgID of the chosen organization as the preferred one and returns it to the
     * login screen.
     *
     * @param server The WebServer instance representing the chosen organization.
     */
    private void selectServer(WebServer server, int index) {
        // The org id is stored as the preferred org and also returned in the result intent. This
        // setResult replaces the result that updateResult set earlier, because the last call wins.
        PreferencesStore.putString("PrefOrgId", server.getOrgId());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginFragment.Extras_Selected_Org_Id", server.getOrgId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds a server to the list if it isn't already added, saves the list and updates the
     * activity's ListView to show it.
     *
     * @param server The web server to add.
     */
    private void addServer(WebServer server, Integer position) {
        // A null server returns before saving. Duplicates are matched by org id, so a known org is
        // not added again but is scrolled to, and the list is saved in both cases.
        if (server == null) {
            return;
        }

        // Check by OrgID whether the item is already in the list.
        boolean present = false;
        for (int i = 0; i < servers.size(); i++) {
            WebServer preservedServer = servers.get(i);
            if (preservedServer.getOrgId().equals(server.getOrgId())) {
                scrollPosition = i;
                present = true;
                break;
            }
        }

        if (!present) {
            scrollPosition = servers.size();

            if (position != null) {
                servers.add(position, server);
            } else {
                servers.add(server);
            }

            adapter.notifyDataSetChanged();
        }

        updateResult();
    }

    /**
     * Removes the server at the specified position from the WebServers list.
     *
     * @param position The array index of the WebServer object to remove
     */
    private void removeServerAt(int position) {
        // Out-of-range indexes are ignored, including the -1 that getPositionForView returns for a
        // view it cannot place.
        if (position < 0 || position >= servers.size()) {
            return;
        }

        WebServer chosenServerToRemove = servers.get(position);
        removeServer(chosenServerToRemove);
    }

    private void removeServer(WebServer server) {
        if (server == null) {
            return;
        }

        // Before the entry leaves the list, its saved username, passcode and biometrics setting
        // are cleared. A restricted access token of type PreloginCovidStatus is removed only when
        // the authentication component is available and holds one for this org.
        server.clearSavedUsername();
        DeviceStore.resetPasscode(this, server.getOrgId());
        DeviceStore.disableBiometrics(this, server.getOrgId());

        IAuthenticationComponentAPI covidStatus = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (covidStatus != null) {
            IAuthenticationComponentAPI.RestrictedAccessTokenType type =
                    IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
            if (covidStatus.hasRestrictedAccessToken(type, server.getOrgId())) {
                covidStatus.removeRestrictedAccessTokenFromDevice(type);
            }
        }

        // The list is saved before the adapter refreshes, and then the stored preferred org is
        // cleared if it named the removed org.
        servers.remove(server);
        updateResult();
        adapter.notifyDataSetChanged();

        String selectedOrgId = PreferencesStore.getString("PrefOrgId", "");
        if (selectedOrgId.equals(server.getOrgId())) {
            // Selected org was removed -- clear preferred org setting.
            PreferencesStore.putString("PrefOrgId", "");
        }
    }

    /**
     * Saves the preferred servers and updates the activity's result.
     */
    private void updateResult() {
        // Every change to the list ends here, so the saved list tracks servers. The result code 0
        // is RESULT_CANCELED, which is returned unless selectServer later replaces it with
        // RESULT_OK.
        WebServerPreferences.saveWebServers(servers);

        setResult(0, new Intent(this, LoginActivity.class));
    }

    @Override
    public void onStop() {
        // Leaving edit mode on stop saves the changes and brings the next visit back in normal
        // mode.
        if (editMode) {
            toggleEditMode(editMenuItem);
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        // Saves while still editing, because otherwise an edit session is saved only when it is
        // toggled off.
        if (editMode) {
            updateResult();
        }

        super.onPause();
    }

    @Override
    protected boolean needsReload() {
        // The data is not reloaded on return; onActivityResult and the receiver update the list
        // instead.
        return false;
    }

    protected boolean hasPreferredServers() {
        // True once at least one server is in the list.
        return !servers.isEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getBaseContext() == null) {
            return;
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        // The receiver is null when onCreate returned before registering it.
        if (customServerReceiver != null) {
            broadcastManager.unregisterReceiver(customServerReceiver);
        }
    }

    private boolean isAutoAddRequested() {
        Intent intent = getIntent();
        // A missing extra counts as false.
        if (intent != null && intent.hasExtra(INTENT_EXTRA_AUTO_ADD)) {
            return intent.getBooleanExtra(INTENT_EXTRA_AUTO_ADD, false);
        }

        return false;
    }

    private void loadPreferredServers(final List<String> orgIds) {
        // A result from a forced refresh is ignored once the list has entries. Results are placed
        // by the index of their org id, so the saved order is kept. With ids [A,B,C] and a
        // phonebook returning C and A, the array becomes [A,null,C] and the null slot is skipped.
        // The branded or custom server goes in first, contains() prevents duplicates, and a
        // failure goes to handleLoadError.
        PhonebookHelper.loadOrganizations(this,
                new PhonebookHelper.PhonebookLoadCallback() {
                    @Override
                    public void onPhonebookLoaded(ResultSet<WebServer> result, boolean isForceRefresh) {
                        // If we already have servers, don't update the list with a force-refreshed result
                        if (servers.size() != 0 && isForceRefresh) {
                            return;
                        }
                        WebServer[] serverArray = new WebServer[orgIds.size()];
                        for (WebServer server : result.getObjects()) {
                            String orgId = server.getOrgId();
                            int index = orgIds.indexOf(orgId);

                            if (index >= 0) {
                                serverArray[index] = server;
                            }
                        }

                        // Add branded server or custom server if enabled.
                        if (MyChartManager.isBrandedApp()) {
                            servers.add(WebServer.createBrandedServer(PreferredProvidersActivity.this));
                        } else if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                            servers.add(WebServer.createCustomServer(PreferredProvidersActivity.this, "Custom Server", "Username", "Password"));
                        }

                        for (WebServer server : serverArray) {
                            if (server != null && !servers.contains(server)) {
                                servers.add(server);
                            }
                        }
                        PreferredProvidersActivity.this.onDataLoaded();
                    }

                    @Override
                    public void onPhonebookLoadFailed(ServiceError exception) {
                        PreferredProvidersActivity.this.handleLoadError(exception);
                    }
                });
    }
}
