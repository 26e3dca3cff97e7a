package com.talrivo.photocollage.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.bean.LocalizedCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class AppUtil {
    /**
     * This reads MyApplication.appContext once, at class load. The application context must be set
     * before AppUtil is first touched, or this stays null.
     */
    private static Context context = MyApplication.appContext;
    private static int languageCode = 0;
    private static String languageSuffix = "";

    static {
        // The language is decided once per process, so a later locale change is not picked up. The
        // full tag is matched by substring in this order and the first hit wins; anything else
        // maps to code 0 and an empty suffix. A language tag names Indonesian "id", the code that
        // replaced the old "in".
        Locale locale = Locale.getDefault();
        String curLanguageCode = locale.toLanguageTag();
        if (curLanguageCode.contains("in") || curLanguageCode.contains("id")) {
            languageCode = 1;
            languageSuffix = "_in";
        } else if (curLanguageCode.contains("pt")) {
            languageCode = 2;
            languageSuffix = "_pt";
        } else if (curLanguageCode.contains("ru")) {
            languageCode = 3;
            languageSuffix = "_ru";
        } else if (curLanguageCode.contains("th")) {
            languageCode = 4;
            languageSuffix = "_th";
        } else {
            languageCode = 0;
            languageSuffix = "";
        }
    }

    /**
     * 获取语言对应的名称
     * @param category
     * @param defaultName 默认名称
     * @return 当前语言名称
     */
    public static String getLocalizedName(LocalizedCategory category, String defaultName) {
        if (category == null) {
            return defaultName;
        }

        // Codes are 1 in, 2 pt, 3 ru, 4 th. Code 0 or a null translation falls back to
        // defaultName.
        switch (AppUtil.getLanguageCode()) {
            case 1:
                if (category.in != null) {
                    return category.in;
                }
                break;
            case 3:
                if (category.ru != null) {
                    return category.ru;
                }
                break;
            case 2:
                if (category.pt != null) {
                    return category.pt;
                }
                break;
            case 4:
                if (category.th != null) {
                    return category.th;
                }
                break;
        }

        return defaultName;
    }

    /**
     * 获取versionCode
     * @return versionCode
     */
    public static int getVersionCode() {
        PackageInfo pack = null;
        try {
            pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pack.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 here means the package lookup failed.
        return 0;
    }

    /**
     * 获取versionName
     * @return versionName
     */
    public static String getVersionName() {
        PackageInfo pack = null;
        try {
            pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pack.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // "1.0" is returned when the package lookup fails.
        return "1.0";
    }

    /**
     * 获取语言code
     * @return code
     */
    public static int getLanguageCode() {
        return languageCode;
    }

    public static String getLanguageSuffix() {
        return languageSuffix;
    }

    /**
     * 执行命令
     * @param command 命令
     * @return 标准输出的最后一行
     */
    public static String execCmd(String command) {
        StringBuilder result = new StringBuilder();
        // A single space, not an empty string, is returned when stdout has no lines or anything
        // throws.
        String lastLine = " ";
        try {
            // exec(String) splits the command on whitespace and runs no shell, so pipes, redirects
            // and quotes are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            final BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final StringBuilder errResult = new StringBuilder();
            // stderr is read on its own thread while stdout is read here, so neither pipe can fill
            // and block the command while the other one is waited on.
            Thread errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String line;
                    try {
                        while (true){
                            if((line = errReader.readLine()) == null)
                                break;
                            errResult.append(line).append("/n");
                        }
                    } catch (IOException e) {
                    }
                }
            });
            errThread.start();
            String line;
            while (true){
                if((line = reader.readLine()) == null)
                    break;
                result.append(line).append("/n");
                lastLine = line;
            }
            errThread.join();
            if ("".equals(errResult.toString())){
                Log.i("AppUtil"," the str error message "+errResult.toString());
            }
            result.insert(0, errResult);
            if ("".equals(result.toString())){
                Log.i("AppUtil"," the standard output message "+lastLine);
            }
        }catch (Throwable e){
        }
        // Only the last stdout line is returned; stderr is read but never returned.
        return lastLine;
    }

}
