import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.gaa.sdk.iap.OneStoreStandIn;
import com.galvivo.plugin.HivePlugin;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.R;
import com.prilerex.hivecore.Configuration;
import com.teldeza.MainActivity;
import com.teldeza.PerpleSDK;
import com.teldeza.SdkBinderCallback;
import com.teldeza.hive.SdkBinderHive;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.IapEndpoints;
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
	/**
	 * Set by launch and shared with StartLegacyModule, which stops it at the end of its own run.
	 */
	static StubServer server;
	/**
	 * Count of results that reached the engine side. Callbacks write it and await's polls read it,
	 * hence volatile. It is never reset, so the thresholds given to awaitAnswers add up across the
	 * run.
	 */
	static volatile int answers;

	@Test
	public void start() throws Exception
	{
		MainActivity activity = launch();

		// the game side's binders, each call after the answer it needs
		SdkBinderHive hive = activity.getSdkBinderHive();
		SdkBinderCallback print = (command, result) -> answer("engine <- SdkBinderHive " + command + " " + result);
		System.out.println("SdkBinderHive.getAppId: " + hive.getAppId() + ", zone: " + hive.getZone());
		// setup opens the sign-in screen, so its answer only comes after signInAsGuest picks
		// guest; the wait for answer 1 therefore follows that step.
		hive.setup(print);
		signInAsGuest();
		awaitAnswers(1);
		hive.getRemotePush(print);
		awaitAnswers(2);
		hive.connectMarket(print, null);
		awaitAnswers(3);
		// This goes straight through PerpleSDK, so its result returns through the engine listener
		// set in launch as the fourth answer.
		PerpleSDK.onestoreBuyProduct("example.gold", "", 1, 1);
		awaitAnswers(4);

		// the engine bridge
		HivePlugin plugin = new HivePlugin((target, json) -> answer("engine <- HivePlugin " + target + " " + json));
		// The return value of executeNative is printed as the synchronous result; awaitAnswers(5)
		// below then waits for one more answer through the plugin's callback.
		System.out.println("HivePlugin sync: " + plugin.executeNative(
				"{\"class\":\"Configuration\",\"method\":\"getServerId\",\"target\":\"HiveEngine\",\"handler\":\"1\"}"));
		plugin.executeNative("{\"class\":\"IAPV4\",\"method\":\"getProductInfo\",\"target\":\"HiveEngine\",\"handler\":\"2\"}");
		awaitAnswers(5);

		// Reached only when every wait succeeded; a failed await throws before this line.
		server.stop();
	}

	/** The player's part: picks guest on the sign-in screen that setup opens. */
	static void signInAsGuest() throws InterruptedException
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Polls the started-activity queue until the sign-in screen's intent shows up;
		// getNextStartedActivity removes any other intent it returns on the way.
		Intent screen = await(() -> {
			Intent next = app.getNextStartedActivity();
			return next != null && HiveUiActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
		});
		// Robolectric does not create started activities itself, so the screen is built from the
		// captured intent and brought up to resumed here.
		Robolectric.buildActivity(HiveUiActivity.class, screen).setup();
		// The sign-in page sits in a dialog the screen shows, so await retries until the latest
		// dialog holds the webview.
		WebView page = await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().<WebView>findViewById(R.id.hive_authv4_webview));
		// Handing this URL to the page's client stands in for the page navigating there after the
		// player taps guest.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hive://signin?idp=GUEST");
	}

	/** Providers, the server stand-in and the launcher, as Android and the network would have them. */
	static MainActivity launch() throws Exception
	{
		// Android creates the manifest's providers before anything else runs; Robolectric leaves that to us.
		Application app = RuntimeEnvironment.getApplication();
		// Each provider is created with its own ProviderInfo so its manifest attributes match;
		// Class.forName fails the test if a listed provider class cannot be found.
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
		{
			Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			System.out.println("provider " + provider.name);
		}
		server = StubServer.start();
		server.pointSdkAt("sandbox");
		server.module(IapEndpoints.class).addCatalogue();
		PlayStoreStandIn.addCatalogue();
		OneStoreStandIn.addCatalogue();
		Configuration.INSTANCE.setZone(Configuration.ZoneType.SANDBOX);
		System.out.println("server stand-in on 127.0.0.1:" + server.port());

		// The listener is set before the activity exists, so no PerpleSDK result can arrive
		// without it.
		PerpleSDK.setEngineListener((requestId, callbackId, status, info) ->
				answer("engine <- PerpleSDK " + requestId + "/" + callbackId + " " + status + " " + info));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getName());
		return activity;
	}

	/** Prints what comes back to the engine and counts it. */
	static void answer(String line)
	{
		System.out.println(line);
		answers++;
	}

	/** Waits, as the engine does, until this many answers have come back. */
	static void awaitAnswers(int count) throws InterruptedException
	{
		// Once the counter reaches count it is returned as a non-null value; null keeps await
		// polling.
		await(() -> answers >= count ? answers : null);
	}

	/** Idles the main looper until what gives a value. */
	static <T> T await(Supplier<T> what) throws InterruptedException
	{
		// 300 rounds of idle plus a 100 ms sleep bound the wait at about 30 s. Idling first lets
		// posted callbacks run before each check, and the sleep gives background threads time to
		// work.
		for (int i = 0; i < 300; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null) return value;
			Thread.sleep(100);
		}
		throw new IllegalStateException("no answer in 30 s");
	}

	/**
	 * Pumps the main looper for about 2 s (20 rounds of 100 ms) without checking any condition,
	 * for paths that have no answer to count.
	 */
	static void idle() throws InterruptedException
	{
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
