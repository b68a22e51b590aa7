package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Screen for one test result, opened from alerts, the springboard and the component API.
 */
public class TestResultDetailActivity extends AppCompatActivity
{
    private static final String EXTRA_PATIENT_INDEX = "patientIndex";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DETAIL_ID = "detailId";
    private static final String EXTRA_FROM_DXR = "fromDxr";
    private static final String EXTRA_ENCOUNTER_CONTEXT = "encounterContext";

    public static Intent makeIntent(Context context, int patientIndex, String id, String detailId, boolean fromDxr)
    {
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_DETAIL_ID, detailId);
        intent.putExtra(EXTRA_FROM_DXR, fromDxr);
        return intent;
    }

    public static Intent makeIntent(Context context, int patientIndex, String id, EncounterContext encounterContext)
    {
        Intent intent = makeIntent(context, patientIndex, id, null, false);
        intent.putExtra(EXTRA_ENCOUNTER_CONTEXT, encounterContext);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("activityTitle");
        if (title == null)
        {
            title = getIntent().getStringExtra("testResultName");
        }
        if (title != null)
        {
            setTitle(title);
        }
        TextView view = new TextView(this);
        view.setText(title);
        setContentView(view);
    }
}
