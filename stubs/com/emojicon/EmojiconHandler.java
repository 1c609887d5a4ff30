// Stand-in for the Emojicon library's handler (com.emojicon, not served by any registry): marks
// every emoji in a text so it is drawn at the given size. (The library draws its own emoji art;
// here the platform's emoji glyphs are sized instead.)
package com.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

public final class EmojiconHandler {
    private EmojiconHandler() {
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        for (AbsoluteSizeSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // Variation selectors and skin tones that follow belong to the same emoji.
                while (end < text.length()) {
                    int next = Character.codePointAt(text, end);
                    if (next != 0xFE0F && next != 0x200D && !(next >= 0x1F3FB && next <= 0x1F3FF)) {
                        break;
                    }
                    end += Character.charCount(next);
                }
                text.setSpan(new EmojiSpan(emojiSize), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
    }

    private static class EmojiSpan extends AbsoluteSizeSpan {
        EmojiSpan(int size) {
            super(size);
        }
    }
}
