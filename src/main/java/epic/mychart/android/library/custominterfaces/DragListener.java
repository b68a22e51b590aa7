package epic.mychart.android.library.custominterfaces;

/**
 * Receives the steps of dragging a list row to a new position.
 */
public interface DragListener {
    boolean onDragStart(int position);

    void onDragMove(int position);

    void onDragDone(int initialPosition, int finalPosition);
}
