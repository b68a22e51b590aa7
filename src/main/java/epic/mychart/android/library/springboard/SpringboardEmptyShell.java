/*
 * Declares an empty final class in the springboard package, with no members.
 */
package epic.mychart.android.library.springboard;

public final class SpringboardEmptyShell
{
}
