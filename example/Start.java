import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleResultDelegateJNI;
import com.daldavel.module.C2SModuleSocial;
import com.galvivo.plugin.HivePlugin;
import com.prilerex.hivecore.Configuration;
import com.teldeza.MainActivity;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;
import com.teldeza.hive.SdkBinderHive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import c2snative.NativeRecorder;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric (mvn -Pstart test) beside the server stand-in, and does
 * the engine's part: it calls the game side's binders, the engine bridge and the legacy module as the
 * engine would, and prints each result that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Android creates the manifest's providers before anything else runs; Robolectric leaves that to us.
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
		{
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			System.out.println("provider " + provider.name);
		}
		StubServer server = StubServer.start();
		server.pointSdkAt("sandbox");
		Configuration.INSTANCE.setZone(Configuration.ZoneType.SANDBOX);
		System.out.println("server stand-in on 127.0.0.1:" + server.port());

		PerpleSDK.setEngineListener((requestId, callbackId, status, info) ->
				System.out.println("engine <- PerpleSDK " + requestId + "/" + callbackId + " " + status + " " + info));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName());

		// the game side's binders
		SdkBinderHive hive = activity.getSdkBinderHive();
		SdkBinderCallback print = (command, result) -> System.out.println("engine <- SdkBinderHive " + command + " " + result);
		System.out.println("SdkBinderHive.getAppId: " + hive.getAppId() + ", zone: " + hive.getZone());
		hive.setup(print);
		hive.getRemotePush(print);
		PerpleSDK.onestoreBuyProduct("example.gold", "", 1, 1);
		idle();

		// the engine bridge
		HivePlugin plugin = new HivePlugin((target, json) -> System.out.println("engine <- HivePlugin " + target + " " + json));
		System.out.println("HivePlugin sync: " + plugin.executeNative(
				"{\"class\":\"Configuration\",\"method\":\"getServerId\",\"target\":\"HiveEngine\",\"handler\":\"1\"}"));
		plugin.executeNative("{\"class\":\"Auth\",\"method\":\"logout\",\"target\":\"HiveEngine\",\"handler\":\"2\"}");
		idle();

		// the legacy module, through its native side
		NativeRecorder.load();
		C2SModule.VMInitialize();
		C2SModuleSocial.SetMainActivity(activity);
		C2SModuleSocial.SetCommonResultDelegate(new C2SModuleResultDelegateJNI(1));
		System.out.println("C2SModuleSocial.GetHiveCountryCode: " + C2SModuleSocial.GetHiveCountryCode());
		C2SModuleSocial.Initialize("{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"Sns\":{},\"InappV4\":{}}");
		idle();
		System.out.println("native side received:\n" + NativeRecorder.take());
		server.stop();
	}

	private static void idle() throws InterruptedException
	{
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
