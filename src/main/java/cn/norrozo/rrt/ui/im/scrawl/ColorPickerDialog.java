/*
 * Builds its whole layout in code: a row of eight fixed swatches, a width slider and an OK button,
 * stacked vertically. Swatch taps and user slider moves go straight to the listener. The dialog
 * keeps no chosen value of its own, and OK only dismisses it.
 */
package cn.norrozo.rrt.ui.im.scrawl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks the pen colour from a row of swatches and its width with a slider; each choice is reported
 * at once through the listener.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);

        void strokeWidthChanged(int strokeWidth);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.rgb(255, 140, 0), Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.MAGENTA, Color.WHITE};
    private static final int MAX_STROKE_WIDTH = 30;

    public ColorPickerDialog(Context context, int color, String title, final OnColorChangedListener listener, int strokeWidth) {
        super(context);
        setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 36 dp in pixels, so swatches keep the same physical size on any screen. The 4 px margins
        // are not scaled.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);

        LinearLayout swatches = new LinearLayout(context);
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            // Marks the swatch that matches the starting colour. Taps report to the listener but
            // do not move this mark.
            swatch.setSelected(c == color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.colorChanged(c);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
        }
        root.addView(swatches);

        SeekBar width = new SeekBar(context);
        // The slider runs 0..29 and stands for widths 1..30, with width = progress + 1. A starting
        // width of 12 puts the thumb at 11, and widths below 1 start at 0.
        width.setMax(MAX_STROKE_WIDTH - 1);
        width.setProgress(Math.max(0, strokeWidth - 1));
        width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code are not reported back.
                if (fromUser) {
                    listener.strokeWidthChanged(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(width, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}
