/*
 * Background thread that fills the script's installedApps list, so hasInstalledMarket does not
 * have to query the packages itself once the list is ready.
 */
package com.evrotia.go.account.usercenter;

/**
 * <br>加载已安装应用线程
 */
class InstalledAppsLoader extends Thread {

    final UserCenterJavaScript script;

    InstalledAppsLoader(UserCenterJavaScript script) {
        this.script = script;
    }

    @Override
    public void run() {
        script.installedApps = script.queryInstalledApps();
    }

}
