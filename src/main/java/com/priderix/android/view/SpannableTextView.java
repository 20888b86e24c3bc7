/*
 * Shows text followed by a coin amount in a smaller colored style. When the last line would be
 * ellipsized, it moves the shortening into the middle of the base text so the amount stays
 * visible. setExchangeCoins appends the amount to the current text and resets the state. onDraw
 * then checks the layout's ellipsis count and, while it is positive, rewrites the text by one step
 * and sets it again. The finished string is cached per full text in mEllipsizedMap and reused, and
 * setSpannable styles its last characters.
 */
package com.priderix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.priderix.android.R;

import java.util.HashMap;

/**
 * 在文本末尾追加带样式的金币文字，文本过长时把省略号放到中间。
 */
public class SpannableTextView extends AppCompatTextView {
    private final String mEllipsizedString="...";
    private boolean isEllipsized=false;
    private String mExchangeCoins=null;
    /**
     * Maps the full text plus coins to the string finally shown. Once an entry exists, onDraw
     * stops shortening that text.
     */
    private HashMap<String,String> mEllipsizedMap=new HashMap<String,String>();
    private String mOriginalText;
    private SpannableStringBuilder mSpannableStringBuilder;
    private ForegroundColorSpan mForegroundColorSpan;
    private AbsoluteSizeSpan mAbsoluteSizeSpan;
    public SpannableTextView(Context context) {
        super(context);
        initView();


    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView(){
        mSpannableStringBuilder=new SpannableStringBuilder();
        mForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.comment_name_color));
        // This is 11 dp in px, rounded, which is 22 px at density 2.0.
        mAbsoluteSizeSpan = new AbsoluteSizeSpan(
                (int) (11 * getContext().getResources().getDisplayMetrics().density + 0.5f));
    }
    public void setExchangeCoins(String exchangeCoins){
        // Reset so that the first ellipsized draw inserts the middle '...' before any trimming. A
        // null or empty amount is ignored and leaves the previous amount in place.
        isEllipsized=false;
        if(exchangeCoins!=null&&!exchangeCoins.isEmpty()){
            mExchangeCoins=exchangeCoins;
            mOriginalText=getText()+mExchangeCoins;
            if(mEllipsizedMap.get(mOriginalText)!=null){
                setText(mEllipsizedMap.get(mOriginalText));
            }else{
                setText(mOriginalText);
            }
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence charSequence;
        if(mExchangeCoins!=null&&!mExchangeCoins.isEmpty())
        {
            int mExchangeCoinsLength=mExchangeCoins.length();
            charSequence = getText();
            mSpannableStringBuilder.clear();
            // This is the ellipsis count of the last line. Calling setText from onDraw causes
            // another layout and draw, so each pass shortens the text once more until this count
            // reaches 0.
            int mEllipsisCount = getLayout().getEllipsisCount(getLineCount() - 1);
            if(mEllipsisCount>0&&mEllipsizedMap.get(mOriginalText)==null) {
                if (isEllipsized) {
                    charSequence = deleteEllipsizeText(charSequence, mEllipsisCount,mExchangeCoinsLength);
                }else {
                    charSequence=setEllipsizedString(charSequence,mExchangeCoinsLength);
                }
            }else{
                // Cuts off the trailing coin characters and appends the amount again as plain
                // text, which drops the old spans before restyling. The result is then cached.
                charSequence = charSequence.subSequence(0, charSequence.length() - mExchangeCoinsLength) + mExchangeCoins;
                mEllipsizedMap.put(mOriginalText,charSequence.toString());
            }

            setSpannable(charSequence, mExchangeCoinsLength);
        }

        super.onDraw(canvas);

    }
    /**
     * 删除省略号两侧多余的字符
     */
    private String deleteEllipsizeText(CharSequence charSequence, int ellipsisCount,int mExchangeCoinsLength) {
        // Take 'abc...hij50' with coins '50' and one ellipsized character: the sides of '...' are
        // 3 characters each, so the character before '...' goes, giving 'ab...hij50'. When the
        // right side is longer, it loses its first character instead.
        CharSequence tempChar = charSequence.subSequence(0, charSequence.length()-mExchangeCoinsLength);
        for (; ellipsisCount > 0; ellipsisCount--) {
            int index = tempChar.toString().indexOf(mEllipsizedString);
            int leftEntryLength=tempChar.subSequence(0, index).length();
            int rightEntryLength=tempChar.subSequence(index + 3, tempChar.length()).length();
            if (leftEntryLength>= rightEntryLength) {
                tempChar = tempChar.subSequence(0, index-1).toString()+tempChar.subSequence(index, tempChar.length()).toString();
            } else {
                tempChar = tempChar.subSequence(0, index + 3).toString()+tempChar.subSequence(index + 4, tempChar.length()).toString();
            }
        }
        return tempChar+mExchangeCoins;
    }
    /**
     * 把省略号添加到中间。
     */
    private String setEllipsizedString( CharSequence charSequence,int mExchangeCoinsLength){
        isEllipsized=true;
        // For base 'abcdefghij' with coins '50', length=5 and characters 3 to 6 give way to '...',
        // giving 'abc...hij50'.
        int length=(charSequence.length()-mExchangeCoinsLength)/2;
        if(length<2){
            // Base text too short to shorten is kept as is and cached.
            mEllipsizedMap.put(mOriginalText,charSequence.toString());
            return charSequence.toString();
        }
        String mTemp = charSequence.subSequence(0, length-2)+"...";
        return  mTemp + charSequence.subSequence(length + 2, charSequence.length());
    }
    private void setSpannable(CharSequence charSequence,int mExchangeCoinsLength){
        mSpannableStringBuilder.append(charSequence);
        // End is the trimmed length and start lies the coin length before it, so both spans cover
        // the coin characters.
        int endPostion = mSpannableStringBuilder.toString().trim().length();
        int startPostion = endPostion - mExchangeCoinsLength;
        mSpannableStringBuilder.setSpan(mForegroundColorSpan, startPostion, endPostion,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.setSpan(mAbsoluteSizeSpan, startPostion, endPostion,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(mSpannableStringBuilder);
    }
}
