/*
 * A TextView that displays text with emoji pictures and clickable topic, name and @toName
 * segments. setMyText fills the topic, name and toName fields and then calls setText. The setText
 * override uses those fields to turn each "[hex]" token into an ImageSpan from drawable emoji_
 * plus that hex, and to add EmojiClickSpan ranges over the matching segments. A click on a span
 * hands its id, text, extra and type to the OnEmojiClickListener. initFilter additionally builds
 * an InputFilter that maps a typed character to such a token when a matching drawable exists.
 */
package com.hm750.www.heima.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hm750.www.heima.util.CommonUtils2;

import java.nio.charset.Charset;

public class EmojiTextViewWithClick extends TextView {
    private static final String TAG = "com.hm750.www.heima.views.EmojiTextViewWithClick";
    private OnEmojiClickListener listener;

    /**
     * Side length in pixels of each emoji drawable.
     */
    private int emojiSize = 20;
    private String spacer = "";
    private String topicText;
    private String nameId;
    private String nameExtra;
    private String nameText;
    private String extraText;
    private String toName;
    private String toNameId;
    private String toNameExtra;

    private InputFilter emojiFilter;

    public EmojiTextViewWithClick(Context context) {
        super(context);
        initFilter(null);
    }

    public EmojiTextViewWithClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilter(attrs);
    }

    public EmojiTextViewWithClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFilter(attrs);
    }


    public String getToNameId() {
        return toNameId;
    }

    public void setToNameId(String toNameId) {
        this.toNameId = toNameId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName){
        this.toName = toName;
    }

    /**
     * Only spans built by later setText calls use the new size; emoji already shown keep theirs.
     */
    public void setmEmojIconSize(int size){
        this.emojiSize = size;
    }

    //set inputFilter
    private void initFilter(AttributeSet attrs){
        // Views made with attributes keep the default of 20, while views made in code take the
        // current text size in pixels.
        if (attrs == null) {
            this.emojiSize = (int) getTextSize();
        }
        emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String name;
                // Returning null keeps the typed text, and returning "[hex]" replaces the whole
                // source range. Only the first code point of a multi-character insert is looked
                // at.
                String str = source.toString();
                byte[] b = str.getBytes();
                name = firstCodePointHex(b);
                int id;
                try {
                    // A result of 0 means no drawable emoji_<hex> exists in this package. For
                    // example, U+1F600 becomes "[1f600]" only if emoji_1f600 is present.
                    id = getContext().getResources().getIdentifier("emoji_" + name, "drawable", getContext().getPackageName());
                    return (id == 0) ? null : "[" + name + "]";
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    public void setMyText(String topic, String name, String nameId, String nameExtra, String text, String extra, String toName, String toNameId, String toNameExtra, boolean isAg){
        if(!TextUtils.isEmpty(topic)){
            // Spaces on both sides; setText marks the topic only when the text begins with exactly
            // this string.
            topicText = " " + topic + " ";
            spacer = "  ";
        }else{
            topicText = "";
        }
        if(!TextUtils.isEmpty(name)){
            // Two trailing spaces are part of the searched name, so the text needs the name
            // followed by two spaces to get a name span.
            nameText = name + "  ";
        }else{
            if(isAg) {
                nameText = "Animout ";
            }else{
                nameText = "";
            }
        }
        this.nameId = nameId;
        this.nameExtra = nameExtra;
        if(!TextUtils.isEmpty(extra)){
            extraText = extra + " ";
        }else{
            extraText = "";
        }
        if(!TextUtils.isEmpty(toName)){
            this.toName = toName;
        }else{
            this.toName = "";
        }
        this.toNameId = toNameId;
        this.toNameExtra = toNameExtra;
        // Has to follow the field assignments, since the setText override reads them.
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text leaves the shown content unchanged.
        if(text == null){
            return;
        }
        // The fields may still be null if setText runs before setMyText; TextUtils.isEmpty counts
        // null as empty.
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        SpannableString spannableString = new SpannableString(builder.toString());
        // ImageSpans cover token characters without deleting them, so offsets found in t stay
        // valid for spannableString.
        applyEmojiSpans(spannableString);
        String t = builder.toString();

        //topic
        if (!TextUtils.isEmpty(topicText) && t.startsWith(topicText)) {
            BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(0xFFFF5C01);
            // Only a text that starts with topicText gets the topic spans.
            spannableString.setSpan(backgroundColorSpan, 0, topicText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new EmojiClickSpan(null, topicText, null, "topic", Color.WHITE), 0, topicText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //name
        if (!TextUtils.isEmpty(nameText)) {
            int len = nameText.length();
            // Marks only the first occurrence; nameText "Tom  " inside "Tom  hi" gives range 0 to
            // 5.
            int pos = t.indexOf(nameText);
            if(pos >= 0) {
                if (pos < 0) {
                    pos = 0;
                }
                if (len < 0) {
                    len = 0;
                }
                spannableString.setSpan(new EmojiClickSpan(nameId, nameText, nameExtra, "name", 0xFF64C8C8), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //toName
        if(!TextUtils.isEmpty(toName)){
            // The range includes the "@", while the click reports toName without it.
            String toNameText = "@" + toName;
            int t_len = toNameText.length();
            int t_pos = t.indexOf(toNameText);
            if(t_pos >= 0) {
                if (t_pos < 0) {
                    t_pos = 0;
                }
                if (t_len < 0) {
                    t_len = 0;
                }
                spannableString.setSpan(new EmojiClickSpan(toNameId, toName, toNameExtra, "toname", 0x99000000), t_pos, t_pos + t_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // SPANNABLE is always used, regardless of the type argument, so the spans survive.
        super.setText(spannableString, BufferType.SPANNABLE);
    }


    /**
     * 给一个字节数组通过转码。找到第一个codePoint的Hex字符输出。
     * @param bytes
     * @return
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String firstCodePointHex(byte[] bytes) {
        String unicodeOutString;
        try {
            // codePointAt(0) on the decoded string joins a surrogate pair into one value, such as
            // "1f600" for U+1F600, in lowercase with no leading zeros. Empty input throws inside
            // the try, and null is returned.
            String utfString = new String(bytes, Charset.forName("UTF-8"));
            int[] codePoints = toCodePoints(utfString);
            for (int i = 0; i < codePoints.length; i++) {
                Integer.toHexString(codePoints[i]);
            }
            int codePoint = utfString.codePointAt(0);
            unicodeOutString = Integer.toHexString(codePoint);
            return unicodeOutString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析UTF-8
     * @param string
     * @return
     */
    public static int[] toCodePoints(String string) {
        // Steps by charCount so a surrogate pair takes one slot; "a" plus one supplementary
        // character is 3 chars but 2 code points.
        char[] chars = string.toCharArray();
        int[] values = new int[Character.codePointCount(chars, 0, chars.length)];

        for (int i = 0, j = 0; i < chars.length; ++j) {
            values[j] = Character.codePointAt(chars, i);
            i += Character.charCount(values[j]);
        }

        return values;
    }

    private void applyEmojiSpans(Spannable text) {
        int start;
        boolean appending = false;
        int mCount = 0;
        StringBuilder stringBuffer;
        stringBuffer = new StringBuilder();
        String str;
        int cnt = text.length();
        // An empty text has nothing to scan.
        if (cnt <= 0) {
            return;
        }
        start = 0;
        int index = 0;
        // The pre-increment makes index-1 run from 0 to cnt-1. A trailing "[" that is never closed
        // gets no span.
        while (index++ < cnt) {
            char c = text.subSequence(index-1,index).toString().toCharArray()[0];
            str = text.subSequence(index-1,index).toString();
            // Every "[" restarts collection, so in "[a[1f600]" only the last bracket opens the
            // token. A "]" outside collection hits the continue and is ignored.
            if (str.equals("[")) {
                appending = true;
                start = index-1;
                mCount = 0;
                stringBuffer = new StringBuilder();
            }
            if (appending) {
                stringBuffer.append(c + "");
                mCount++;
            } else {
                continue;
            }
            if (str.equals("]")) {
                //find icon data
                int endIndex = start + mCount;
                String faceText = stringBuffer.toString();
                int fStart = 1;
                int fEnd = faceText.length() - 1;
                // Drops the brackets to leave the drawable name suffix.
                String iconName = (String) faceText.subSequence(fStart, fEnd);
                try {
                    int resId = getContext().getResources().getIdentifier("emoji_" + iconName, "drawable", getContext().getPackageName());
                    // When no drawable matched, resId is 0 and getDrawable throws into the catch
                    // below.
                    Drawable drawable = getContext().getResources().getDrawable(resId);
                    // Square bounds of emojiSize pixels.
                    drawable.setBounds(0, 0, emojiSize, emojiSize);
                    ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    text.setSpan(imageSpan,start, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    // no emoji drawable for this name, leave the text as it is
                }
                appending = false;
            }
        }
    }

    /**
     * Click target for one range. It carries what onClick reports and the color used by
     * updateDrawState.
     */
    class EmojiClickSpan extends ClickableSpan {
        private String userId;
        private String text;
        private String extra;
        private String type;
        private int color;

        public EmojiClickSpan(String uid, String text, String extra, String type, int color){
            this.userId = uid;
            this.text = text;
            this.extra = extra;
            this.type = type;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // Span clicks do nothing while no listener is set.
            if(listener != null){
                listener.onSpanClick(userId, text, extra, type);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Removes the default link underline and applies the span's own color.
            ds.setUnderlineText(false);
            ds.setColor(color);
            // Topic spans shrink the text to 80%, so 40 px becomes 32 px; the check runs through
            // CommonUtils2.isEqualOrBothEmpty.
            if(CommonUtils2.isEqualOrBothEmpty(type, "topic")){
                ds.setTextSize(ds.getTextSize() * 0.8f);
            }
        }
    }

    public void setEmojiTextViewWithClickListener(OnEmojiClickListener l){
        listener = l;
    }

    public interface OnEmojiClickListener{
        void onSpanClick(String uid, String text, String extra, String type);
    }
}
