/*
 * Builds the app-wide Kodein container and sets up three static helpers when the process starts.
 * The container is lazy, so nothing in the binding block runs until kodein is first read. After
 * that, each singleton is created on its first retrieval and reused for the life of the process.
 * Bindings are grouped by tier: the HTTP client and database helper, then API services, DAOs and
 * repositories. One provider binding and the view-model factories come last. Kodein resolves
 * dependencies when they are retrieved, so the textual order of the bindings does not decide which
 * object is constructed first.
 */
package at.torvaria.lisaapp

import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.baselibrary.service.FileManager
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.ConfigurationDao
import at.torvaria.lisaapp.di.*
import at.torvaria.lisaapp.repository.GeoApiService
import at.torvaria.lisaapp.repository.LisaTrackUploadApiService
import at.torvaria.lisaapp.repository.LisaTrackUploadRepository
import at.torvaria.lisaapp.repository.LisaWaypointUploadRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.TrackRepository
import at.torvaria.lisaapp.repository.UserRepository
import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector
import at.torvaria.lisaapp.viewcontroller.map.GeoJsonConentViewModel
import at.torvaria.lisaapp.viewcontroller.map.MainActivityFragmentActivityType
import at.torvaria.lisaapp.viewcontroller.map.MainActivityMapViewModelType
import at.torvaria.lisaapp.viewcontroller.mission.MissionListViewModel
import at.torvaria.lisaapp.viewcontroller.track.TrackContentViewModel
import at.torvaria.lisaapp.viewcontroller.track.TrackListViewModel
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointListViewModel
import at.torvaria.lisaapp.viewcontroller.waypoint.WaypointViewModel

import com.facebook.drawee.backends.pipeline.Fresco
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.android.autoAndroidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.bindings.FactoryBinding
import com.github.salomonbrys.kodein.bindings.SingletonBinding
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.lazy
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton

/**
 * The app's container: API services, DAOs and repositories as singletons (their LiveData are shared between the
 * screens), the view models as factories of the FragmentActivity the screens pass. Context is bound by each
 * activity's own container (kodein-android), so it is not bound here.
 */
class LisaApplication : Application(), KodeinAware {

    /**
     * Kodein.lazy defers the whole block to the first access of kodein. autoAndroidModule adds the
     * Android-derived bindings for this application instance.
     */
    override val kodein by Kodein.lazy {
        import(autoAndroidModule(this@LisaApplication))

        // Shared infrastructure: one HTTP client and one database helper. Each is created the
        // first time any binding asks for it.
        Bind(UtilsModuleBindOkHttpClient()) with SingletonBinding(UtilsModuleSingletonOkHttpClient(), UtilsModuleOkHttpClientFactory)
        Bind(UtilsModuleBindLisaDatabaseHelper()) with SingletonBinding(UtilsModuleSingletonLisaDatabaseHelper(), UtilsModuleLisaDatabaseHelperFactory)

        // Singleton API services, so every repository that needs one receives the same instance.
        Bind(AuthenticationApiServiceSingletonType()) with SingletonBinding(AuthenticationApiServiceSingletonType(), AuthenticationApiServiceProvider)
        Bind(UserApiServiceSingletonType()) with SingletonBinding(UserApiServiceSingletonType(), UserApiServiceProvider)
        Bind(LisaApiServiceSingletonType()) with SingletonBinding(LisaApiServiceSingletonType(), LisaApiServiceBinding)
        bind<GeoApiService>() with singleton(GeoApiServiceBinding)
        bind<LisaTrackUploadApiService>() with singleton(LisaTrackUploadApiServiceBinding)

        // Singleton DAOs, so every caller reading the same storage goes through one object.
        Bind(ConfSharedPreferenceDaoToken()) with SingletonBinding(ConfSharedPreferenceDaoToken(), ConfSharedPreferenceDaoProvider)
        bind<ConfigurationDao>() with singleton(ConfigurationDaoBinding)
        Bind(CacheInfoDaoSingletonType()) with SingletonBinding(CacheInfoDaoSingletonType(), CacheInfoDaoProvider)
        Bind(LisaFeatureDaoSingletonType()) with SingletonBinding(LisaFeatureDaoSingletonType(), LisaFeatureDaoProvider)
        Bind(TrackDaoSingletonType()) with SingletonBinding(TrackDaoSingletonType(), TrackDaoProvider)
        Bind(WaypointDaoSingletonType()) with SingletonBinding(WaypointDaoSingletonType(), WaypointDaoProvider)

        // Singleton repositories; state they hold is seen by every screen that retrieves them.
        Bind(AuthenticationRepositoryToken()) with SingletonBinding(AuthenticationRepositoryToken(), AuthenticationRepositoryBinding)
        bind<UserRepository>() with singleton(UserRepositoryBinding)
        bind<ManagementRepository>() with singleton(ManagementRepositoryBinding)
        bind<TrackRepository>() with singleton(TrackRepositoryBinding)
        bind<LisaTrackUploadRepository>() with singleton(LisaTrackUploadRepositoryBinding)
        bind<LisaWaypointUploadRepository>() with singleton(LisaWaypointUploadRepositoryBinding)
        Bind(WaypointRepositoryToken()) with SingletonBinding(WaypointRepositoryToken(), WaypointRepositoryBinding)
        // A provider, unlike the singletons above: each retrieval builds a new connector, so
        // callers do not share one.
        bind<BackgroundLocationServiceConnector>() with provider(BackgroundLocationServiceConnectorBinding)

        // Factory bindings take a FragmentActivity argument. Every retrieval calls the factory
        // with the activity passed, and the container does not cache the result.
        Bind(MainActivityMapViewModelType()) with FactoryBinding(MainActivityFragmentActivityType(), MainActivityMapViewModelType(), MapViewModelFactory)
        bind<GeoJsonConentViewModel>() with factory<FragmentActivity, GeoJsonConentViewModel>(GeoJsonContentViewModelFactory)
        bind<MissionListViewModel>() with factory<FragmentActivity, MissionListViewModel>(MissionListViewModelFactory)
        bind<TrackListViewModel>() with factory<FragmentActivity, TrackListViewModel>(TrackListViewModelFactory)
        bind<TrackContentViewModel>() with factory<FragmentActivity, TrackContentViewModel>(TrackContentViewModelProvider)
        bind<WaypointViewModel>() with factory<FragmentActivity, WaypointViewModel>(WaypointViewModelFactory)
        bind<WaypointListViewModel>() with factory<FragmentActivity, WaypointListViewModel>(WaypointListViewModelProvider)
    }

    /**
     * Android calls Application.onCreate before any activity or service of the app is created.
     * These three static initialisations therefore receive the application context before screens
     * start using them.
     */
    override fun onCreate() {
        super.onCreate()
        ConfSharedPreferenceDao.initialize(this)
        FileManager.initialize(this)
        Fresco.initialize(this)
    }
}
