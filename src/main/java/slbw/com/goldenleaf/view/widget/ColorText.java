/*
 * Builds one HTML paragraph from text fragments and shows it in the TextView. Each addText call
 * appends a font-coloured fragment to an accumulated opening string. It then renders the whole
 * paragraph again through Html.fromHtml. clearText drops every fragment and keeps the paragraph
 * wrapper.
 */
package slbw.com.goldenleaf.view.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import slbw.com.goldenleaf.util.LogUtils;

public class ColorText extends TextView {
    /**
     * Holds "<p>" followed by every fragment added since the last clear. The closing tag is kept
     * apart in mHtmlTextEnd so that it always comes last.
     */
    private String mHtmlTextStart;
    private String mHtmlTextEnd;
    public static final String RED = "#ff601a";
    public static final String GREEN = "#8cb444";
    public static final String BLUE = "#60a6ca";
    public static final String BLACK = "#3c3c3c";
    public static final String SMALL = "small";
    public static final String MIDDLE = "middle";
    public static final String BIG = "big";
    /**
     * 缩放倍数
     */
    private float scale;
    
    public ColorText(Context context) {
        super(context);
        init();
    }
    
    public ColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ColorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        this.mHtmlTextStart = "<p>";
        this.mHtmlTextEnd = "</p>";
        this.scale = getContext().getResources().getDisplayMetrics().density;
    }
    
    /**
     * 添加文字
     *
     * @param text
     * @param textColor ：#11ceee 需要颜色色值
     * @param isBold
     */
    public void addText(String text, String textColor, String sizeType, boolean isBold) {
        String b = "";
        String bend = "";
        String big = "";
        String bigend = "";
        if (isBold) {
            b = "<b>";
            bend = "</b>";
        }
        // sizeType must be non-null because equalsIgnoreCase is called on it. Any value other than
        // big or small, such as MIDDLE, adds no size tag, so the text shows at the default size.
        if (sizeType.equalsIgnoreCase(BIG)) {
            big = "<big>";
            bigend = "</big>";
        } else if (sizeType.equalsIgnoreCase(SMALL)) {
            big = "<small>";
            bigend = "</small>";
        }
        
        // Example: addText("5", RED, BIG, true) appends <font color=
        // "#ff601a"><big><b>5</b></big></font>. The text is not escaped, so any markup inside it
        // is interpreted.
        mHtmlTextStart += ("<font color= \"" + textColor + "\">" + big + b + text + bend + bigend + "</font>");
        LogUtils.e(mHtmlTextStart + mHtmlTextEnd);
        setText(Html.fromHtml(mHtmlTextStart + mHtmlTextEnd));
    }
    
    /**
     * 清空添加的所有内容
     */
    public void clearText() {
        // Only the start string is reset; the closing tag stays in place.
        mHtmlTextStart = "<p>";
        setText(Html.fromHtml(mHtmlTextStart + mHtmlTextEnd));
    }
    
}
