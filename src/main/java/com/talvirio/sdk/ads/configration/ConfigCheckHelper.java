/*
 * Checks by reflection whether a class with a fully qualified name can be loaded, logging the name
 * and the boolean result. Both methods behave the same. Each logs before and after the lookup and
 * prints a stack trace when the class is missing.
 */
package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.utils.log.LogUtil;

/**
 * 配置检查工具
 */
public class ConfigCheckHelper {


    private static final String TAG = "ConfigCheckHelper";

    /**
     * 检查类是否存在
     */

    public static boolean checkIfPackageMainClass(String className){
        boolean isClassNameCorrect = false;
        Class<?> clazz;

        LogUtil.log(TAG,"check for class : " + className);
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            // Failures other than ClassNotFoundException, such as an ExceptionInInitializerError,
            // are not caught and propagate to the caller.
            clazz = Class.forName(className);
            if(clazz != null){
                isClassNameCorrect = true;
            }
        } catch (ClassNotFoundException e) {
            // A missing class leaves the result false after the trace is printed.
            e.printStackTrace();
        }

        LogUtil.log(TAG,"check result : " + isClassNameCorrect);

        return isClassNameCorrect;
    }

    /**
     * 安静的检查是否存在
     */
    public static boolean silentCheckIfPackageClassExist(String className){
        boolean isClassNameCorrect = false;
        Class<?> clazz;

        LogUtil.log(TAG,"check for class : " + className);
        try {
            // Same lookup as above, including the class initialization, the printed trace and both
            // log lines.
            clazz = Class.forName(className);
            if(clazz != null){
                isClassNameCorrect = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        LogUtil.log(TAG,"check result : " + isClassNameCorrect);

        return isClassNameCorrect;
    }
}
