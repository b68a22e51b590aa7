/*
 * Draws a white rounded rectangle that fills the view's bounds, with a grey dashed outline on top.
 * The paints and the 16dp corner radius are built lazily on the first onDraw, so none of the
 * constructors does any setup, and resources are read only once a draw happens.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Custom view to draw a dashed rectangle with rounded corners.
 * The rectangle fills the bounds of this view.
 */
public class DashedCardView extends View {

    private Paint _backgroundPaint;
    private Paint _dashedPaint;
    private float _radius;

    public DashedCardView(Context context) {
        super(context);
    }

    public DashedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called only from onDraw while _backgroundPaint is still null, so it runs once per instance
     * and sets every field that drawing needs.
     */
    private void init() {
        _radius = UiUtil.convertDpToPixels(getContext(), 16f);

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _backgroundPaint.setAntiAlias(true);
        _backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        _dashedPaint = new Paint();
        _dashedPaint.setStyle(Paint.Style.STROKE);

        float dashLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_length);
        float dashSpaceLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_space_length);
        float dashWidth = getResources().getDimensionPixelSize(R.dimen.wp_dashed_width);
        // The intervals array is {on, off} with phase 0, so the stroke starts with a full dash and
        // then repeats. For example, a dash of 6px and a space of 3px gives 6px drawn, then 3px
        // skipped, around the whole outline.
        _dashedPaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashSpaceLength}, 0));
        _dashedPaint.setColor(getResources().getColor(R.color.wp_Grey69));
        _dashedPaint.setAntiAlias(true);
        _dashedPaint.setStrokeWidth(dashWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // _backgroundPaint is the marker for all the lazy state, because init assigns it together
        // with the radius and the dashed paint.
        if (_backgroundPaint == null) {
            init();
        }
        // The fill is drawn first so that the dashed outline drawn next sits on top of it and is
        // not covered by it. Both shapes use the same bounds and radius, so the outline follows
        // the edge of the fill exactly.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _backgroundPaint);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _dashedPaint);
    }
}
