/*
 * Fetches a comment list as JSON over HTTP GET and maps it into a Comments bean. getCommentsStr
 * stores the url and the response body in fields. getComments parses that stored body, first
 * fetching again from the stored url when no body is held, and then copies each element's _id onto
 * the mapped Comment by position.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.CommentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.util.LogUtil;

import java.util.List;

public class CommentEngineImpl implements CommentEngine {

    private String TAG="CommentEngineImpl";
    /**
     * Body of the last GET; null until getCommentsStr gets a body back, and set back to null
     * whenever a later request returns none.
     */
    private String jsonStr;
    private String url;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public Comments getComments() {
        if(jsonStr==null){
            getCommentsStr(url);
        }
        if(jsonStr != null){
            try{
               JSONObject jsonObject = JSON.parseObject(jsonStr);

                Comments bean_ = JSON.toJavaObject(jsonObject, Comments.class);
                List<Comment> comments = bean_.getComment_list();

                // The i-th raw element's _id is set on the i-th mapped Comment, so the two lists
                // are matched by index: for comment_list [{"_id":"a"},{"_id":"b"}],
                // comments.get(0) gets "a" and comments.get(1) gets "b".
                String comArrJson = jsonObject.getString("comment_list");
                JSONArray commentsArr = JSON.parseArray(comArrJson);
                for(int i=0; i<commentsArr.size(); i++){
                    JSONObject commentsObj = commentsArr.getJSONObject(i);
                    String comId = commentsObj.getString("_id");
                    Comment c1 = comments.get(i);
                    c1.set_id(comId);
                }
                return bean_;
            }catch(Exception e){
                e.printStackTrace();
                LogUtil.i(TAG,"异常");
            }
        }
        return null;
    }

    @Override
    public boolean getCommentsStr(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

}
