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

    public static boolean checkIfPackageMainClass(String packageName){
        boolean isClassNameCorrect = false;
        Class<?> clazz;

        LogUtil.log(TAG,"check for class : " + packageName);
        try {
            // Class.forName also initializes the class, running its static initializers. Errors
            // other than ClassNotFoundException, such as linkage errors, are not caught.
            clazz = Class.forName(packageName);
            if(clazz != null){
                isClassNameCorrect = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        LogUtil.log(TAG,"check result : " + isClassNameCorrect);

        return isClassNameCorrect;
    }

    /**
     * 安静的检查是否存在
     */
    public static boolean slienceCheckIfPackageClassExist(String packageName){
        boolean isClassNameCorrect = false;
        Class<?> clazz;

        LogUtil.log(TAG,"check for class : " + packageName);
        try {
            clazz = Class.forName(packageName);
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
