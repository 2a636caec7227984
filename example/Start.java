import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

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

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric (mvn -Pstart test) beside the server stand-in, and does
 * the engine's part: it calls the game side's binders and the engine bridge as the engine would, and
 * prints each result that comes back. StartLegacyModule does the same for the legacy module.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static StubServer server;

	@Test
	public void start() throws Exception
	{
		MainActivity activity = launch();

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

		server.stop();
	}

	/** Providers, the server stand-in and the launcher, as Android and the network would have them. */
	static MainActivity launch() throws Exception
	{
		// Android creates the manifest's providers before anything else runs; Robolectric leaves that to us.
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
		{
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			System.out.println("provider " + provider.name);
		}
		server = StubServer.start();
		server.pointSdkAt("sandbox");
		Configuration.INSTANCE.setZone(Configuration.ZoneType.SANDBOX);
		System.out.println("server stand-in on 127.0.0.1:" + server.port());

		PerpleSDK.setEngineListener((requestId, callbackId, status, info) ->
				System.out.println("engine <- PerpleSDK " + requestId + "/" + callbackId + " " + status + " " + info));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName());
		return activity;
	}

	static void idle() throws InterruptedException
	{
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
