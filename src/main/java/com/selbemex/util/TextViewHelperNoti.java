/*
 * Strips <color></color> markup from notification and label texts, and styles each tagged piece
 * with a colour and a 13dp size. getResult chooses the styling by the notification's type, and
 * getColorText by a type string. Both read the tagged pieces from the raw text first, then remove
 * the tags, then find each piece's offset in the cleaned text to place the spans. Types outside
 * the listed ones get the cleaned text with no spans.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.selbemex.pbean.Notification;

import org.apache.commons.lang3.StringUtils;

public class TextViewHelperNoti {

    /**
     * 将 msg 中的 指定字符串内部的内容设置成颜色
     */
    public static SpannableString getResult(final Activity activity, Notification notification) {
        // Example: "<color>Tom</color> liked your post" gives realMsg "Tom liked your post" and
        // colorStrs ["Tom"], so offsets 0 to 3 are styled.
        String msg=notification.getMessage();
        // Null when there is no <color> pair, which is why every branch checks it before looping.
        String[] colorStrs = StringUtils.substringsBetween(msg, "<color>", "</color>");
        //清洗后的真实消息
        String realMsg = StringUtils.remove(msg, "<color>");
        realMsg = StringUtils.remove(realMsg, "</color>");
        // Built before the type checks, so an unlisted type still returns the cleaned text, only
        // without spans.
        SpannableString spanStr = new SpannableString(realMsg);
        // Types are compared case-sensitively, with the literal first, so a null type matches no
        // branch and gives plain text.
        if("note".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    // indexOf gives the first occurrence, so a piece that is tagged twice, or also
                    // appears earlier untagged, gets its spans on the first copy. The index is
                    // used with no -1 check, so each piece must still be present in realMsg after
                    // the tags are removed.
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    // 0xFFEE5546 carries full alpha, so the colour shows as given.
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 13 with dip set to true sets the piece to 13dp over the same range as the
                    // colour.
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("laud".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("collect".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("follow".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("comment".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("competition".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("delete".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("syspm".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }else if("reply".equals(notification.getType())){
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFFEE5546), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Spans exist only for the nine listed types and only where tags were present.
        return spanStr;
    }

    /**
     * Returns null for a null or empty msg, and otherwise the cleaned text. Only the types course,
     * person and opus get spans, coloured 0xFF72C594 and sized 13dp.
     */
    public static SpannableString getColorText(Context context,String msg,String type){
        String[] colorStrs;
        SpannableString spanStr=null;
        if(TextUtils.isEmpty(msg)){
            spanStr=null;
        }else{
            colorStrs = StringUtils.substringsBetween(msg, "<color>", "</color>");
            //清洗后的真实消息
            String realMsg = StringUtils.remove(msg, "<color>");
            realMsg = StringUtils.remove(realMsg, "</color>");
            spanStr = new SpannableString(realMsg);
            // The null check is part of each condition, so a matching type with no tags falls
            // through every branch to the plain result.
            if("course".equals(type) && colorStrs != null){
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    // First occurrence again: for "<color>Art</color> by Art" the first "Art" at
                    // offsets 0 to 3 is styled.
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFF72C594), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else if("person".equals(type) && colorStrs != null){
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFF72C594), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }else if("opus".equals(type) && colorStrs != null){
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    int theStrIndex = realMsg.indexOf(clolrStr);
                    spanStr.setSpan(new ForegroundColorSpan(0xFF72C594), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanStr.setSpan(new AbsoluteSizeSpan(13,true),theStrIndex,theStrIndex+clolrStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spanStr;
    }


}
