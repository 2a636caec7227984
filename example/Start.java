import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.gaa.sdk.iap.OneStoreStandIn;
import com.prilerex.hivecore.Configuration;
import com.prilerex.hiveprotocol.Protocol;
import com.prilerex.hiveprotocol.timezone.GetCountryCodeByIp;
import com.teldeza.MainActivity;
import com.teldeza.PerpleSDK;
import com.twitter.sdk.android.core.identity.TwitterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric (mvn -Pstart test) beside the server stand-in, and does
 * the engine's part: it listens for the game side's results and prints each one that comes back.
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
			try
			{
				Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
				System.out.println("provider " + provider.name);
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("provider " + provider.name + ": not in the build yet");
			}
		}
		StubServer server = StubServer.start();
		server.pointSdkAt("real");
		Configuration.INSTANCE.setZone(Configuration.ZoneType.REAL);
		System.out.println("server stand-in on 127.0.0.1:" + server.port());

		PerpleSDK.setEngineListener((requestId, callbackId, status, info) ->
				System.out.println("engine <- " + requestId + "/" + callbackId + " " + status + " " + info));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName() + ", PerpleSDK main activity: "
				+ (PerpleSDK.getInstance().getMainActivity() == activity));

		GetCountryCodeByIp.GetCountryCodeByIpResponse country = new Protocol<>(GetCountryCodeByIp::new).request().getResponse();
		System.out.println("country by ip: " + country.getHiveCountry());

		// The game side as the engine calls it: Firebase sign-in through a Twitter login, a ONE store buy
		// (not paid: cancel), the ironSource offerwall.
		TwitterStandIn.signInAs("player-1");
		PerpleSDK.signInTwitter(1, 1);
		OneStoreStandIn.addProduct("gem100", "inapp", "100 gems", 1_100_000_000L, "KRW");
		PerpleSDK.onestoreBuyProduct("gem100", "order-1", 2, 1);
		activity.getSdkBinderIronSource().initialize((status, info) -> System.out.println("ironSource initialize <- " + status), "", "player-1");
		activity.getSdkBinderIronSource().showOfferwall((status, info) -> System.out.println("ironSource offerwall <- " + status + " " + info), "", "{}");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}
}
