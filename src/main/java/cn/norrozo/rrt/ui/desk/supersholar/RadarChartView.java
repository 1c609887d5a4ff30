/*
 * Draws a radar chart: five concentric polygon rings, one spoke and label per axis, and the scores
 * joined as a filled shape. Axis 0 points straight up and the rest follow clockwise at equal
 * angles. Scores are scaled against the largest one, so the top score touches the outer ring.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.List;

/**
 * Radar chart of the subject scores: one axis per label, a web of five rings, and the scores
 * joined as a filled shape in the given colour. The highest score reaches the outer ring.
 */
public class RadarChartView extends View {
    private static final int RINGS = 5;

    /**
     * Preferred size; onMeasure passes it through resolveSize, so the parent's constraints win.
     */
    private final int chartWidth;
    private final int chartHeight;
    private final List<Double> data;
    private final List<String> labels;
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RadarChartView(Context context, int width, int height, List<Double> data, List<String> labels, int color) {
        super(context);
        this.chartWidth = width;
        this.chartHeight = height;
        this.data = data;
        this.labels = labels;
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.LTGRAY);
        areaPaint.setColor(color);
        areaPaint.setAlpha(160);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(chartWidth, widthMeasureSpec), resolveSize(chartHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only as many axes as both lists cover are drawn; under three there is no polygon, so
        // nothing is drawn.
        int count = Math.min(data.size(), labels.size());
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Two text heights are left outside the outer ring for labels, e.g. a 400×300 view with
        // 24px text gives centre (200,150) and radius 150−48=102.
        float radius = Math.min(cx, cy) - textPaint.getTextSize() * 2;
        // With sin for x and −cos for y, i=0 lands at (cx, cy−r), straight up, and i increases
        // clockwise.
        double angle = 2 * Math.PI / count;
        for (int ring = 1; ring <= RINGS; ring++) {
            // Ring k has radius k/5 of the full radius, so the outer ring is the full radius.
            float r = radius * ring / RINGS;
            path.reset();
            for (int i = 0; i < count; i++) {
                float x = (float) (cx + r * Math.sin(angle * i));
                float y = (float) (cy - r * Math.cos(angle * i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        // Starting at 0 means a list with no positive score has max 0, and every point is then
        // drawn at the centre.
        double max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, data.get(i));
        }
        path.reset();
        for (int i = 0; i < count; i++) {
            float ex = (float) (cx + radius * Math.sin(angle * i));
            float ey = (float) (cy - radius * Math.cos(angle * i));
            canvas.drawLine(cx, cy, ex, ey, webPaint);
            float lx = (float) (cx + (radius + textPaint.getTextSize()) * Math.sin(angle * i));
            // Labels sit one text height beyond the ring, shifted down a third of the text size to
            // centre them vertically on the spoke end.
            float ly = (float) (cy - (radius + textPaint.getTextSize()) * Math.cos(angle * i)) + textPaint.getTextSize() / 3;
            canvas.drawText(String.valueOf(labels.get(i)), lx, ly, textPaint);
            // Each score's distance is its share of the top score: with scores 80 and 40, the 40
            // reaches half the radius.
            float r = max <= 0 ? 0 : (float) (radius * data.get(i) / max);
            float x = (float) (cx + r * Math.sin(angle * i));
            float y = (float) (cy - r * Math.cos(angle * i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, areaPaint);
    }
}
