/*
 * Shows a seven-column grid with one cell per entry of FACES, followed by one delete cell. A tap
 * calls onFace, which edits the EditText given through setFaceViewOnItemClickListener; taps do
 * nothing until one is set. A face replaces the selection and leaves the cursor after it. Delete
 * removes the selection, or, when nothing is selected, the one code point before the cursor.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Emoji panel under a chat or post input: tapping a face puts it into the input at the cursor,
 * the last key deletes the character (or emoji) before the cursor.
 */
public class FacePanel extends LinearLayout {
    /**
     * The label of the last grid cell.
     */
    static final String DELETE = "⌫";
    /**
     * Unicode code points, not chars. Character.toChars turns each value above 0xFFFF into a
     * two-char surrogate pair, and the last value into a single char.
     */
    static final int[] FACES = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F61D,
            0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614, 0x1F616, 0x1F61E,
            0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62D,
            0x1F631, 0x1F633, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F,
            0x1F339, 0x1F382, 0x1F389, 0x2764};
    private final GridView grid;
    private EditText input;

    public FacePanel(Context context) {
        this(context, null);
    }

    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new FaceAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> onFace(position));
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The input that receives the faces tapped. */
    public void setFaceViewOnItemClickListener(EditText input) {
        this.input = input;
    }

    private static String face(int position) {
        // Any position past FACES gives the delete label; the adapter's only such position is
        // FACES.length.
        return position < FACES.length ? new String(Character.toChars(FACES[position])) : DELETE;
    }

    private void onFace(int position) {
        if (input == null) {
            return;
        }
        Editable text = input.getText();
        // The selection ends may come in either order, and may be -1 when the input has none. So
        // start takes the smaller end, clamped at 0.
        int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
        int end = Math.max(input.getSelectionStart(), input.getSelectionEnd());
        if (position < FACES.length) {
            String face = face(position);
            // Math.max keeps the range valid when end is -1: start 0 and end -1 replace the range
            // (0, 0), which inserts at the front.
            text.replace(start, Math.max(start, end), face);
            // Inserting a two-char face at 3 puts the cursor at 5.
            input.setSelection(start + face.length());
        } else if (end > start) {
            text.delete(start, end);
        } else if (start > 0) {
            // Steps back one code point rather than one char. If chars 3 and 4 form a surrogate
            // pair and start is 5, before is 3, so both chars are deleted and no half pair is left
            // behind.
            int before = Character.offsetByCodePoints(text, start, -1);
            text.delete(before, start);
        }
    }

    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra cell is the delete key.
            return FACES.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return face(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when one is passed in. Padding, size and gravity are set
            // again either way.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            view.setText(face(position));
            return view;
        }
    }
}
