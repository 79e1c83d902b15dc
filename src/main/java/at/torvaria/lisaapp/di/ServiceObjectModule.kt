package at.torvaria.lisaapp.di

import android.app.Activity

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.android.androidActivityScope
import com.github.salomonbrys.kodein.bindings.BindingKodein
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.github.salomonbrys.kodein.bindings.ProviderBinding
import com.github.salomonbrys.kodein.bindings.ScopedSingletonBinding
import com.github.salomonbrys.kodein.bindings.SingletonBinding

/**
 * Registers every service, DAO and per-Activity binding on a Kodein builder. Each binding pairs a
 * token for the bound type with a token for the produced type, and every pair here carries the
 * same type argument.
 */
internal object ServiceObjectModule : (Kodein.Builder) -> Unit {
	/**
	 * Subclassing TypeReference keeps the generic argument readable at runtime despite erasure.
	 * That is why each token is a separate class, not a plain class literal.
	 */
	private class ServiceObjectModuleBind1 : TypeReference<AuthenticationService>()
	private class ServiceObjectModuleProvider : TypeReference<AuthenticationService>()
	/**
	 * Runs on every retrieval, because the binding is a provider. Each new AuthenticationService
	 * still gets the one cached CredentialsDao.
	 */
	private object ServiceObjectModuleFactory1 : (NoArgBindingKodein) -> AuthenticationService {
		override fun invoke(receiver: NoArgBindingKodein): AuthenticationService {
			// The CredentialsDao singleton's token serves as the lookup key. Lookup goes by the
			// type the token carries, with no tag, so it resolves the CredentialsDao binding
			// registered below.
			return AuthenticationService(receiver.kodein.Instance(ServiceObjectModuleSingleton2(), null))
		}
	}
	private class ServiceObjectModuleBind2 : TypeReference<LisaLibraryService>()
	private class ServiceObjectModuleSingleton1 : TypeReference<LisaLibraryService>()
	/**
	 * Runs once, on the first retrieval of LisaLibraryService. Its dependency is resolved by the
	 * type LisaLibraryDaoModuleTag carries, untagged.
	 */
	private object ServiceObjectModuleFactory2 : (NoArgBindingKodein) -> LisaLibraryService {
		override fun invoke(receiver: NoArgBindingKodein): LisaLibraryService {
			return LisaLibraryService(receiver.kodein.Instance(LisaLibraryDaoModuleTag(), null))
		}
	}
	private class ServiceObjectModuleBind3 : TypeReference<CredentialsDao>()
	private class ServiceObjectModuleSingleton2 : TypeReference<CredentialsDao>()
	/**
	 * CredentialsDao and PagingStateDao are built by LisaLibraryDaoModuleApplicationComponent2.
	 * They resolve the same dependency as LisaLibraryService, so all three see whatever that
	 * binding supplies.
	 */
	private object ServiceObjectModuleFactory3 : (NoArgBindingKodein) -> CredentialsDao {
		override fun invoke(receiver: NoArgBindingKodein): CredentialsDao {
			return LisaLibraryDaoModuleApplicationComponent2.credentialsDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryDaoModuleTag(), null))
		}
	}
	private class ServiceObjectModuleBind4 : TypeReference<PagingStateDao>()
	private class ServiceObjectModuleSingleton3 : TypeReference<PagingStateDao>()
	private object ServiceObjectModuleFactory4 : (NoArgBindingKodein) -> PagingStateDao {
		override fun invoke(receiver: NoArgBindingKodein): PagingStateDao {
			return LisaLibraryDaoModuleApplicationComponent2.pagingStateDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryDaoModuleTag(), null))
		}
	}
	/**
	 * Bound with a star projection, so it must be retrieved as DaoFactory<*>. Kodein compares
	 * generic arguments, so a lookup with a concrete argument does not match this binding.
	 */
	private class ServiceObjectModuleBind5 : TypeReference<DaoFactory<*>>()
	private class ServiceObjectModuleSingleton4 : TypeReference<DaoFactory<*>>()
	private object ServiceObjectModuleFactory5 : (NoArgBindingKodein) -> DaoFactory<*> {
		override fun invoke(receiver: NoArgBindingKodein): DaoFactory<*> {
			return LisaLibraryServiceModuleNpgApplicationComponent2.daoFactoryFactory(receiver)
		}
	}
	/**
	 * From here through PropertyDao, each DAO resolves its dependency by the
	 * LisaLibraryServiceModuleNpgTag type, not the LisaLibraryDaoModuleTag type used above.
	 */
	private class ServiceObjectModuleBind6 : TypeReference<SynchronousOrderDao>()
	private class ServiceObjectModuleSingleton5 : TypeReference<SynchronousOrderDao>()
	private object ServiceObjectModuleFactory6 : (NoArgBindingKodein) -> SynchronousOrderDao {
		override fun invoke(receiver: NoArgBindingKodein): SynchronousOrderDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.synchronousOrderDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind7 : TypeReference<NpgDao>()
	private class ServiceObjectModuleSingleton6 : TypeReference<NpgDao>()
	private object ServiceObjectModuleFactory7 : (NoArgBindingKodein) -> NpgDao {
		override fun invoke(receiver: NoArgBindingKodein): NpgDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.npgDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind8 : TypeReference<WorkingStepDao>()
	private class ServiceObjectModuleSingleton7 : TypeReference<WorkingStepDao>()
	private object ServiceObjectModuleFactory8 : (NoArgBindingKodein) -> WorkingStepDao {
		override fun invoke(receiver: NoArgBindingKodein): WorkingStepDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.workingStepDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind9 : TypeReference<InstructionDao>()
	private class ServiceObjectModuleSingleton8 : TypeReference<InstructionDao>()
	private object ServiceObjectModuleFactory9 : (NoArgBindingKodein) -> InstructionDao {
		override fun invoke(receiver: NoArgBindingKodein): InstructionDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.instructionDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind10 : TypeReference<LabelDao>()
	private class ServiceObjectModuleSingleton9 : TypeReference<LabelDao>()
	private object ServiceObjectModuleFactory10 : (NoArgBindingKodein) -> LabelDao {
		override fun invoke(receiver: NoArgBindingKodein): LabelDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.labelDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind11 : TypeReference<FileDao>()
	private class ServiceObjectModuleSingleton10 : TypeReference<FileDao>()
	private object ServiceObjectModuleFactory11 : (NoArgBindingKodein) -> FileDao {
		override fun invoke(receiver: NoArgBindingKodein): FileDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.fileDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind12 : TypeReference<PropertyDao>()
	private class ServiceObjectModuleSingleton11 : TypeReference<PropertyDao>()
	private object ServiceObjectModuleFactory12 : (NoArgBindingKodein) -> PropertyDao {
		override fun invoke(receiver: NoArgBindingKodein): PropertyDao {
			return LisaLibraryServiceModuleNpgApplicationComponent2.propertyDaoFactory(receiver, receiver.kodein.Instance(LisaLibraryServiceModuleNpgTag(), null))
		}
	}
	private class ServiceObjectModuleBind13 : TypeReference<CryptoService>()
	private class ServiceObjectModuleSingleton12 : TypeReference<CryptoService>()
	/**
	 * The services from here on pull nothing from the container in these factories. They receive
	 * only the binding context, which the component factory may use itself.
	 */
	private object ServiceObjectModuleFactory13 : (NoArgBindingKodein) -> CryptoService {
		override fun invoke(receiver: NoArgBindingKodein): CryptoService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.cryptoServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind14 : TypeReference<OldLisaService>()
	private class ServiceObjectModuleSingleton13 : TypeReference<OldLisaService>()
	private object ServiceObjectModuleFactory14 : (NoArgBindingKodein) -> OldLisaService {
		override fun invoke(receiver: NoArgBindingKodein): OldLisaService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.oldLisaServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind15 : TypeReference<StorageService>()
	private class ServiceObjectModuleSingleton14 : TypeReference<StorageService>()
	private object ServiceObjectModuleFactory15 : (NoArgBindingKodein) -> StorageService {
		override fun invoke(receiver: NoArgBindingKodein): StorageService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.storageServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind16 : TypeReference<PrintService>()
	private class ServiceObjectModuleSingleton15 : TypeReference<PrintService>()
	private object ServiceObjectModuleFactory16 : (NoArgBindingKodein) -> PrintService {
		override fun invoke(receiver: NoArgBindingKodein): PrintService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.printServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind17 : TypeReference<LisaService>()
	private class ServiceObjectModuleSingleton16 : TypeReference<LisaService>()
	private object ServiceObjectModuleFactory17 : (NoArgBindingKodein) -> LisaService {
		override fun invoke(receiver: NoArgBindingKodein): LisaService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.lisaServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind18 : TypeReference<SyncService>()
	private class ServiceObjectModuleSingleton17 : TypeReference<SyncService>()
	private object ServiceObjectModuleFactory18 : (NoArgBindingKodein) -> SyncService {
		override fun invoke(receiver: NoArgBindingKodein): SyncService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.syncServiceFactory(receiver)
		}
	}
	private class ServiceObjectModuleBind19 : TypeReference<NpgService>()
	private class ServiceObjectModuleSingleton18 : TypeReference<NpgService>()
	private object ServiceObjectModuleFactory19 : (NoArgBindingKodein) -> NpgService {
		override fun invoke(receiver: NoArgBindingKodein): NpgService {
			return LisaLibraryServiceModuleNpgApplicationComponent2.npgServiceFactory(receiver)
		}
	}

	// Activity scoped bindings: the odd token is the scope context, the even one the created type
	private class ServiceObjectModuleBind20 : TypeReference<LibraryDaoComponent>()
	private class ServiceObjectModuleScopedSingleton1 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton2 : TypeReference<LibraryDaoComponent>()
	/**
	 * Called at most once per Activity. The Activity comes from androidActivityScope as the scope
	 * context, so each Activity gets its own component and another Activity never sees it.
	 */
	private object ServiceObjectModuleFactory20 : (BindingKodein, Activity) -> LibraryDaoComponent {
		override fun invoke(receiver: BindingKodein, context: Activity): LibraryDaoComponent {
			return LibraryDaoComponent(context)
		}
	}
	private class ServiceObjectModuleBind21 : TypeReference<LisaLibraryDaoModuleApplicationComponent>()
	private class ServiceObjectModuleScopedSingleton3 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton4 : TypeReference<LisaLibraryDaoModuleApplicationComponent>()
	private object ServiceObjectModuleFactory21 : (BindingKodein, Activity) -> LisaLibraryDaoModuleApplicationComponent {
		override fun invoke(receiver: BindingKodein, context: Activity): LisaLibraryDaoModuleApplicationComponent {
			return LisaLibraryDaoModuleApplicationComponent(context)
		}
	}
	private class ServiceObjectModuleBind22 : TypeReference<LisaLibraryServiceModuleNpgApplicationComponent>()
	private class ServiceObjectModuleScopedSingleton5 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton6 : TypeReference<LisaLibraryServiceModuleNpgApplicationComponent>()
	private object ServiceObjectModuleFactory22 : (BindingKodein, Activity) -> LisaLibraryServiceModuleNpgApplicationComponent {
		override fun invoke(receiver: BindingKodein, context: Activity): LisaLibraryServiceModuleNpgApplicationComponent {
			return LisaLibraryServiceModuleNpgApplicationComponent(context)
		}
	}
	private class ServiceObjectModuleBind23 : TypeReference<ActivityNavigator>()
	private class ServiceObjectModuleScopedSingleton7 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton8 : TypeReference<ActivityNavigator>()
	private object ServiceObjectModuleFactory23 : (BindingKodein, Activity) -> ActivityNavigator {
		override fun invoke(receiver: BindingKodein, context: Activity): ActivityNavigator {
			return ActivityNavigator(context)
		}
	}
	private class ServiceObjectModuleBind24 : TypeReference<PermissionHandler>()
	private class ServiceObjectModuleScopedSingleton9 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton10 : TypeReference<PermissionHandler>()
	private object ServiceObjectModuleFactory24 : (BindingKodein, Activity) -> PermissionHandler {
		override fun invoke(receiver: BindingKodein, context: Activity): PermissionHandler {
			return PermissionHandler(context)
		}
	}
	private class ServiceObjectModuleBind25 : TypeReference<DialogService>()
	private class ServiceObjectModuleScopedSingleton11 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton12 : TypeReference<DialogService>()
	private object ServiceObjectModuleFactory25 : (BindingKodein, Activity) -> DialogService {
		override fun invoke(receiver: BindingKodein, context: Activity): DialogService {
			return DialogService(context)
		}
	}
	private class ServiceObjectModuleBind26 : TypeReference<BarcodeScanner>()
	private class ServiceObjectModuleScopedSingleton13 : TypeReference<Activity>()
	private class ServiceObjectModuleScopedSingleton14 : TypeReference<BarcodeScanner>()
	private object ServiceObjectModuleFactory26 : (BindingKodein, Activity) -> BarcodeScanner {
		override fun invoke(receiver: BindingKodein, context: Activity): BarcodeScanner {
			return BarcodeScanner(context)
		}
	}
	/**
	 * Bindings resolve lazily on retrieval, so registration order need not follow dependency
	 * order: AuthenticationService is registered before the CredentialsDao it needs. Every binding
	 * is untagged, so a second binding for any of these types in the same container would
	 * conflict.
	 */
	override fun invoke(receiver: Kodein.Builder) {
		// Provider binding: no instance is cached, and each retrieval calls the factory again.
		receiver.Bind(ServiceObjectModuleBind1(), null, null).with(ProviderBinding(ServiceObjectModuleProvider(), ServiceObjectModuleFactory1))
		// Singleton bindings: each factory runs on the first retrieval, and that instance is
		// reused for the life of the container.
		receiver.Bind(ServiceObjectModuleBind2(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton1(), ServiceObjectModuleFactory2))
		receiver.Bind(ServiceObjectModuleBind3(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton2(), ServiceObjectModuleFactory3))
		receiver.Bind(ServiceObjectModuleBind4(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton3(), ServiceObjectModuleFactory4))
		receiver.Bind(ServiceObjectModuleBind5(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton4(), ServiceObjectModuleFactory5))
		receiver.Bind(ServiceObjectModuleBind6(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton5(), ServiceObjectModuleFactory6))
		receiver.Bind(ServiceObjectModuleBind7(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton6(), ServiceObjectModuleFactory7))
		receiver.Bind(ServiceObjectModuleBind8(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton7(), ServiceObjectModuleFactory8))
		receiver.Bind(ServiceObjectModuleBind9(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton8(), ServiceObjectModuleFactory9))
		receiver.Bind(ServiceObjectModuleBind10(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton9(), ServiceObjectModuleFactory10))
		receiver.Bind(ServiceObjectModuleBind11(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton10(), ServiceObjectModuleFactory11))
		receiver.Bind(ServiceObjectModuleBind12(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton11(), ServiceObjectModuleFactory12))
		receiver.Bind(ServiceObjectModuleBind13(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton12(), ServiceObjectModuleFactory13))
		receiver.Bind(ServiceObjectModuleBind14(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton13(), ServiceObjectModuleFactory14))
		receiver.Bind(ServiceObjectModuleBind15(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton14(), ServiceObjectModuleFactory15))
		receiver.Bind(ServiceObjectModuleBind16(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton15(), ServiceObjectModuleFactory16))
		receiver.Bind(ServiceObjectModuleBind17(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton16(), ServiceObjectModuleFactory17))
		receiver.Bind(ServiceObjectModuleBind18(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton17(), ServiceObjectModuleFactory18))
		receiver.Bind(ServiceObjectModuleBind19(), null, null).with(SingletonBinding(ServiceObjectModuleSingleton18(), ServiceObjectModuleFactory19))
		// Scoped singletons: retrieval needs an Activity as scope context. There is one instance
		// per Activity, and a different Activity gets a fresh one.
		receiver.Bind(ServiceObjectModuleBind20(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton1(), ServiceObjectModuleScopedSingleton2(), androidActivityScope, ServiceObjectModuleFactory20))
		receiver.Bind(ServiceObjectModuleBind21(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton3(), ServiceObjectModuleScopedSingleton4(), androidActivityScope, ServiceObjectModuleFactory21))
		receiver.Bind(ServiceObjectModuleBind22(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton5(), ServiceObjectModuleScopedSingleton6(), androidActivityScope, ServiceObjectModuleFactory22))
		receiver.Bind(ServiceObjectModuleBind23(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton7(), ServiceObjectModuleScopedSingleton8(), androidActivityScope, ServiceObjectModuleFactory23))
		receiver.Bind(ServiceObjectModuleBind24(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton9(), ServiceObjectModuleScopedSingleton10(), androidActivityScope, ServiceObjectModuleFactory24))
		receiver.Bind(ServiceObjectModuleBind25(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton11(), ServiceObjectModuleScopedSingleton12(), androidActivityScope, ServiceObjectModuleFactory25))
		receiver.Bind(ServiceObjectModuleBind26(), null, null).with(ScopedSingletonBinding(ServiceObjectModuleScopedSingleton13(), ServiceObjectModuleScopedSingleton14(), androidActivityScope, ServiceObjectModuleFactory26))
	}
}
