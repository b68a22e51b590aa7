package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.Serializable;

/** The view that shows the outcome of a Happy Together (community) data refresh. */
public class CommunityDataSourceRefreshView extends LinearLayout {

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What a community refresh added, removed and updated; broadcast to the screens that show it. */
    public static class CommunityDataRefreshInfo implements Serializable {
        private final int addedCount;
        private final String addedInfo;
        private final int removedCount;
        private final String removedInfo;
        private final int updatedCount;
        private final String updatedInfo;
        private final String refreshTimestamp;

        public CommunityDataRefreshInfo(int addedCount, String addedInfo, int removedCount, String removedInfo,
                                        int updatedCount, String updatedInfo, String refreshTimestamp) {
            this.addedCount = addedCount;
            this.addedInfo = addedInfo;
            this.removedCount = removedCount;
            this.removedInfo = removedInfo;
            this.updatedCount = updatedCount;
            this.updatedInfo = updatedInfo;
            this.refreshTimestamp = refreshTimestamp;
        }
    }
}
