/*
 * Web-view screen for the premium billing feature, reached from an alert. createIntent gives an
 * intent only when the alert's patient passes the feature's security points and the server
 * supports the feature. parseIntent sets the title from the feature name and starts a web login
 * for "PremiumBilling", passing the "parameters" extra when present. After each page finishes
 * loading, the current patient's alerts are marked as opened.
 */
package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.PushAlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class WebPremiumBillingActivity extends JavaScriptWebViewActivity
{ 
	
	public static Intent createIntent(Context context, BaseAlert alert)
	{
		// Both checks must pass; otherwise null is returned, so callers have to handle a null
		// intent.
		if(Session.matchesPatientAt(BaseFeatureType.PREMIUM_BILLING.getSecurityPointStrings(),alert.getPatientIndex()) && BaseFeatureType.PREMIUM_BILLING.isServerSupported())
		{
			return new Intent(context, WebPremiumBillingActivity.class);
		}
		return null;
	}
	
	
    @Override
    protected void parseIntent(Intent intent)
    {
        super.parseIntent(intent);

        buttonType = 1;

        customTitle = BaseFeatureType.PREMIUM_BILLING.getName(this);
        
        loadingContainer = findViewById(R.id.Loading_Container);
        
        if(intent.hasExtra("parameters"))
        {
        	startWebViewLogin("PremiumBilling",intent.getParcelableArrayListExtra("parameters"),true);
        }
        else
        {
        	startWebViewLogin("PremiumBilling",null,true);
        }
        
    }

    @Override
	protected void onPageDone(WebView view, String url)
    {
    	// Mark the alerts of the current patient as opened.
		PushAlertManager.getInstance().markAlertsOpened(this, Session.getCurrentPatientAccess());
    	super.onPageDone(view, url);
    }
    
    /**
     * Only sets the title here, using the customTitle that parseIntent assigned.
     */
    @Override
    protected void initLoadingViews()
    {
        setTitle(customTitle);
    }

   
}
