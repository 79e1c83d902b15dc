package at.torvaria.lisaapp.di

import android.content.pm.PackageManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton

val utilsModule : Kodein.Module = Kodein.Module {

    bind<DeviceUtil>() with singleton {
        val hardwareInfo = SystemHardwareInfo(instance())
        DeviceUtil(hardwareInfo)
    }

    bind<DispatcherProvider>() with singleton {
        AppDispatcher()
    }

    bind<AppUtil>() with singleton {
        // TODO: change path to app folder!
        val storagePath = MyApplication.instance.applicationContext.getExternalFilesDir(null)

        var appVersion = "unknown"
        try {
            val packageInfo = MyApplication.instance.applicationContext.packageManager.getPackageInfo(MyApplication.instance.applicationContext.packageName, 0)
            appVersion = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {}

        val applicationConstants =
                ApplicationConstants(MyApplication.appDatabaseName,
                        MyApplication.appPackageName,
                        storagePath!!, MyApplication.instance.applicationContext.defaultSharedPreferencesName, appVersion)
        AppUtil(applicationConstants, instance())
    }
}
