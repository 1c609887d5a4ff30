// Stand-in for the Emojicon library's edit text (com.emojicon, not served by any registry): an
// EditText that shows the emoji typed or set in it at its text size.
package com.emojicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiconEditText extends AppCompatEditText {
    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getText() != null) {
            EmojiconHandler.addEmojis(getContext(), getText(), (int) getTextSize());
        }
    }
}
