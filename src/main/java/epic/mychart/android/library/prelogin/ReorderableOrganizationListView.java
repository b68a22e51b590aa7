/*
 * In edit mode with a DragListener set, turns touches on list rows into drag callbacks: a start on
 * the touched row, a move each time the finger reaches another row, and done with the first and
 * last rows on release or cancel. Otherwise touches get normal ListView handling.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import epic.mychart.android.library.custominterfaces.DragListener;

/**
 * A list of organizations that, in edit mode, lets the user drag a row to a new position.
 */
public class ReorderableOrganizationListView extends ListView {
    private DragListener dragListener;
    private boolean editMode;
    private int dragStart = INVALID_POSITION;
    private int dragCurrent = INVALID_POSITION;

    public ReorderableOrganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || dragListener == null) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        // Footer rows can neither be dragged nor dropped onto. With 5 rows and 1 footer,
        // getCount() is 6 and only positions 0 to 4 count.
        boolean onItem = position != INVALID_POSITION && position < getCount() - getFooterViewsCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A false return from onDragStart leaves nothing tracked.
                if (onItem && dragListener.onDragStart(position)) {
                    dragStart = position;
                    dragCurrent = position;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragStart != INVALID_POSITION && onItem && position != dragCurrent) {
                    dragCurrent = position;
                    dragListener.onDragMove(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragStart != INVALID_POSITION) {
                    dragListener.onDragDone(dragStart, dragCurrent);
                    dragStart = INVALID_POSITION;
                }
                break;
            default:
                break;
        }
        // While a drag is active the event is consumed, so the list does not scroll. dragStart is
        // reset on release first, so the list also gets the up event.
        return dragStart != INVALID_POSITION || super.onTouchEvent(event);
    }
}
