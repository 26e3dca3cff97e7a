/*
 * Builds and fires ACTION_SEND share intents for an activity. Chained build* setters each return
 * this, then share, shareImage or shareImageToIns starts a chooser. The constructor fills a
 * default share text from ShareFormat with the app label and package name; if the package lookup
 * fails, that text stays null. share uses every configured field. shareImage and shareImageToIns
 * take a file path, overwrite shareUri and attach no text. jumpToIns opens a profile in one app,
 * or as a web address if that fails.
 */
package com.talrivo.photocollage.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talrivo.photocollage.MyApplication;

import java.io.File;
import java.util.List;

/**
 * 分享工具
 */
public class ShareBuilder {
    /**
     * %1$s receives the app label and %2$s the package name, giving the label, a period and a
     * store link.
     */
    public static final String ShareFormat = "%1$s. https://play.google.com/store/apps/details?id=%2$s";

    final Activity activity;
    Uri shareUri;
    /**
     * These defaults apply unless buildChooseTitle or buildMimeType overrides them.
     */
    String chooseTitle = "share";
    String mimeType = "image/*";
    String shareText;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
        try {
            String pkg = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            shareText = String.format(ShareFormat, packageInfo.applicationInfo.loadLabel(
                    activity.getPackageManager()).toString(), pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ShareBuilder buildMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ShareBuilder buildShareText(String shareText) {
        this.shareText = shareText;
        return this;
    }

    public ShareBuilder buildShareText(int reId) {
        shareText = activity.getString(reId);
        return this;
    }

    public ShareBuilder buildShareUri(Uri uri) {
        this.shareUri = uri;
        return this;
    }

    public ShareBuilder buildChooseTitle(String title) {
        this.chooseTitle = title;
        return this;
    }

    public void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        // The stream and text extras are added only when set; a null or empty text is left out.
        if (shareUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        if (shareText != null && !"".equals(shareText)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(shareIntent, chooseTitle));
    }

    public void shareImage(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MyApplication.appContext, "com.talrivo.photocollage.fileprovider", new File(path));
            shareUri = contentUri;
        } else {
            shareUri = Uri.fromFile(new File(path));
        }
        
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(shareIntent, chooseTitle));
    }

    public void shareImageToIns(String path, String mimeType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MyApplication.appContext, "com.talrivo.photocollage.fileprovider", new File(path));
            shareUri = contentUri;
        } else {
            shareUri = Uri.fromFile(new File(path));

        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits the intent to that single app. The installed packages are scanned
        // first, and the chooser opens only when the app is present; otherwise a toast reports it.
        shareIntent.setPackage("com.instagram.android");
        try {
            PackageManager pm = activity.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            boolean installed = false;
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo pf = packages.get(i);
                if (pf.packageName.equalsIgnoreCase("com.instagram.android")) {
                    activity.startActivity(Intent.createChooser(shareIntent, chooseTitle));
                    installed = true;
                    break;
                }
            }
            if (!installed) {
                ToastUtil.showMessageShort("Unable to find application to perform this action");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessageShort("Unable to find application to perform this action");
        }

    }

    /**
     * Opens the profile in the app set by setPackage when it is among the installed packages. If
     * it is not, or if the lookup throws, the same profile opens as a web address in whatever
     * handles ACTION_VIEW.
     */
    public void jumpToIns() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/sample.profile"));
        intent.setPackage("com.instagram.android");
        try {
            PackageManager packageManager = activity.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            boolean installed = false;
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (packageInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                    installed = true;
                    activity.startActivity(intent);
                    break;
                }
            }
            if (!installed) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/sample.profile/")));
            }
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/sample.profile/")));
        }
    }
}
