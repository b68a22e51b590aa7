package epic.mychart.android.library.springboard;

import android.os.Parcel;

/**
 * Holds the title and badge count shared by springboard tiles.
 */
public abstract class BaseSpringboardItem implements SpringboardItem {
    private String title;
    private int badgeCount;

    protected BaseSpringboardItem(String title, int badgeCount) {
        this.title = title;
        this.badgeCount = badgeCount;
    }

    protected BaseSpringboardItem(Parcel in) {
        title = in.readString();
        badgeCount = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(badgeCount);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /** Sets the badge count (the number of alerts) shown on the tile. */
    public void setAlertCount(int alertCount) {
        badgeCount = alertCount;
    }
}
