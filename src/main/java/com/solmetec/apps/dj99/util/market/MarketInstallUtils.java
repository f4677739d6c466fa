package com.solmetec.apps.dj99.util.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.solmetec.apps.dj99.App;

import java.util.HashMap;

public class MarketInstallUtils {

    private static final String oppo = "com.oppo.market";
    private static final String oppo10 = "com.heytap.market";

    private static final String vivo = "com.bbk.appstore";

    private static final String huawei = "com.huawei.appmarket";

    private static final String xiaomi = "com.xiaomi.market";
    private static final String lenovo = "com.lenovo.leos.appstore";
    private static final String letv = "com.letv.app.appstore";
    private static final String jinli = "com.gionee.aora.market";
    private static final String meizu = "com.meizu.mstore";
    private static final String gdt = "com.tencent.android.qqdownloader";
    private static final String baidu = "com.baidu.appsearch";
    private static final String qh360 = "com.qihoo.appstore";
    private static final String wdj = "com.wandoujia.phoenix2";
    private static final String pp = "com.pp.assistant";
    private static final String anzhi = "cn.goapk.market";


    /**
     * The fallback leaves the choice of handler to the system, since no listed store was found
     * installed.
     */
    public static boolean marketDownAndInstall(final String packageName){
        return marketDownAndInstall(packageName,new IAction<Object>() {
            @Override
            public Object work(Object o, Object key) {
                SysUtils.openMarket(packageName);
                return null;
            }
        });
    }

    /**
     * Returns true once an intent is started or the action has run, and false if anything in
     * between throws, for example when startActivity finds no activity for the intent; the action
     * may be null, in which case the fallback does nothing.
     */
    public static boolean marketDownAndInstall(String packageName,IAction<Object> action) {
        try {
            HashMap<String,String> map = new HashMap<>();
            String packageManufacturer = Build.MANUFACTURER;
            boolean openMarketStrategy = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // Manufacturer names compare case-insensitively, and a match counts only if that
            // maker's store is installed; otherwise checking continues with the general list
            // below, whose order decides which store wins when several are installed.
            if("xiaomi".equalsIgnoreCase(packageManufacturer)&&SysUtils.isAppInstalled(xiaomi)) {
                    map.put("market", "xiaomi");
                    intent.setPackage(xiaomi);
			}else if("oppo".equalsIgnoreCase(packageManufacturer)&&SysUtils.isAppInstalled(oppo)) {
                map.put("market", "oppo");
				intent.setPackage(oppo);
            } else if("vivo".equalsIgnoreCase(packageManufacturer)&&SysUtils.isAppInstalled(vivo)) {
                map.put("market", "vivo");
                intent.setPackage(vivo);
			}else if("huawei".equalsIgnoreCase(packageManufacturer)&&SysUtils.isAppInstalled(huawei)) {
                map.put("market", "huawei");
                intent.setPackage(huawei);

            }else if (SysUtils.isAppInstalled(oppo)){
                map.put("market", "oppo");
                intent.setPackage(oppo);
			}
			else if (SysUtils.isAppInstalled(oppo10)){
				map.put("market", "oppo10");
				intent.setPackage(oppo10);
			}
			else if (SysUtils.isAppInstalled(vivo)){
				map.put("market", "vivo");
				intent.setPackage(vivo);
			}else if (SysUtils.isAppInstalled(huawei)) {
                map.put("market", "huawei");
                intent.setPackage(huawei);
			}else if (SysUtils.isAppInstalled(xiaomi)) {
                map.put("market", "xiaomi");
                intent.setPackage(xiaomi);
            } else if (SysUtils.isAppInstalled(lenovo)) {
                map.put("market", "lenovo");
                intent.setPackage(lenovo);
            } else if (SysUtils.isAppInstalled(letv)) {
                map.put("market", "letv");
                intent.setPackage(letv);
            } else if (SysUtils.isAppInstalled(jinli)) {
                map.put("market", "jinli");
                intent.setPackage(jinli);
			}else if (SysUtils.isAppInstalled(meizu)) {
                map.put("market", "meizu");
                intent.setPackage(meizu);
			}else if (SysUtils.isAppInstalled(gdt)) {
                map.put("market", "gdt");
                intent.setPackage(gdt);
            } else {
                map.put("market", "others");
                HashMap<String, String> mapBrand = new HashMap<>();
                mapBrand.put("brand", Build.BRAND);

                HashMap<String, String> mapOther = new HashMap<>();
                if (SysUtils.isAppInstalled(baidu)) {
                    mapOther.put("market", "baidu");
                } else if (SysUtils.isAppInstalled(qh360)) {
                    mapOther.put("market", "qh360");
                } else if (SysUtils.isAppInstalled(wdj)) {
                    mapOther.put("market", "wdj");
                } else if (SysUtils.isAppInstalled(pp)) {
                    mapOther.put("market", "pp");
                } else if (SysUtils.isAppInstalled(anzhi)) {
                    mapOther.put("market", "anzhi");
                } else {
                    mapOther.put("market", "other");
                }
                //市场没有安装或不支持打开市场功能
                openMarketStrategy = false;
            }
            // The flag is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (openMarketStrategy) {
                App.getInst().startActivity(intent);
            } else {
                if (action != null) {
                    action.work(null,null);
                }
            }
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
