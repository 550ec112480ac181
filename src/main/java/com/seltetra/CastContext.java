/*
 * Keeps one process-wide cast context that supplies the receiver app id, gives access to the
 * shared cast session manager, and checks runtime permissions and the device location switch.
 * getSharedInstance builds the single instance on first use and loads an OptionsProvider class
 * named in the manifest meta-data. On every call it also stores the application context, which
 * getAppid later hands to that provider. Session calls go straight to CastSessionManager's
 * singleton. The permission and location helpers take an Activity because they show an
 * AlertDialog. On Android 6.0 and later, when location is off, that dialog can send the user to
 * the system location settings.
 */
package com.seltetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.seltetra.remote.CastSession;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.util.PermissionUtils;

import java.lang.reflect.Field;

public class CastContext {
    /**
     * Single shared instance, created lazily by getSharedInstance and reused for the life of the
     * process.
     */
    static CastContext sCastContext;
    private Context mContext;
    /**
     * Source of CastOptions. It is set from the manifest meta-data class on the first
     * getSharedInstance call or replaced by registerCastOptionProvider, and stays null if neither
     * succeeds.
     */
    OptionsProvider mOptionsProvider;
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            //权限获取
        }
    };

    public Context getContext() {
        return mContext;
    }
    /**
     * Asks the provider afresh on each call, so a provider may return different options over time;
     * getSharedInstance must already have set both the provider and the context.
     */
    public String getAppid()
    {
        return mOptionsProvider.getCastOptions(mContext).appId;
    }
    /**
     * The first call creates the instance and instantiates the provider class through its
     * no-argument constructor; later calls skip that and only refresh the stored context.
     */
    public static CastContext getSharedInstance(Context context) {
        if (sCastContext == null) {
            sCastContext = new CastContext();
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // The meta-data value must be a fully qualified class name that implements
                // OptionsProvider, otherwise the cast below throws.
                Class optionProviderClass = Class.forName(bundle.getString("com.seltetra.android.cast.sdk.OPTIONS_PROVIDER_CLASS_NAME"));
                sCastContext.mOptionsProvider = (OptionsProvider) optionProviderClass.newInstance();

            } catch (PackageManager.NameNotFoundException e) {
                // A lookup or instantiation failure is only logged; the instance is still
                // returned, with no provider until registerCastOptionProvider is called.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Storing the application context rather than the caller's context keeps the long-lived
        // singleton from holding an Activity; it is overwritten on every call.
        sCastContext.mContext = context.getApplicationContext();
        return sCastContext;
    }

    /**
     * Replaces any provider loaded from the manifest, and later getAppid calls use this one.
     */
    public void registerCastOptionProvider(OptionsProvider optionsProvider) {
        mOptionsProvider = optionsProvider;
    }

    public CastSession getCurrentCastSession() {
        return CastSessionManager.getInstance().getCurrentCastSession();
    }

    public CastSessionManager getCastSessionManager() {
        return CastSessionManager.getInstance();
    }

    /**
     * Reads the secure LOCATION_MODE setting, where 0 means location is off; a missing value also
     * counts as off.
     */
    public boolean isLocationEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
    }

    /**
     * Below API 23 permissions are granted at install time, so the answer there is always true;
     * from API 23 on it asks the PackageManager whether this package holds permStr right now.
     */
    public static boolean isPermissionOnInAndroid(String permStr, Context ctx) {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.M)
            return true;
        else {
            boolean result = false;
            PackageManager pm = ctx.getPackageManager();
            if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permStr, ctx.getPackageName())) {
                result = true;
            }
            return result;
        }
    }
    /**
     * Starts the permission request and then, right after that call returns, may show the location
     * prompt without waiting on mPermissionGrant, so both can appear together.
     */
    public void checkPermission(final Activity activity)
    {
        //权限获取
        PermissionUtils.requestMultiPermissions(activity, mPermissionGrant);

        // The prompt appears only on API 23 and later, and only while the location mode is off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled(activity))
        {
            new AlertDialog.Builder(activity).setTitle("Notice").setMessage("Application need you open GPS.").
                    setPositiveButton("Open GPS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If no activity handles the location settings screen, the same
                                // intent is retried with the general settings screen, and a
                                // failure there is swallowed so the click never crashes.
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }
    /**
     * Shows the same prompt as checkLocationSwitch(Activity), then recolours the title and message
     * text to textColor by reading the dialog's private views through reflection.
     */
    public void checkLocationSwitch(final Activity activity,int textColor)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled(activity))
        {
            AlertDialog dialog =  new AlertDialog.Builder(activity).setTitle("Notice").setMessage("Application need you open GPS.").
                    setPositiveButton("Open GPS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
            // The dialog is shown before the reflection runs, since its title and message views
            // are set up when it is first shown.
            dialog.show();
            try
            {
                // Reads AlertDialog's private mAlert field and then that object's mTitleView and
                // mMessageView; if those names are absent, the exception is only logged and the
                // default colours stay.
                Field field = AlertDialog.class.getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                //通过反射修改标题和内容的文字颜色
                Field title = obj.getClass().getDeclaredField("mTitleView");
                title.setAccessible(true);
                TextView titleTxt = (TextView)title.get(obj);
                titleTxt.setTextColor(textColor);

                Field message = obj.getClass().getDeclaredField("mMessageView");
                message.setAccessible(true);
                TextView msgTxt = (TextView)message.get(obj);
                msgTxt.setTextColor(textColor);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the GPS prompt only and does not request permissions as checkPermission does.
     */
    public void checkLocationSwitch(final Activity activity)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled(activity))
        {
            new AlertDialog.Builder(activity).setTitle("Notice").setMessage("Application need you open GPS.").
                    setPositiveButton("Open GPS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }
}
