import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleResultDelegateJNI;
import com.daldavel.module.C2SModuleSocial;
import com.teldeza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import c2snative.NativeRecorder;

/**
 * The start for an engine on the legacy module (mvn -Pstart test runs it after Start, in a JVM of its
 * own): the legacy sign-in refuses to run beside a set-up sign-in v4, so it starts from a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLegacyModule
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Start.launch();
		// the legacy module, through its native side
		NativeRecorder.load();
		C2SModule.VMInitialize();
		C2SModuleSocial.SetMainActivity(activity);
		C2SModuleSocial.SetCommonResultDelegate(new C2SModuleResultDelegateJNI(1));
		System.out.println("C2SModuleSocial.GetHiveCountryCode: " + C2SModuleSocial.GetHiveCountryCode());
		C2SModuleSocial.Initialize("{\"appId\":\"com.teldeza\",\"useSandbox\":true,\"Sns\":{},\"InappV4\":{}}");
		// This path has no answer counter, so a fixed idle period gives Initialize time to report
		// before the recording is taken.
		Start.idle();
		System.out.println("native side received:\n" + NativeRecorder.take());
		Start.server.stop();
	}
}
