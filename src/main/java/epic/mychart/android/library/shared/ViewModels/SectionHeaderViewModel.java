package epic.mychart.android.library.shared.ViewModels;

/**
 * The title shown above a section.
 */
public class SectionHeaderViewModel {
    private final String title;

    public SectionHeaderViewModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
