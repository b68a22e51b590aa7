package epic.mychart.android.library.api.interfaces;

/**
 * The logged-in MyChart user.
 */
public interface IWPUser extends IWPPerson {
}
