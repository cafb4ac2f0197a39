/*
 * Turns a tagged message into a SpannableString whose user names and event titles can be tapped
 * and whose font pieces are enlarged. getResult first collects the pieces inside <_link>, <color>
 * and <font> tags from the raw msg. It then strips the markup to build the shown text, and only
 * after that places spans, finding each piece by searching that stripped text. A tap on a user
 * name opens that user's home page, and a tap on an event title starts ActivityEvent with the
 * event id; MyURLSpan carries each tap handler and sets how the link is drawn.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.selbemex.view.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TextViewHelperActi {
	private static String TAG = TextViewHelperActi.class.getSimpleName();
    private static final String COLORTYPE_EVENT = "event";
    private static final String USER_NAME = "userName";
    private static final String USER_ID = "userId";
    private static final String LINKTYPE_ID = "link_id";//活动ID
    private static final String LINKTYPE_DES = "link_des";//活动内容
    private static Intent intent;

    /**
     * Expects user links as <_link>id|name</_link>, events as <color>event|id|title</color> and
     * emphasis as <font>text</font>. Example: "Hi <_link>12|Tom</_link>, join
     * <color>event|5|Run</color>" becomes "Hi Tom, join Run", with Tom linked to user 12 and Run
     * linked to event 5.
     */
    public static SpannableString getResult(final Activity activity, String msg){
        // substringsBetween returns null when msg has no <_link> pair. An empty array is used
        // then, so <color> and <font> tags are still handled; only a null msg takes the else branch.
        String[] linkStrs = StringUtils.substringsBetween(msg, "<_link>", "</_link>");
        if (linkStrs == null && msg != null) {
            linkStrs = new String[0];
        }
        SpannableString spanStr=null;
        if (linkStrs != null) {


            // One map per well-formed user link, holding its id and shown name; a list is used so
            // that a repeated link gets its own entry.
            List<HashMap<String, String>> linkUserStrsInfos = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < linkStrs.length; i++) {
                HashMap<String, String> linkUserStrInfo = new HashMap<String, String>();
                // split drops empty tokens and treats a run of '|' as one separator. So "12|"
                // gives one field and "12|Tom|x" gives three, and both are skipped below, so they
                // get no link.
                String[] linkStrInfoArr = StringUtils.split(linkStrs[i], "|");
                if (linkStrInfoArr.length != 2) {
                    continue;
                }
                linkUserStrInfo.put(USER_ID, linkStrInfoArr[0]);
                linkUserStrInfo.put(USER_NAME, linkStrInfoArr[1]);
                linkUserStrsInfos.add(linkUserStrInfo);
            }
            //获取活动内容所带的跳转
            HashMap<String,HashMap<String,String>> linkColorStrInfos=null;
            // Entries are keyed by the tag content, so each distinct event tag is kept. The type
            // match is case-sensitive and needs exactly three fields.
            String[] linkColorStrs = StringUtils.substringsBetween(msg, "<color>", "</color>");
            // Null when msg has no <color> pair, which leaves linkColorStrInfos null and skips
            // both event loops below.
            if(linkColorStrs!=null&&linkColorStrs.length!=0){
                linkColorStrInfos=new HashMap<String,HashMap<String,String>>();
                for(int i=0;i<linkColorStrs.length;i++){
                    HashMap<String,String>linkColorStrInfo=new HashMap<String, String>();
                    String[] linkStrInfoArr=StringUtils.split(linkColorStrs[i],"|");
                    /** 判断是否为活动*/
                    if(linkStrInfoArr!=null&&3==linkStrInfoArr.length){
                        if(COLORTYPE_EVENT.equals(linkStrInfoArr[0])){
                            linkColorStrInfo.put(LINKTYPE_ID,linkStrInfoArr[1]);
                            linkColorStrInfo.put(LINKTYPE_DES,linkStrInfoArr[2]);
                            linkColorStrInfos.put(linkColorStrs[i],linkColorStrInfo);
                        }
                    }
                }
            }
            //获取课程名字测试df <color>10</color>测试 <font>（停课通知）</font><color>防急</color>
            String[] colorStrs = StringUtils.substringsBetween(msg, "<font>","</font>");
            //清洗后的真实消息
            String realMsg = StringUtils.remove(msg,"<font>");
            realMsg = StringUtils.remove(realMsg, "</font>");
            if (linkUserStrsInfos != null && linkUserStrsInfos.size() > 0) {
                for (HashMap<String, String> element : linkUserStrsInfos) {
                    // Removing "<_link>id|" leaves only the name, so "<_link>12|Tom</_link>"
                    // becomes "Tom". "</_link>" goes everywhere on the first pass, so later passes
                    // find nothing more to remove.
                    realMsg = StringUtils.remove(realMsg, "<_link>" + element.get(USER_ID) + "|");
                    realMsg = StringUtils.remove(realMsg, "</_link>");
                }
            }
            // Catches the open tags of links skipped above, whose inner text, such as "12|Tom|x",
            // stays in the message with no link.
            realMsg = StringUtils.remove(realMsg, "<_link>");
            realMsg = StringUtils.remove(realMsg, "</_link>");
            if(linkColorStrInfos!=null&&linkColorStrInfos.size()!=0){
                for(Map.Entry<String,HashMap<String,String>> entry:linkColorStrInfos.entrySet()){
                    // Only the prefix of each kept event entry is removed, while "</color>" is
                    // removed everywhere.
                    realMsg=StringUtils.remove(realMsg,"<color>"+COLORTYPE_EVENT+"|"+entry.getValue().get(LINKTYPE_ID)+"|");
                    realMsg=StringUtils.remove(realMsg,"</color>");
                }
            }
            // Color tags that were not kept as events only lose their tags, so their text shows
            // without a link.
            realMsg=StringUtils.remove(realMsg,"<color>");
            realMsg=StringUtils.remove(realMsg,"</color>");
            // Spans below use offsets into realMsg, which is the exact text of spanStr, so no
            // markup may be removed after this point.
            spanStr = new SpannableString(realMsg);
            for (int i = 0; i < linkUserStrsInfos.size(); i++) {
                HashMap<String, String> linkStrInfo = linkUserStrsInfos.get(i);
                // These literals match the USER_NAME and USER_ID values, so changing those
                // constants means changing these too.
                String linkStrName = linkStrInfo.get("userName");
                final String linkStrId = linkStrInfo.get("userId");
                // indexOf finds the first occurrence, so a name that also appears earlier, or is
                // linked twice, gets its spans only at that first spot. For "Hi Tom,
                // <_link>12|Tom</_link>" the span covers offsets 3 to 6.
                int theStrIndex = realMsg.indexOf(linkStrName);
                if (-1 != theStrIndex) {
                    spanStr.setSpan(new ForegroundColorSpan(0xEE5546), theStrIndex, theStrIndex + linkStrName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    MyURLSpan myURLSpan = new MyURLSpan();
                    myURLSpan.setOnClickListener(new MyURLSpan.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (linkStrId != null) {
                                GoToOtherHome.goToUserHome(activity, linkStrId);
                            }
                        }
                    });
                    spanStr.setSpan(myURLSpan, theStrIndex, theStrIndex + linkStrName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
                /** 处理活动链接*/
            if(linkColorStrInfos!=null){
                for(Map.Entry<String,HashMap<String,String>>entry:linkColorStrInfos.entrySet()){
                    // Keys are the raw tag content. Content with a leading '|' still splits into
                    // three fields with "event" first, yet fails this prefix test, so it gets no
                    // link.
                    if(entry.getKey().startsWith(COLORTYPE_EVENT)){
                        /** 设置活动链接颜色*/
                        final String linkColorEvent=entry.getValue().get(LINKTYPE_DES);
                        final String linkColorEvenId=entry.getValue().get(LINKTYPE_ID);
                        int theStrIndex=-1;
                        if(!TextUtils.isEmpty(linkColorEvent)){
                            theStrIndex=realMsg.indexOf(linkColorEvent);
                        }
                        if(-1!=theStrIndex){
                            spanStr.setSpan(new ForegroundColorSpan(0xEE5546), theStrIndex, theStrIndex + linkColorEvent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            MyURLSpan myURLSpan = new MyURLSpan();
                            myURLSpan.setOnClickListener(new MyURLSpan.OnClickListener() {
                                @Override
                                public void onClick() {
                                    if(!TextUtils.isEmpty(linkColorEvenId)){
                                        // The event id reaches ActivityEvent as the "activity_id"
                                        // string extra.
                                        Intent intent=new Intent(activity,ActivityEvent.class);
                                        intent.putExtra("activity_id",linkColorEvenId);
                                        ActivityHandover.startActivity(activity,intent);
                                    }
                                }
                            });
                            spanStr.setSpan(myURLSpan, theStrIndex, theStrIndex + linkColorEvent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            /** 设置课程字体*/
            if (null != colorStrs) {
                for (int i = 0; i < colorStrs.length; i++) {
                    String clolrStr = colorStrs[i];
                    // Unlike the link loops, this styles the last occurrence; a piece that is not
                    // found, such as one holding other markup, is skipped.
                    int theStrIndex = realMsg.lastIndexOf(clolrStr);
                    if (-1 == theStrIndex) {
                        continue;
                    }
                    // 18 with dip set to true means 18dp, and bold italic is applied over the same
                    // range.
                    spanStr.setSpan(new AbsoluteSizeSpan(18, true), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置粗斜体
                    spanStr.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), theStrIndex, theStrIndex + clolrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // Reached only when msg is null, since a non-null msg always gets a link array above.
            spanStr = new SpannableString(msg);
        }

        return spanStr;
    }

    /**
     * ClickableSpan that passes taps to a no-argument listener and draws its text without the
     * default underline.
     */
    private static class MyURLSpan extends ClickableSpan {

        private OnClickListener onClickListener;

        @Override
        public void onClick(View widget) {
            if (onClickListener != null) {
                onClickListener.onClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Opaque green (0xFF72C594), set on the paint each time the span is drawn, so it
            // overrides the default link colour.
            ds.setColor(Color.argb(0xFF, 0x72, 0xC5, 0x94));
            ds.setUnderlineText(false);
        }

        /**
         * Must be set before the span can react; with no listener a tap does nothing.
         */
        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * A callback with no arguments, so the handlers never need the tapped View.
         */
        private interface OnClickListener {
            public void onClick();
        }
    }
}
