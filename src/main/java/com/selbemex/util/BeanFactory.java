/*
 * Maps an engine interface to its implementation by comparing the interface's simple name against
 * a fixed list, then loads and instantiates that class by reflection. Callers such as
 * AutomaticUpdateUserInfo get a new instance on every call, because nothing is cached.
 */
package com.selbemex.util;

/**
 * 获取new 实现类
 */
public class BeanFactory {
    public static <T> T getImpl(Class<T> className){
        // Only the simple name is compared, so the package of the passed type does not matter; for
        // example, UserEngine.class yields com.selbemex.engine.impl.UserEngineImpl.
        String simpleName = className.getSimpleName();
        String fullImplClassName = "";
        if(simpleName.equals("FeaturedEngine")){
            fullImplClassName="com.selbemex.engine.impl.FeaturedEngineImpl";
        }else if(simpleName.equals("SearchEngine")){
            fullImplClassName="com.selbemex.engine.impl.SearchEngineImpl";
        }else if(simpleName.equals("GuideCateEngine")){
            fullImplClassName="com.selbemex.engine.impl.GuideCateEngineImpl";
        }else if(simpleName.equals("ThemeCateEngine")){
            fullImplClassName="com.selbemex.engine.impl.ThemeCateEngineImpl";
        }else if(simpleName.equals("GuideContentEngine")){
            fullImplClassName="com.selbemex.engine.impl.GuideContentEngineImpl";
        }else if(simpleName.equals("CommentEngine")){
            fullImplClassName="com.selbemex.engine.impl.CommentEngineImpl";
        }else if(simpleName.equals("UserEngine")){
            fullImplClassName="com.selbemex.engine.impl.UserEngineImpl";
        }else if(simpleName.equals("CreateGuideEngine")){
            fullImplClassName="com.selbemex.engine.impl.CreateGuideEngineImpl";
        }else if(simpleName.equals("NotificationEngine")){
            fullImplClassName="com.selbemex.engine.impl.NotificationEngineImpl";
        }else if(simpleName.equals("ActivityEngine")){
            fullImplClassName="com.selbemex.engine.impl.ActivityEngineImpl";
        }else if(simpleName.equals("AppListEngine")){
            fullImplClassName="com.selbemex.engine.impl.AppListEngineImpl";
        }else if(simpleName.equals("StatisticsEngine")){
            fullImplClassName="com.selbemex.engine.impl.StatisticsEngineImpl";
        }else if(simpleName.equals("ActivityCourserDetailEngine")){
            fullImplClassName="com.selbemex.engine.impl.ActivityCourserDetailEngineImpl";
        }else if(simpleName.equals("HomeFragmentEngine")){
            fullImplClassName="com.selbemex.engine.impl.HomeFragmentEngineImpl";
        }else if(simpleName.equals("OpusEngine")){
            fullImplClassName="com.selbemex.engine.impl.OpusEngineImpl";
        }else if(simpleName.equals("OrderEngine")){
            fullImplClassName="com.selbemex.engine.impl.OrderEngineImpl";
        }
        // A type not in the list leaves the name empty, so loading fails. That failure, a missing
        // class, or a class without an accessible no-argument constructor is caught, printed, and
        // turned into a null result.
        Object newImpl = null;
        try {
            Class clazz=Class.forName(fullImplClassName);
            newImpl=clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast is unchecked, so a listed class that does not implement the requested type
        // fails only where the caller uses the result.
        return (T) newImpl;
    }

}
